/*
 * A collection base whose final size() returns the subclass's computeSize(); other operations come
 * from AbstractCollection.
 */
package collect;

import markers.SizedCollection;

import java.util.AbstractCollection;
import java.util.Collection;

public abstract class AbstractSizedCollection extends AbstractCollection implements Collection, SizedCollection {

	@Override
	public final int size() {
		return computeSize();
	}

	public abstract int computeSize();
}

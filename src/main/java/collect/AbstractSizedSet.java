/*
 * A set base whose final size() delegates to computeSize(), which each subclass supplies.
 */
package collect;

import markers.SizedCollection;

import java.util.AbstractSet;
import java.util.Set;

public abstract class AbstractSizedSet extends AbstractSet implements Set, SizedCollection {
	@Override
	public final int size() {
		return computeSize();
	}

	public abstract int computeSize();
}

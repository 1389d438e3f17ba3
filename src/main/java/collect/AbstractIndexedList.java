/*
 * A list whose remove(int) and size() are final and forward to the subclass hooks removeAt and
 * computeSize.
 */
package collect;

import markers.IndexedList;

import java.util.AbstractList;
import java.util.List;

public abstract class AbstractIndexedList extends AbstractList implements List, IndexedList {
	@Override
	public final Object remove(int index) {
		return removeAt(index);
	}

	@Override
	public final int size() {
		return computeSize();
	}

	public abstract Object removeAt(int index);
	public abstract int computeSize();
}

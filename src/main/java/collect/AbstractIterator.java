/*
 * A base iterator run by a four-state machine: subclasses implement computeNext, which must call
 * ready with the next element or call done at the end. hasNext and next call tryComputeNext on
 * demand and hold the element in value until next hands it out; remove always throws.
 */
package collect;

import markers.Keyed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractIterator implements Iterator, Keyed {

	// region Implementation

	public abstract void computeNext();

	// endregion

	// region Using inside implementation

	public final void ready(Object obj) {
		value = obj;
		state = READY;
	}

	public final void done() {
		state = DONE;
	}

	// endregion

	// region Iterator's impl.

	@Override
	public boolean hasNext() {
		switch (state) {
			case DONE:
				return false;
			case READY:
				return true;
			case FAILED:
				throw new IllegalArgumentException(
						"hasNext called when the iterator is in the FAILED state.");
			case NOT_READY:
				return tryComputeNext();
			default:
				throw new IllegalArgumentException(
						"hasNext called when the iterator is in the FAILED state.");
		}
	}

	@Override
	public Object next() {
		if (state == READY) {
			state = NOT_READY;
			return value;
		}
		// Throws NoSuchElementException if computeNext did not call ready, whether it finished
		// with done or left the state FAILED.
		if (state == DONE || !tryComputeNext()) {
			throw new NoSuchElementException();
		}
		// Resetting to NOT_READY makes the next hasNext fetch a fresh element instead of returning
		// this one again.
		state = NOT_READY;
		return value;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	// endregion

	// Stays FAILED unless computeNext() supplies a value or finishes the iteration.
	public final boolean tryComputeNext() {
		state = FAILED;
		computeNext();
		return state == READY;
	}

	private static final int READY = 1;
	private static final int NOT_READY = 0;
	private static final int DONE = 2;
	private static final int FAILED = 3;

	public int state;
	public Object value;

}

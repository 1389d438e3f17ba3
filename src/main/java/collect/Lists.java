/*
 * Wraps Arrays.asList: the list is fixed-size and backed by items.
 */
package collect;

import java.util.Arrays;
import java.util.List;

public abstract class Lists {
	public static List asList(final Object[] items) {
		return Arrays.asList(items);
	}
}

package collect;

import markers.Keyed;

import java.util.Map;

/**
 * {@code Map} that support direct key lookup.
 */
public interface KeyedMap extends Map, Keyed {
	/**
	 * Direct lookup by key, declared apart from Map.get.
	 */
	Object lookup(Object key);
}

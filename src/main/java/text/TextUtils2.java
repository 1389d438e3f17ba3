/*
 * Static helpers for log output: they map an android.util.Log priority to a one-letter code, split
 * a message into pieces of bounded length, and cap a tag at 23 characters.
 */
package text;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helper tools.
 */
public abstract class TextUtils2 {

	public static char levelToChar(final int level) {
		switch (level) {
		case Log.ASSERT:
			return 'A';
		case Log.ERROR:
			return 'E';
		case Log.WARN:
			return 'W';
		case Log.INFO:
			return 'I';
		case Log.DEBUG:
			return 'D';
		case Log.VERBOSE:
			return 'V';
		// Unknown priorities fall back to 'I', the same letter as INFO.
		default:
			return 'I';
		}
	}

	public static List split(final String message, final int lengthPerLine) {
		final List result = new ArrayList();
		// Null, empty or whitespace-only input yields a list holding one empty string, never an
		// empty list.
		if (Strings.isBlank(message)) {
			result.add("");
			return result;
		}

		if (lengthPerLine < 1) {
			result.add(message);
			return result;
		}
		
		final int count = message.length();
		if (count <= lengthPerLine) {
			result.add(message);
			return result;
		}

		// Each pass takes text up to the next separator, cuts it into chunks of at most
		// lengthPerLine, then i++ skips the separator; "abcde\nxy" at width 2 gives ab, cd, e, xy.
		for (int i = 0; i < count;) {
			final int next = message.indexOf(Strings.lineSeparator, i);
			final int end = (next == -1) ? count : next;
			int screen;
			do {
				screen = Math.min(end, i + lengthPerLine);
				final String line = message.substring(i, screen);
				result.add(line);
				i = screen;
			} while (i < end);
			i++;
		}
		return result;
	}

	public static String truncateTag(final String input) {
		final String tag = "Zendesk";
		// Blank input returns the fixed default tag.
		if (Strings.isBlank(input)) {
			return tag;
		}
		// Tags are cut to at most 23 characters.
		if (input.length() > 23) {
			return input.substring(0, 23);
		}
		return input;
	}
}

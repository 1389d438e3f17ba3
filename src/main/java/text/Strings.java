package text;

public abstract class Strings {

	public static boolean isNotBlank(final String message) {
		// True when the string holds at least one non-whitespace character.
		return message != null && message.trim().length() > 0;
	}

	public static boolean isBlank(final String message) {
		return !isNotBlank(message);
	}

	/**
	 * Read once at class load; split breaks lines on this value.
	 */
	public static final String lineSeparator = System.getProperty("line.separator");
}

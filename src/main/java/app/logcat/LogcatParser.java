/*
 * Turns logcat text lines into LogEntry objects. parseLine first discards "beginning of" buffer
 * banners, then matches LOG_LINE_PATTERN, passes the date and time groups to parseTimestamp, maps
 * the one-letter priority to a level word, and reads tag and message from the last groups. Both
 * matchers are made once per parser and re-pointed at each line by matchLine.
 */
package app.logcat;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogcatParser {
    public static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
    public static final Pattern BEGINNING_PATTERN = Pattern.compile("--------- beginning of (.*)");
    /**
     * Groups: 1 is the prefix up to the priority, 2 the optional year, 3 to 8 month, day, hour,
     * minute, second and millisecond, 9 and 10 PID and TID, 11 the priority letter, 12 the tag up
     * to the first colon, 13 the message.
     */
    public static final Pattern LOG_LINE_PATTERN =
            Pattern.compile(
                    "((?:(\\d\\d\\d\\d)-)"                  // year
                            + "?(\\d\\d)-"                          // month
                            + "(\\d\\d)\\s+"                        // day number
                            + "(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d\\d\\d)" // HH:mm:ss.SSS
                            + "\\s+(\\d+)\\s+(\\d+)"                // PID    TID
                            + "\\s+(.)\\s+)"                        // Log level
                            + "(.*?):"                             // Tag:
                            + "\\s(.*)");

    public final Matcher beginningMatcher;
    public final Matcher logLineMatcher;

    public LogcatParser() {
        beginningMatcher = BEGINNING_PATTERN.matcher("");
        logLineMatcher = LOG_LINE_PATTERN.matcher("");
    }

    /**
     * Resets the reused matcher onto the line and requires a whole-line match; returns that same
     * matcher, whose groups hold only until its next reset, or null.
     */
    public static Matcher matchLine(Matcher matcher, String line) {
        matcher.reset(line);
        if (matcher.matches()) {
            return matcher;
        }
        return null;
    }

    /**
     * Starts from the current time in the default zone and overwrites fields from consecutive
     * groups beginning at start; a missing year keeps the current year, month 03 becomes Calendar
     * value 2, and without hasMillis the current millisecond remains.
     */
    public static GregorianCalendar parseTimestamp(
            Matcher matcher, int start, boolean hasMillis) {
        GregorianCalendar timestamp = new GregorianCalendar();

        if (matcher.group(start) != null) {
            int year = Integer.parseInt(matcher.group(start));
            timestamp.set(Calendar.YEAR, year);
        }
        int month = Integer.parseInt(matcher.group(start + 1));
        timestamp.set(Calendar.MONTH, month - 1);
        timestamp.set(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(start + 2)));
        timestamp.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(start + 3)));
        timestamp.set(Calendar.MINUTE, Integer.parseInt(matcher.group(start + 4)));
        timestamp.set(Calendar.SECOND, Integer.parseInt(matcher.group(start + 5)));
        if (hasMillis) {
            timestamp.set(Calendar.MILLISECOND, Integer.parseInt(matcher.group(start + 6)));
        }

        return timestamp;
    }

    public LogEntry parseLine(final String line) {
        try {
            // "--------- beginning of /dev/log/system"
            if (matchLine(beginningMatcher, line) != null) {
                return null;
            }
            Matcher logLine = matchLine(logLineMatcher, line);
            if (logLine != null) {
                LogEntry logEntry = new LogEntry();
                logEntry.timestamp = parseTimestamp(logLine, 2, true);
                char severity = logLine.group(11).charAt(0);
                switch (severity) {
                    case 'F':
                        logEntry.level = "error";
                        break;
                    case 'E':
                        logEntry.level = "error";
                        break;
                    case 'W':
                        logEntry.level = "warn";
                        break;
                    case 'I':
                        logEntry.level = "info";
                        break;
                    default:
                        logEntry.level = "debug";
                }
                logEntry.tag = logLine.group(12);
                logEntry.message = logLine.group(13);
                return logEntry;
            }
        } catch (Throwable err) {
            // Lines that cannot be parsed are skipped.
        }
        return null;
    }
}

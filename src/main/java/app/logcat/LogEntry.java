/*
 * Plain mutable record of one parsed logcat line, filled in by LogcatParser.parseLine.
 */
package app.logcat;

import java.util.GregorianCalendar;

public class LogEntry {
    public String level;
    public GregorianCalendar timestamp;
    public String tag;
    public String message;
}

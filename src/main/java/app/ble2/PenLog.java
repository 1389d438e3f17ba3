/*
 * Static logging front end. The level methods add a "PenBleSDK-" tag prefix and call log, which
 * filters on enabled and level, formats the message, adds any stack trace and sends each line to
 * the replaceable printer, which is Logcat by default. The filter state is held in shared static
 * fields, and enabled starts false, so setEnabled(true) must be called before anything prints.
 * writeToFile is a separate path that appends to logFilePath and applies no filtering.
 */
package app.ble2;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class PenLog {

    public static final LogPrinter logcatPrinter = new LogPrinter() {
        @Override
        public void println(int level, String TAG, String msg) {
            Log.println(level, TAG, msg);
        }
    };

    /**
     * Can be replaced to send output somewhere other than Logcat. Every line from log goes through
     * this one field.
     */
    public static LogPrinter printer = logcatPrinter;
    public static String logFilePath;
    /**
     * A threshold compared with the android.util.Log constants. Messages below it are dropped, and
     * VERBOSE, the lowest, lets all through.
     */
    public static int level = Log.VERBOSE;

    public static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        PenLog.enabled = enabled;
    }

    public static void setLevel(int level) {
        PenLog.level = level;
    }

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void writeToFile(String msg) {
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            // Opens logFilePath in append mode on every call. It does not check enabled or level,
            // and log never calls it.
            fos = new FileOutputStream(logFilePath, true);

            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write("INFO: " + dateFormat.format(new Date()) + "[Android Native]: " + msg);
            bw.newLine();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void debug(String TAG, String message, Object... args) {
        log("PenBleSDK-" + TAG, Log.DEBUG, null, message, args);
    }

    public static void error(String TAG, Throwable t) {
        log("PenBleSDK-" + TAG, Log.ERROR, t, t.getMessage());
    }

    public static void error(String TAG, String message, Object... args) {
        log("PenBleSDK-" + TAG, Log.ERROR, null, message, args);
    }

    public static void error(String TAG, Throwable t, String message, Object... args) {
        log("PenBleSDK-" + TAG, Log.ERROR, t, message, args);
    }

    public static String format(String errorMessageTemplate, Object... errorMessageArgs) {
        // With no arguments the template is returned unchanged, so a message with a literal '%'
        // and no args is never passed to String.format.
        return (errorMessageArgs.length == 0) ? errorMessageTemplate : String.format(errorMessageTemplate, errorMessageArgs);
    }

    public static void info(String TAG, String message, Object... args) {
        log("PenBleSDK-" + TAG, Log.INFO, null, message, args);
    }

    public static void info(String TAG, Throwable t, String message, Object... args) {
        log("PenBleSDK-" + TAG, Log.INFO, t, message, args);
    }

    public static void printLines(int level, String TAG, String msg) {
        // Each line of a multi-line message, such as a stack trace, goes to the printer as its own
        // call with the same level and tag.
        String[] logLines = msg.split("\n");
        for (String logLine : logLines) {
            printer.println(level, TAG, logLine);
        }
    }

    /**
     * The TAG is used as given here. Only the wrapper methods add the "PenBleSDK-" prefix.
     */
    public static void log(String TAG, int level, Throwable t, String message, Object... args) {
        if (!enabled || level < PenLog.level) {
            return;
        }
        message = format(message, args);
        // A null or empty message is dropped unless there is a throwable. In that case the stack
        // trace alone is logged, which covers error(TAG, t) when t.getMessage() is null.
        if (message == null || message.length() == 0) {
            if (t == null) {
                return;
            }
            message = Log.getStackTraceString(t);
        } else if (t != null) {
            // When both are present, the stack trace follows the message on new lines, and
            // printLines later splits it into separate lines.
            message += "\n" + Log.getStackTraceString(t);
        }
        printLines(level, TAG, message);
    }

    public static void warn(String TAG, Throwable t) {
        log("PenBleSDK-" + TAG, Log.WARN, t, t.getMessage());
    }

    public static void warn(String TAG, String message, Object... args) {
        log("PenBleSDK-" + TAG, Log.WARN, null, message, args);
    }

    public static void warn(String TAG, Throwable t, String message, Object... args) {
        log("PenBleSDK-" + TAG, Log.WARN, t, message, args);
    }

    public static void warnWithCause(String TAG, Throwable t, String message) {
        // The message goes on with no format arguments, so format returns it untouched.
        warn(TAG, t, message);
    }

    public static void errorWithCause(String TAG, Throwable t, String message) {
        error(TAG, t, message);
    }

    public static void exception(String TAG, Throwable t) {
        error(TAG, t);
    }

    public static void notice(String TAG, String message) {
        info(TAG, message);
    }

    /**
     * Connect-sequence trace lines, under the fixed tag "trace".
     */
    public static void trace(String message) {
        // VERBOSE is the lowest priority, so these lines appear only while level is left at
        // VERBOSE.
        log("PenBleSDK-trace", Log.VERBOSE, null, message);
    }

    public static void d(String TAG, String message, Object... args) {
        debug(TAG, message, args);
    }

    public static void w(String TAG, Throwable t) {
        warn(TAG, t);
    }

    public static void e(String TAG, Throwable t) {
        error(TAG, t);
    }

    public interface LogPrinter {
        void println(int level, String TAG, String msg);
    }

}

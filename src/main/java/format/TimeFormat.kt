package format

import java.util.Locale

/** A duration in milliseconds as a clock, "HH:mm:ss" (for example 3723000 gives "01:02:03"). */
fun Long.formatDuration(): String =
    String.format(Locale.US, "%02d:%02d:%02d", getHours(), getMinutes(), getSeconds())

/** Whole hours of a duration in milliseconds. */
fun Long.getHours(): Long = this / 3_600_000L

/** Minutes past the whole hours of a duration in milliseconds. */
fun Long.getMinutes(): Long = this / 60_000L % 60

/** Seconds past the whole minutes of a duration in milliseconds. */
fun Long.getSeconds(): Long = this / 1000L % 60

/** The length of the pen's Opus recordings: each channel sends one 80-byte frame per 20 ms. */
object DurationCalculator {
    private const val FRAME_BYTES = 80L
    private const val FRAME_MS = 20L

    fun durationMs(fileSize: Long, channels: Int): Long = fileSize / (FRAME_BYTES * channels) * FRAME_MS
}

/** Times the pen reports in seconds. */
object TimeUtil {
    fun toMillis(seconds: Long): Long = seconds * 1000L
}

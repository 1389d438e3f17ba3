package format

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeFormatTest {
    @Test
    fun durationsReadAsAClock() {
        assertEquals("01:02:03", 3_723_000L.formatDuration())
        assertEquals("00:00:59", 59_999L.formatDuration())
        // The confirm dialog folds hours into minutes: 1 h 5 min 3 s.
        val d = 3_903_000L
        assertEquals(listOf(1L, 5L, 3L), listOf(d.getHours(), d.getMinutes(), d.getSeconds()))
    }

    @Test
    fun recordingLengthFollowsTheOpusFrames() {
        // 80 bytes a channel per 20 ms frame: one minute of mono is 240000 bytes.
        assertEquals(60_000L, DurationCalculator.durationMs(240_000L, 1))
        assertEquals(30_000L, DurationCalculator.durationMs(240_000L, 2))
        // A partly written frame does not count.
        assertEquals(20L, DurationCalculator.durationMs(159L, 1))
    }
}

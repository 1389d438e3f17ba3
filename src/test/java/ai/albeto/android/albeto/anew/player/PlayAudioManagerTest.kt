/*
 * Plays a two-second record through PlayAudioManager under Robolectric and counts every PCM byte
 * and playback speed that the shadowed AudioTrack receives through a static data listener. About
 * 200 ms are played before the audio focus is taken away, which pauses playback. The test then
 * seeks to 1500 ms, sets speed 2 and resumes until the END state. The byte count and the speed set
 * are shared with the audio thread, so both are read and written under the same lock.
 */
package ai.albeto.android.albeto.anew.player

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.util.audioFocus.AudioFocusManager
import android.app.Application
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import host.AudioFiles
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class PlayAudioManagerTest {
    @Test
    fun aRecordPausesWhenAnotherAppTakesTheFocusAndGoesOnFromASeekAtTheNewSpeed() {
        // Two seconds of the pen's Opus, where the record's audio is synced to.
        val record = RecordFileEntity(filename = "SN1_7", sessionId = 7, userId = "SN1", fileDuration = 2000, fileSize = 8000)
        // 32000 samples across the record's 2000 ms duration is 16 samples per millisecond at 2
        // bytes each, so the whole file is 64000 bytes of PCM.
        val pcm = ShortArray(32000) { i -> (3000 * Math.sin(i * 0.06)).toInt().toShort() }
        File(record.opusPath).apply { parentFile!!.mkdirs() }.writeBytes(AudioFiles.opusFrames(pcm).reduce(ByteArray::plus))
        var played = 0
        val speeds = mutableSetOf<Float>()
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { track: AudioTrack, bytes: ByteArray, _ ->
            synchronized(this) { played += bytes.size; speeds += track.playbackParams.speed }
        }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            PlayAudioManager.play(record)
            PlayAudioManager.start()
            assertEquals(PlayAudioService::class.java.name, shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedService.component!!.className)
            val started = System.currentTimeMillis()
            // 6400 bytes is 3200 samples, about 200 ms of audio; the loop gives up after 5 s
            // rather than hang.
            while (synchronized(this) { played } < 6400 && System.currentTimeMillis() - started < 5000) Thread.sleep(10)
            // Calls the manager's focus listener directly, as if another app had taken the focus
            // for good.
            AudioFocusManager.instance.value.focusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
            // Gives writes already in flight time to land before the count is frozen.
            Thread.sleep(100)
            // Clearing the speeds here means only writes after the resume count toward the 2x
            // check.
            val beforePause = synchronized(this) { played.also { speeds.clear() } }
            assertTrue(beforePause in 1 until 64000)
            // Runs queued main-looper work so that the paused state reaches the LiveData.
            idle()
            assertEquals(PlayState.PAUSE, PlayAudioManager.playStateLiveData.value!!.second)

            PlayAudioManager.seekToMillis(1500)
            PlayAudioManager.setSpeed(2f)
            val resumed = System.currentTimeMillis()
            PlayAudioManager.start()
            while (PlayAudioManager.playStates["SN1_7"] != PlayState.END && System.currentTimeMillis() - resumed < 3000) idle()
            idle()
            // The last half second (16000 bytes of PCM), all at twice the speed.
            assertEquals(PlayState.END, PlayAudioManager.playStateLiveData.value!!.second)
            // From 1500 ms to the 2000 ms end is 500 ms, or 8000 samples, or 16000 bytes; the
            // speed changes how fast these play, not how many are written.
            assertEquals(beforePause + 16000, synchronized(this) { played })
            assertEquals(setOf(2f), synchronized(this) { speeds })
            assertEquals(2000L, PlayAudioManager.progressLiveData.value!!.second)
        } finally {
            // The listener is static on ShadowAudioTrack, so it must be removed here or later
            // tests would keep counting into it.
            ShadowAudioTrack.removeAudioDataListener(listener)
            PlayAudioManager.stop(true)
        }
    }

    /**
     * Drains the main looper, then sleeps briefly so the playback thread can move on between
     * checks.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

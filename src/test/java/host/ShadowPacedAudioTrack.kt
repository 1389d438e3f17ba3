package host

import android.media.AudioTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The host's speaker: Robolectric's AudioTrack takes any data at once; this one takes it at the
 * pace it plays (the track's sample rate times its speed), as a real track's blocking write does.
 */
@Implements(AudioTrack::class)
class ShadowPacedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack

    @Implementation
    override fun native_write_byte(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, format: Int, isBlocking: Boolean): Int {
        val speed = runCatching { playbackParams?.speed }.getOrNull() ?: 1f
        val frames = sizeInBytes / (2 * track.channelCount)
        try {
            Thread.sleep((frames * 1000f / track.sampleRate / speed).toLong())
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        return super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking)
    }
}

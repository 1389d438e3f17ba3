package app.ble2;

import java.util.Arrays;

import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusMSDecoder;

/**
 * Decodes the pen's Opus frames (16 kHz; an 80-byte frame a channel holds 20 ms, 320 samples) with
 * concentus, the pure-Java Opus: one decoder for one channel, a multistream decoder (a mono stream
 * a channel) for more, as the SDK's OpusUtils does with its native library.
 */
public class OpusDecoder {
    public static final int SAMPLE_RATE = 16000;
    // the longest Opus packet holds 120 ms
    private static final int MAX_FRAME_SAMPLES = SAMPLE_RATE * 120 / 1000;

    private final int channels;
    private io.github.jaredmdobson.concentus.OpusDecoder decoder;
    private OpusMSDecoder msDecoder;

    public static OpusDecoder create(int channel) {
        return new OpusDecoder(channel);
    }

    private OpusDecoder(int channel) {
        channels = channel;
        try {
            if (channel == 1) {
                decoder = new io.github.jaredmdobson.concentus.OpusDecoder(SAMPLE_RATE, 1);
            } else {
                short[] mapping = new short[channel];
                for (short i = 0; i < channel; i++) mapping[i] = i;
                msDecoder = OpusMSDecoder.create(SAMPLE_RATE, channel, channel, 0, mapping);
            }
        } catch (OpusException e) {
            throw new IllegalStateException("opus decoder: " + e.getMessage(), e);
        }
    }

    /**
     * The samples of one Opus packet, interleaved by channel; throws on a packet that is not Opus.
     */
    public short[] decode(byte[] frame) {
        short[] pcm = new short[MAX_FRAME_SAMPLES * channels];
        int samples;
        try {
            if (decoder != null) {
                samples = decoder.decode(frame, 0, frame.length, pcm, 0, MAX_FRAME_SAMPLES, false);
            } else {
                samples = msDecoder.decodeMultistream(frame, 0, frame.length, pcm, 0, MAX_FRAME_SAMPLES, 0);
            }
        } catch (OpusException e) {
            throw new IllegalArgumentException("opus decode: " + e.getMessage(), e);
        }
        if (samples < 0) throw new IllegalArgumentException("opus decode: error " + samples);
        return Arrays.copyOf(pcm, samples * channels);
    }

    public void release() {
        decoder = null;
        msDecoder = null;
    }
}

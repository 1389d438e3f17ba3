/*
 * Static factory methods that build the stream decoders. They cover Opus and Ogg, each either for
 * a given channel count or with DeviceAgent.scaleFactor passed as that count, plus a WAV framer
 * and a passthrough listener. Each call returns a new instance.
 */
package audio.codec;

import app.agent.DeviceAgent;

import audio.stream.AudioCodec;
import audio.stream.FileSyncListener;
import audio.stream.OpusDecoderStream;

public abstract class CodecFactory {
    public static OpusDecoderStream createDefaultOpus() {
        return new OpusToPcmCodec(DeviceAgent.scaleFactor);
    }

    public static OpusDecoderStream createOpus(int channel) {
        return new OpusToPcmCodec(channel);
    }

    public static AudioCodec createDefaultOgg() {
        return new OggToPcmCodec(DeviceAgent.scaleFactor);
    }

    public static AudioCodec createOgg(int channel) {
        return new OggToPcmCodec(channel);
    }

    public static OpusDecoderStream createWav(int channels, int frameRate, boolean interleaveChannels) {
        return new WavToPcmCodec(channels, frameRate, interleaveChannels);
    }

	public static FileSyncListener createPassthrough() {
		return new PassthroughCodec();
	}
}

/*
 * Cuts a WAV byte stream into fixed-size frames after skipping its first headerBytes bytes, and
 * writes each frame as 16-bit samples to pcmOutput. Every non-empty chunk also goes unchanged to
 * rawOutput, even with no pcmOutput. receiveData appends chunks to a growing tempBuffer and tracks
 * the first and end stream positions. Once a frame is held it writes every whole frame in order,
 * keeping the rest for the next call. Frames are either reduced to every channel-th sample or
 * written whole at positions scaled by the channel count.
 */
package audio.codec;

import java.nio.ByteBuffer;

import app.ble2.ByteUtils;
import app.ble2.PenLog;

import audio.stream.AudioDecoder;
import audio.stream.AudioSink;
import audio.stream.OpusDecoderStream;

public class WavToPcmCodec implements OpusDecoderStream {
    public AudioSink rawOutput;
    public AudioSink pcmOutput;
    public final String tag = "wav2pcm";
    public final int channels;
    public final int frameRate;
    public AudioDecoder resetListener;
    public ByteBuffer tempBuffer = null;
    public final int headerBytes = 512;
    public final boolean interleaved;
    public int frameBytes;
    /**
     * Stream position of the first chunk until the header skip sets it to headerBytes; endPosition
     * below is just past the latest chunk and numbers the frames.
     */
    public long firstPosition;
    public long endPosition;

    @Override
    public WavToPcmCodec setResetListener(AudioDecoder resetListener) {
        this.resetListener = resetListener;
        return this;
    }

    @Override
    public WavToPcmCodec setRawOutput(AudioSink raw) {
        rawOutput = raw;
        return this;
    }

    @Override
    public WavToPcmCodec setPcmOutput(AudioSink target) {
        this.pcmOutput = target;
        return this;
    }

    /**
     * create an audio decoder
     *
     * @param channel channel of the audio
     */
    public WavToPcmCodec(int channel, int frameRate, boolean interleaved) {
        this.channels = channel;
        this.frameRate = frameRate;
        // 640 bytes per channel for each whole 16000 of frameRate; e.g. 2 channels at 32000 gives
        // 2560 bytes.
        this.frameBytes = 640 * channel * (frameRate / 16000);
        this.interleaved = interleaved;
        this.firstPosition = -1;
        this.endPosition = 0;
        PenLog.info(tag, "channel:" + channel+", frameRate:"+frameRate);
    }

    @Override
    public void flush() {
    }

    @Override
    public void reset(int code) {
        rawOutput = null;
        pcmOutput = null;

        if (tempBuffer != null) {
            tempBuffer.clear();
            tempBuffer = null;
        }

        if (resetListener != null) resetListener.reset(code);
        resetListener = null;
    }

    @Override
    public void write(Object buf, long position) {
        receiveData((byte[]) buf, position);
    }

    public void receiveData(byte[] audioData, long timestamp) {
        if (audioData == null || audioData.length == 0) return;
        if (rawOutput != null) rawOutput.write(audioData, timestamp);
        if (pcmOutput == null) return;
        if (firstPosition == -1) {
            firstPosition = timestamp;
        }
        endPosition = timestamp+audioData.length;
        if (tempBuffer == null) {
            // The buffer is enlarged when a later chunk does not fit.
            tempBuffer = ByteBuffer.allocate(Math.max(audioData.length, frameBytes * 2));
        }
        // Grows to exactly the held bytes plus the new chunk; e.g. 1000 held plus 2000 new in a
        // 2560-byte buffer gives 3000.
        if (tempBuffer.remaining() < audioData.length) {
            ByteBuffer grown = ByteBuffer.allocate(tempBuffer.position() + audioData.length);
            tempBuffer.flip();
            grown.put(tempBuffer);
            tempBuffer = grown;
        }
        try {
            tempBuffer.put(audioData);
        } catch (Exception e) {
            PenLog.warn(tag, e, "ByteBuffer put error");
        }
        int addedPosition = tempBuffer.position();
        if (addedPosition >= frameBytes) {
            // A stream starting at 0 is not read until frameBytes + 44 bytes are held.
            if (this.firstPosition == 0) if (addedPosition < (frameBytes + 44)) return;
            tempBuffer.flip();
            // The first read skips the stream's leading bytes up to headerBytes, e.g. all 512 when
            // the first chunk starts at 0, after which firstPosition equals headerBytes.
            if (this.firstPosition <= headerBytes) {
                tempBuffer.position(headerBytes - (int) this.firstPosition);
                this.firstPosition = headerBytes;
            }
            // align the read position to the start of the next frame
            int remainder = (int) (this.firstPosition - headerBytes) % frameBytes;
            if (remainder != 0) {
                tempBuffer.position(frameBytes - remainder);
                this.firstPosition += frameBytes - remainder;
            }
            byte[] dataFrame = new byte[frameBytes];
            // This is frameBytes / 640, which equals channels only when frameRate / 16000 is 1;
            // e.g. two channels at 32000 gives 4.
            int channel = frameBytes / 640;
            // every complete frame is written, in order
            while (tempBuffer.remaining() >= frameBytes) {
                tempBuffer.get(dataFrame);
                // The frame's index times 320 shorts: the last complete frame's index, less the
                // complete frames still buffered after this one; e.g. frameBytes 1280, endPosition
                // 4352 and none after it: (3840/1280 - 1)*320 = 640.
                long writePos = ((endPosition-headerBytes)/frameBytes-1 - tempBuffer.remaining()/frameBytes) * 320;
                if (pcmOutput != null) {
                    if (interleaved) {
                        // keep one 16-bit sample out of every `channel` samples
                        byte[] channelMajorData = new byte[640];
                        int writeIdx;
                        // Takes every channel-th sample, filling exactly 640 bytes since frameBytes =
                        // 640*channel.
                        for (int ci = 0; ci < dataFrame.length; ci = ci+2*channel) {
                            writeIdx = ci/channel;
                            channelMajorData[writeIdx] = dataFrame[ci];
                            channelMajorData[writeIdx+1] = dataFrame[ci+1];
                        }
                        pcmOutput.write(ByteUtils.toShortArray(channelMajorData), writePos);
                    } else {
                        // Each short of writePos spans all channels here, e.g. 640 becomes 1280
                        // for channel 2.
                        pcmOutput.write(ByteUtils.toShortArray(dataFrame), writePos*channel);
                    }
                }
            }
            // Keeps any partial frame at the front for the next chunk.
            tempBuffer.compact();
        }
    }
}

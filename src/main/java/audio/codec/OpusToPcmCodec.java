/*
 * Decodes Opus bytes to 16-bit samples for pcmOutput, also passing each chunk unchanged to
 * rawOutput. decodeData splits a chunk into frameSize-byte frames, 80 bytes per channel, and
 * decodes them in order. A chunk shorter than a frame whose length divides the frame size is
 * collected in tempBuffer until a whole frame is held. PCM positions are the byte position times
 * four, and reset releases the decoder and drops outputs, buffer and listener.
 */
package audio.codec;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import app.ble2.OpusDecoder;
import app.ble2.PenLog;

import audio.stream.AudioDecoder;
import audio.stream.AudioSink;
import audio.stream.OpusDecoderStream;

public class OpusToPcmCodec implements OpusDecoderStream {
    public final OpusDecoder decoder;
    public AudioSink rawOutput;
    public AudioSink pcmOutput;
    public final String tag = "opus2pcm";
    public final int channels;
    public final int frameSize;
    public AudioDecoder resetListener;
    public ByteBuffer tempBuffer = null;

    @Override
    public OpusToPcmCodec setResetListener(AudioDecoder resetListener) {
        this.resetListener = resetListener;
        return this;
    }

    @Override
    public OpusToPcmCodec setRawOutput(AudioSink raw) {
        rawOutput = raw;
        return this;
    }

    @Override
    public OpusToPcmCodec setPcmOutput(AudioSink target) {
        this.pcmOutput = target;
        return this;
    }

    /**
     * create an audio decoder
     *
     * @param channel channel of the audio
     */
    public OpusToPcmCodec(int channel) {
        channels = channel;
        frameSize = 80 * channel;
        decoder = OpusDecoder.create(channel);
        PenLog.info("opus2pcm", "Channel:" + channel);
    }

    @Override
    public void flush() {
    }

    @Override
    public void reset(int code) {
        rawOutput = null;
        pcmOutput = null;
        decoder.release();

        if (tempBuffer != null) {
            tempBuffer.clear();
            tempBuffer = null;
        }

        if (resetListener != null) resetListener.reset(code);
        resetListener = null;
    }

    @Override
    public void write(Object buf, long position) {
        decodeData((byte[]) buf, position);
    }

    public void decodeData(byte[] audioData, long timestamp) {
        // With no pcmOutput the chunk is dropped, and rawOutput gets nothing either.
        if (pcmOutput != null) {
            if (audioData == null || audioData.length == 0) return;
            // chunks smaller than one frame are collected until a full frame is available
            boolean buffered = audioData.length < frameSize && frameSize % audioData.length == 0;
            // E.g. with frameSize 80, chunks of 20 or 40 bytes are buffered, while 30 or 160 bytes
            // go straight to decoding.
            if (buffered) {
                if (rawOutput != null) rawOutput.write(audioData, timestamp);
                PenLog.debug(tag, "dataLength<" + frameSize + " add Temp");
                if (tempBuffer == null) {
                    tempBuffer = ByteBuffer.wrap(new byte[frameSize]);
                }
                try {
                    tempBuffer.put(audioData);
                } catch (Exception e) {
                    PenLog.warn(tag, e, "ByteBuffer put error");
                }
                if (tempBuffer.position() < frameSize) return;
            }
            // A full frame is decoded and written at this chunk's position times four, then the
            // buffer is dropped; a frame still partial when an unbuffered chunk arrives is decoded
            // here too.
            if (tempBuffer != null) {
                short[] pcm;
                pcm = decoder.decode(tempBuffer.array());
                pcmOutput.write(pcm, timestamp * 8 / 2);
                tempBuffer.clear();
                tempBuffer = null;
            }
            if (!buffered) {
                if (rawOutput != null) rawOutput.write(audioData, timestamp);
                // Four shorts per input byte, e.g. 640 for 160 bytes; the whole array is written
                // regardless of how much the decoder filled.
                ShortBuffer segPcmBuffer = ShortBuffer.wrap(new short[audioData.length * 8 / 2]);
                byte[] temp;
                short[] pcm;
                for (int i = 0; i < audioData.length; i += frameSize) {
                    // The last frame is shorter when the length is not a multiple of frameSize;
                    // e.g. 200 bytes gives frames of 80, 80 and 40.
                    temp = new byte[Math.min(frameSize, audioData.length - i)];
                    System.arraycopy(audioData, i, temp, 0, temp.length);
                    pcm = decoder.decode(temp);
                    try {
                        segPcmBuffer.put(pcm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pcmOutput.write(segPcmBuffer.array(), timestamp * 8 / 2);
                segPcmBuffer.clear();
            }
        }
    }

}

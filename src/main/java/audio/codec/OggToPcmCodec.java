/*
 * Cuts fixed-size blocks out of a windowed byte stream, sends the blocks to oggOutput and their
 * decoded samples to pcmOutput. receiveData appends each chunk to one ByteBuffer and returns until
 * enough bytes are held. It then repeatedly skips delayLength bytes and takes blockBytes while a
 * whole window remains, decoding each block as frameSize-byte frames. Unread bytes are compacted
 * and kept for the next chunk, unless that chunk's position does not continue the last one, which
 * empties them first. flush emits held whole frames only at certain buffer positions, and reset
 * drops outputs, buffer, decoder and listener.
 */
package audio.codec;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import app.ble2.OpusDecoder;
import app.ble2.PenLog;

import audio.stream.AudioCodec;
import audio.stream.AudioDecoder;
import audio.stream.AudioSink;

public class OggToPcmCodec implements AudioCodec {
    public final OpusDecoder decoder;
    public AudioSink rawOutput;
    public AudioSink oggOutput;
    public AudioSink pcmOutput;
    public final String tag = "ogg2pcm";
    public final int channels;
    public final int headerLength = 108;
    public final int frameSize;
    public final int blockBytes;
    public final int windowBytes;
    /**
     * Returned by the getters; bufferOffset is also where window counting starts in the stream,
     * and delayLength the bytes skipped before each block.
     */
    public int headerSize;
    public int bufferOffset;
    public int delayLength;
    public AudioDecoder resetListener;
    public ByteBuffer buffer = null;
    /**
     * Stream position just past the last chunk; a chunk at any other position empties the buffer
     * first.
     */
    public long lastTimestamp = 0;
    public long pendingOffset = -1;

    @Override
    public OggToPcmCodec setResetListener(AudioDecoder resetListener) {
        this.resetListener = resetListener;
        return this;
    }

    @Override
    public OggToPcmCodec setRawOutput(AudioSink raw) {
        rawOutput = raw;
        return this;
    }

    @Override
    public OggToPcmCodec setPcmOutput(AudioSink target) {
        this.pcmOutput = target;
        return this;
    }

    /**
     * create an audio decoder
     *
     * @param channel channel of the audio
     */
    public OggToPcmCodec(int channel) {
        channels = channel;
        // Frames are 80 bytes per channel, so a block holds 18 frames and a window is a block plus
        // 96 bytes; e.g. 1440 and 1536 bytes for one channel.
        frameSize = 80 * channel;
        this.headerSize = 18;
        this.bufferOffset = 512;
        this.delayLength = 45;
        this.blockBytes = 1440 * channel;
        this.windowBytes = blockBytes + 96;
        PenLog.info("ogg2pcm", "Channel:" + channel);
        decoder = OpusDecoder.create(channel);
    }

    @Override
    public int getDelayLength() {
        return delayLength;
    }

    @Override
    public int getBufferOffset() {
        return bufferOffset;
    }

    @Override
    public int getHeaderSize() {
        return headerSize;
    }

    @Override
    public void flush() {
        // Emits only when the buffer position is one that atPacketBoundary accepts, and needs the
        // buffer already allocated by receiveData.
        if (atPacketBoundary()) flushBuffer();
    }

    @Override
    public void reset(int code) {
        rawOutput = null;
        pcmOutput = null;
        decoder.release();
        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }

        if (resetListener != null) resetListener.reset(code);
        resetListener = null;
    }

    @Override
    public void write(Object buf, long position) {
        receiveData((byte[]) buf, position);
    }

    /**
     * Sends the held bytes minus position % frameSize from the front, so only whole frames remain;
     * e.g. one channel at position 108 drops 28 bytes and sends bytes 28 to 107 as one frame. Both
     * outputs sit one block past the last complete window, the PCM one at four shorts per byte.
     */
    public final void flushBuffer() {
        int remainder = buffer.position() % frameSize;//frameSize的余数
        int bufferSize = buffer.position() - remainder;
        byte[] tb = new byte[bufferSize];
        buffer.flip();
        buffer.position(remainder);
        buffer.get(tb);
        int blockNumber = (int) ((lastTimestamp - bufferOffset) / windowBytes);
        if (oggOutput != null) {
            oggOutput.write(tb, (long) (blockNumber + 1) * blockBytes);
        }
        if (pcmOutput != null) {
            ShortBuffer segPcmBuffer = ShortBuffer.allocate(tb.length * 8 / 2);
            byte[] tempFrame;
            for (int i = 0; i < tb.length; i += frameSize) {
                tempFrame = new byte[frameSize];
                System.arraycopy(tb, i, tempFrame, 0, tempFrame.length);
                short[] pcm = null;
                pcm = decoder.decode(tempFrame);
                try {
                    segPcmBuffer.put(pcm);
                } catch (Exception e) {
                    PenLog.warn(tag, e, "resultBuffer put error position:" + segPcmBuffer.position() + ",limit:" + segPcmBuffer.limit());
                }
            }
            segPcmBuffer.flip();
            short[] block = new short[segPcmBuffer.limit()];
            segPcmBuffer.get(block);
            pcmOutput.write(block, (long) (blockNumber + 1) * blockBytes * 8 / 2);
        }
    }

    /**
     * Accepts i frames plus 27 plus i bytes for i from 1 to 4, or plus 2i for i from 1 to 7 with
     * four channels; e.g. 108, 189, 270 or 351 for one channel.
     */
    public boolean atPacketBoundary() {
        if (this.channels == 4) {
            int packetPosition;
            for (int i = 1; i < 8; i++) {
                packetPosition = i * frameSize + 27 + 2 * i;
                if (buffer.position() == packetPosition) {
                    return true;
                }
            }
        } else {
            int packetPosition;
            for (int i = 1; i < 5; i++) {
                packetPosition = i * frameSize + 27 + i;
                if (buffer.position() == packetPosition) {
                    return true;
                }
            }
        }
        return false;
    }

    public void receiveData(byte[] audioData, long position) {
        int allocateSize;
        // Nothing is buffered, and rawOutput gets nothing, unless oggOutput or pcmOutput is set.
        if (oggOutput == null && pcmOutput == null) return;
        if (audioData.length == 0) return;

        if (rawOutput != null) rawOutput.write(audioData, position);
        //如果不在同一个流中，则清空当前的buffer
        if (lastTimestamp != position && buffer != null) {
            buffer.clear();
        }
        if (pendingOffset == -1) pendingOffset = bufferOffset;
        lastTimestamp = position + audioData.length;
        if (buffer == null) {
            // Room for the offset plus two windows, or the whole chunk if larger; e.g. 3584 bytes
            // for one channel.
            allocateSize = Math.max(audioData.length, bufferOffset + windowBytes * 2);
            buffer = ByteBuffer.allocate(allocateSize);
        }
        try {
            buffer.put(audioData);
        } catch (Exception e) {
            PenLog.info(tag, e, "ByteBuffer put error");
        }
        int addedPosition = buffer.position();
        int blockNumber;
        int zeroNum;
        // Counts whole windows from bufferOffset to the chunk's end; while none is complete,
        // zeroNum makes the buffer also cover bufferOffset. E.g. one channel, position 0, 2048
        // bytes: (2048 - 512) / 1536 = 1, zeroNum 0.
        if (position + audioData.length > bufferOffset) {
            blockNumber = (int) ((position + audioData.length - bufferOffset) / windowBytes);
            zeroNum = blockNumber == 0 ? bufferOffset : 0;
        } else {
            blockNumber = 0;
            zeroNum = bufferOffset;
        }

        // Waits until zeroNum plus one window, or exactly one window, is held; e.g. 2048 bytes
        // before any window is complete for one channel.
        if (addedPosition < (zeroNum + windowBytes) && addedPosition != windowBytes) return;

        buffer.flip();
        byte[] tb;
        try {
            if (pendingOffset == 0) {
                addedPosition = addedPosition - bufferOffset;
            }
            // Output buffers are sized without the bytes past the last whole window; in the
            // example 2048 % 1536 = 512, leaving 1536 bytes and 6144 shorts.
            int trailerSize = addedPosition % windowBytes;
            ByteBuffer outBuffer = null;
            if (oggOutput != null) outBuffer = ByteBuffer.allocate(addedPosition - trailerSize);
            ShortBuffer segPcmBuffer = null;
            if (pcmOutput != null) {
                segPcmBuffer = ShortBuffer.allocate((addedPosition - trailerSize) * 8 / 2);
            }
            if (pendingOffset <= bufferOffset) {
                buffer.position(bufferOffset - (int) pendingOffset);
                pendingOffset = bufferOffset;
            }//latest data has not reach offset
            int remainingLength = (int) (pendingOffset - bufferOffset);
            // align the read position to the start of the next window
            if (remainingLength % windowBytes != 0) {
                buffer.position(windowBytes - remainingLength % windowBytes);
                pendingOffset += windowBytes - remainingLength % windowBytes;
            }

            // Each pass skips delayLength bytes and takes blockBytes while at least a window
            // remains; in the example one pass reads bytes 45 to 1484 and leaves 563.
            while (buffer.remaining() >= windowBytes) {
                tb = new byte[blockBytes];
                // skip the leading bytes of each window before its block
                buffer.position(buffer.position() + delayLength);
                buffer.get(tb);
                if (outBuffer != null) {
                    try {
                        outBuffer.put(tb);
                    } catch (Exception e) {
                        PenLog.warn(tag, e, "middleBuffer put error position:" + outBuffer.position() + ",limit:" + outBuffer.limit());
                    }
                }
                if (segPcmBuffer != null) {//解码
                    byte[] tempFrame;
                    // Each frameSize slice of the block is decoded separately, e.g. 18 frames of
                    // 80 bytes for one channel.
                    for (int i = 0; i < tb.length; i += frameSize) {
                        tempFrame = new byte[frameSize];
                        System.arraycopy(tb, i, tempFrame, 0, tempFrame.length);
                        short[] pcm = decoder.decode(tempFrame);
                        try {
                            segPcmBuffer.put(pcm);
                        } catch (Exception e) {
                            PenLog.warn(tag, e, "resultBuffer put error position:" + segPcmBuffer.position() + ",limit:" + segPcmBuffer.limit());
                        }
                    }
                }
            }
            // Outputs are placed blockNumber blocks in, the PCM one at four shorts per byte; the
            // example writes 1440 bytes at 1440 and PCM at 5760.
            if (oggOutput != null && outBuffer != null) {
                outBuffer.flip();
                byte[] f;
                f = new byte[outBuffer.limit()];
                outBuffer.get(f);
                oggOutput.write(f, (long) blockNumber * blockBytes);
            }
            if (pcmOutput != null && segPcmBuffer != null) {
                segPcmBuffer.flip();
                short[] block = new short[segPcmBuffer.limit()];
                segPcmBuffer.get(block);
                long writePos = ((long) blockNumber) * blockBytes * 8 / 2;
                pcmOutput.write(block, writePos);
            }
        } catch (Throwable e) {
            PenLog.warn(tag, e, "receiveVoiceData parse/decode error");
        } finally {
            try {
                // Moves the unread tail, such as the 563 bytes above, to the front for the next
                // chunk; if that fails the buffer is emptied.
                buffer.compact();
            } catch (Throwable e) {
                PenLog.warn(tag, e, "temp compact error");
                if (buffer != null) buffer.clear();
            }
        }
    }

}

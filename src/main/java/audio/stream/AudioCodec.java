package audio.stream;

/**
 * A decoding codec for a file laid out in blocks: the bytes skipped at the file's start
 * (headerSize), the stream offset where the blocks begin (bufferOffset), and the bytes skipped
 * before each block's audio (delayLength).
 */
public interface AudioCodec extends OpusDecoderStream {
    int getDelayLength();

    int getBufferOffset();

    int getHeaderSize();
}

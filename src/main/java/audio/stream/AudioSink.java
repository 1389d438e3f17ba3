package audio.stream;

/**
 * Takes a codec's output, raw bytes (byte[]) or decoded PCM (short[]), with its position in the
 * stream.
 */
public interface AudioSink {
    void write(Object data, long position);
}

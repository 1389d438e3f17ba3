package audio.stream;

/**
 * Is told when a codec is reset (its stream finished or given up), with the code it was reset with.
 */
public interface AudioDecoder {
    void reset(int code);
}

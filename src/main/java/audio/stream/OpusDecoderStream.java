package audio.stream;

/**
 * A decoding codec that can also hand on the bytes it is fed, before decoding them.
 */
public interface OpusDecoderStream extends FileSyncListener {
    OpusDecoderStream setRawOutput(AudioSink raw);
}

package audio.stream;

/**
 * A codec that is fed a file's bytes in order (write), sends what it makes to its PCM output, and
 * is reset once at the end.
 */
public interface FileSyncListener extends AudioSink, AudioDecoder {
    FileSyncListener setResetListener(AudioDecoder listener);

    FileSyncListener setPcmOutput(AudioSink sink);

    void flush();
}

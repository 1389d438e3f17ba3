/*
 * Forwards each non-null, non-empty byte chunk unchanged, with its position, to pcmOutput when one
 * is set, and drops anything else. flush does nothing, and reset drops the output and passes the
 * code to the reset listener once before clearing it.
 */
package audio.codec;

import audio.stream.AudioDecoder;
import audio.stream.AudioSink;
import audio.stream.FileSyncListener;

public class PassthroughCodec implements FileSyncListener {
	public AudioSink pcmOutput;
	public AudioDecoder resetDecoder;

	@Override
	public PassthroughCodec setResetListener(AudioDecoder ad) {
		this.resetDecoder = ad;
		return this;
	}

	@Override
	public PassthroughCodec setPcmOutput(AudioSink sink) {
		this.pcmOutput = sink;
		return this;
	}

	@Override
	public void flush() {
	}

	@Override
	public void reset(int code) {
		pcmOutput = null;
		if (resetDecoder != null) resetDecoder.reset(code);
		resetDecoder = null;
	}

	@Override
	public void write(Object data, long position) {
		forward((byte[]) data, position);
	}

	public void forward(byte[] data, long position) {
		if (pcmOutput != null && data != null) {
			if (data.length != 0) pcmOutput.write(data, position);
		}
	}
}

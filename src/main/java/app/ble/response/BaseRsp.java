package app.ble.response;

/**
 * A reply frame from the pen: [type u8][commandId u16][payload from offset 3]. Frames shorter than
 * the head are rejected.
 */
public abstract class BaseRsp {
    public final String TAG = getClass().getSimpleName();

    public BaseRsp(byte[] data) throws Exception {
        if (data == null || data.length < 3) {
            throw new Exception(TAG + ": frame shorter than its head");
        }
    }

    public abstract int getCommandId();
}

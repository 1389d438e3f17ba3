/*
 * Acknowledges command 30. No payload is read beyond what the base constructor does.
 */
package app.ble.response;

/**
 * Command ID: 30 (0x1E)
 */
public class SyncRecFileStopRsp extends BaseRsp {

    public SyncRecFileStopRsp(byte[] data) throws Exception {
        super(data);
    }

    @Override
    public int getCommandId() {
        return 30;
    }

    @Override
    public String toString() {
        return "SyncRecFileStopRsp{}";
    }
}

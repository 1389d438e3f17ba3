package app.ble.response;

/**
 * Command ID: 144. The log sync ended: status u8 @3.
 */
public class LogSyncEndInfo extends StatusRsp {
    public LogSyncEndInfo(byte[] data) throws Exception {
        super(data);
    }

    @Override
    public int getCommandId() {
        return 144;
    }
}

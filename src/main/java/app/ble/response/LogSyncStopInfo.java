package app.ble.response;

/**
 * Command ID: 145. The log sync stopped: status u8 @3.
 */
public class LogSyncStopInfo extends StatusRsp {
    public LogSyncStopInfo(byte[] data) throws Exception {
        super(data);
    }

    @Override
    public int getCommandId() {
        return 145;
    }
}

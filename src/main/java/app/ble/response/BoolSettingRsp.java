/*
 * Adds only command id 109 to StatusRsp; it reads no bytes of the frame itself.
 */
package app.ble.response;

/**
 * Command ID: 109. Status u8 @3.
 */
public class BoolSettingRsp extends StatusRsp {
    public BoolSettingRsp(byte[] data) throws Exception {
        super(data);
    }

    @Override
    public int getCommandId() {
        return 109;
    }
}

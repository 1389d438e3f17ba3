/*
 * Adds only command id 142 to StatusRsp; it reads no bytes itself.
 */
package app.ble.response;

/**
 * Command ID: 142. Status u8 @3.
 */
public class SetModeRsp extends StatusRsp {
    public SetModeRsp(byte[] data) throws Exception {
        super(data);
    }

    @Override
    public int getCommandId() {
        return 142;
    }
}

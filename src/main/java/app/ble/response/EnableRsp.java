/*
 * Adds only command id 103 to StatusRsp; it reads no bytes itself.
 */
package app.ble.response;

/**
 * Command ID: 103. Status u8 @3.
 */
public class EnableRsp extends StatusRsp {
    public EnableRsp(byte[] data) throws Exception {
        super(data);
    }

    @Override
    public int getCommandId() {
        return 103;
    }
}

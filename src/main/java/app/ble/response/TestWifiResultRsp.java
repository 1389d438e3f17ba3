/*
 * Adds only command id 124 to StatusRsp; it reads no bytes of its own.
 */
package app.ble.response;

/**
 * Command ID: 124. Status u8 @3.
 */
public class TestWifiResultRsp extends StatusRsp {
    public TestWifiResultRsp(byte[] data) throws Exception {
        super(data);
    }

    @Override
    public int getCommandId() {
        return 124;
    }
}

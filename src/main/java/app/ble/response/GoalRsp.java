/*
 * Adds only command id 146 to StatusRsp, reading no bytes of its own.
 */
package app.ble.response;

/**
 * Command ID: 146. Status u8 @3.
 */
public class GoalRsp extends StatusRsp {
    public GoalRsp(byte[] data) throws Exception {
        super(data);
    }

    @Override
    public int getCommandId() {
        return 146;
    }
}

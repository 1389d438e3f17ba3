/*
 * Names Bluetooth adapter states (10 to 13) and connection states (0 to 3) by their integer codes,
 * plus NONE (-1) as the fallback. findStatus turns a raw code back into a constant, and any code
 * outside the eight listed ones, including -1, yields NONE.
 */
package com.torsatec.penblesdk.entity;

// 蓝牙状态枚举类型
public enum BluetoothStatus {

    NONE(-1),
    OFF(10),
    TURNING_ON(11),
    ON(12),
    TURNING_OFF(13),

    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    DISCONNECTING(3);

    BluetoothStatus(int status) {
        this.status = status;
    }

    private final int status;

    public int getStatus() {
        return status;
    }

    /**
     * Builds a new array on each call, in declaration order, so a caller may change it without
     * affecting others.
     */
    public static BluetoothStatus[] allStatuses() {
        return new BluetoothStatus[]{NONE,OFF,TURNING_ON,ON,TURNING_OFF,DISCONNECTED,CONNECTING,CONNECTED,DISCONNECTING};
    }

    public static BluetoothStatus findStatus(int status) {
        switch (status) {
            case 10:
                return BluetoothStatus.OFF;
            case 11:
                return BluetoothStatus.TURNING_ON;
            case 12:
                return BluetoothStatus.ON;
            case 13:
                return BluetoothStatus.TURNING_OFF;
            case 0:
                return BluetoothStatus.DISCONNECTED;
            case 1:
                return BluetoothStatus.CONNECTING;
            case 2:
                return BluetoothStatus.CONNECTED;
            case 3:
                return BluetoothStatus.DISCONNECTING;
            default:
                return BluetoothStatus.NONE;
        }
    }

}

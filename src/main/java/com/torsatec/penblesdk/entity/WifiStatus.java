package com.torsatec.penblesdk.entity;

// WiFi状态枚举类型
public enum WifiStatus {

    /**
     * 0 to 4 are the numbers WifiManager uses for its WIFI_STATE_* values.
     */
    NONE(-1),
    TURNING_OFF(0),
    OFF(1),
    TURNING_ON(2),
    ON(3);

    WifiStatus(int status) {
        this.status = status;
    }

    private final int status;

    public int getStatus() {
        return status;
    }

    public static WifiStatus findStatus(int status) {
        switch (status) {
            case 0:
                return WifiStatus.TURNING_OFF;
            case 1:
                return WifiStatus.OFF;
            case 2:
                return WifiStatus.TURNING_ON;
            case 3:
                return WifiStatus.ON;
            // WIFI_STATE_UNKNOWN (4) and any other code map to NONE.
            default:
                return WifiStatus.NONE;
        }
    }
}

package com.torsatec.penblesdk;

import java.util.Locale;

    /**
     * This enum has no find method. Codes -6 and -5 equal the same-named constants in the BLE
     * enum.
     */
    public enum Constants$ConnectWifiFailed {

        TIME_OUT(-2, "Wifi连接超时"),
        CONNECT_FAIL(-1, "Wifi连接失败"),
        APP_KEY_NOT_MATCH(-6, "APPKey校验失败"),
        HANDSHAKE_FAIL(-5, "配对失败"),
        SERVER_PORT_USED(10, "服务端口被占用");

        private final int errCode;
        private final String errMsg;

        Constants$ConnectWifiFailed(int code, String msg) {
            this.errCode = code;
            this.errMsg = msg;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        @Override
        public String toString() {
            // %d uses the default locale, so digits can be non-ASCII on some devices.
            return String.format(Locale.getDefault(), "%s{errCode=%d, errMsg='%s'}", name(), errCode, errMsg);
        }
    }

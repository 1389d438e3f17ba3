package com.torsatec.penblesdk;

import java.util.Locale;

    /**
     * Codes are not contiguous: -8 to -1, then 1 to 4, then 0xFF. Code 0 is never used.
     */
    public enum Constants$ConnectBleFailed {

        //蓝牙连接异常 < 0
        SYNC_TIME_FAIL(-8, "同步时间失败"),
        SN_NOT_MATCH(-7, "设备SN校验失败"),
        APP_KEY_NOT_MATCH(-6, "APPKey校验失败"),
        HANDSHAKE_FAIL(-5, "配对失败"),
        HANDSHAKE_CMD_SEND_FAIL(-4, "配对相关指令发送失败"),
        UUID_IS_EMPTY(-3, "UUID为空"),
        TIME_OUT(-2, "蓝牙连接超时"),
        BLE_CONNECT_FAILED(-1, "蓝牙连接失败"),
        TOKEN_NOT_MARCH(0x01, "TOKEN不匹配"),
        RECORDING_NOW(0x02, "正在录音，Device无法确认"),
        USER_REFUSE(0x03, "用户手动拒绝"),
        SSN_FAILED(0x04, "SSN校验不通过"),
        /**
         * 0xFF is matched as the int 255, so a signed byte read as -1 resolves to
         * BLE_CONNECT_FAILED unless it is masked with 0xFF first.
         */
        MODE_NOT_MATCH(0xFF, "录音笔不在连接模式，非连接模式下拒绝握手请");

        private final int errCode;
        private final String errMsg;

        Constants$ConnectBleFailed(int code, String msg) {
            this.errCode = code;
            this.errMsg = msg;
        }

        /**
         * Unknown codes, including 0, fall back to BLE_CONNECT_FAILED (-1), so getErrCode() may
         * not echo the input.
         */
        public static Constants$ConnectBleFailed find(int code) {
            switch (code) {
                case -8:
                    return SYNC_TIME_FAIL;
                case -7:
                    return SN_NOT_MATCH;
                case -6:
                    return APP_KEY_NOT_MATCH;
                case -5:
                    return HANDSHAKE_FAIL;
                case -4:
                    return HANDSHAKE_CMD_SEND_FAIL;
                case -3:
                    return UUID_IS_EMPTY;
                case -2:
                    return TIME_OUT;
                case -1:
                    return BLE_CONNECT_FAILED;
                case 0x01:
                    return TOKEN_NOT_MARCH;
                case 0x02:
                    return RECORDING_NOW;
                case 0x03:
                    return USER_REFUSE;
                case 0x04:
                    return SSN_FAILED;
                case 0xFF:
                    return MODE_NOT_MATCH;
                default:
                    return BLE_CONNECT_FAILED;
            }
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

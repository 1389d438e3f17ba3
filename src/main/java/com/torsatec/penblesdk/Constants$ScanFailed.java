package com.torsatec.penblesdk;

import java.util.Locale;

    /**
     * Codes 1 to 4 have the same values as Android's ScanCallback SCAN_FAILED_* constants, so an
     * onScanFailed errorCode can be passed to find directly.
     */
    public enum Constants$ScanFailed {

        SCAN_FAILED_ALREADY_STARTED(0x01, "未能启动扫描作为BLE扫描与相同的设置已经开始了应用程序"),
        SCAN_FAILED_APPLICATION_REGISTRATION_FAILED(0x02, "未能启动扫描，因为无法注册应用程序"),
        SCAN_FAILED_INTERNAL_ERROR(0x03, "由于内部错误而无法开始扫描"),
        SCAN_FAILED_FEATURE_UNSUPPORTED(0x04, "由于不支持此功能，未能启动电源优化扫描");


        private final int errCode;
        private final String errMsg;

        Constants$ScanFailed(int code, String msg) {
            this.errCode = code;
            this.errMsg = msg;
        }

        /**
         * Any other code, including Android's values above 4, maps to SCAN_FAILED_INTERNAL_ERROR,
         * so getErrCode() may differ from the input.
         */
        public static Constants$ScanFailed find(int code) {

            switch (code) {
                case 0x01:
                    return SCAN_FAILED_ALREADY_STARTED;
                case 0x02:
                    return SCAN_FAILED_APPLICATION_REGISTRATION_FAILED;
                case 0x03:
                    return SCAN_FAILED_INTERNAL_ERROR;
                case 0x04:
                    return SCAN_FAILED_FEATURE_UNSUPPORTED;
                default:
                    return SCAN_FAILED_INTERNAL_ERROR;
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
            return String.format(Locale.getDefault(), "%s{errCode=%d, errMsg='%s'}", name(), errCode, errMsg);
        }
    }

package com.torsatec.penblesdk;

import java.util.Locale;

/**
 * The SDK's constants: one class holding its nested enums.
 */
public class Constants {

    /**
     * Codes are not contiguous: -8 to -1, then 1 to 4, then 0xFF. Code 0 is never used.
     */
    public enum ConnectBleFailed {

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

        ConnectBleFailed(int code, String msg) {
            this.errCode = code;
            this.errMsg = msg;
        }

        /**
         * Unknown codes, including 0, fall back to BLE_CONNECT_FAILED (-1), so getErrCode() may
         * not echo the input.
         */
        public static ConnectBleFailed find(int code) {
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

    /**
     * Codes 1 to 4 have the same values as Android's ScanCallback SCAN_FAILED_* constants, so an
     * onScanFailed errorCode can be passed to find directly.
     */
    public enum ScanFailed {

        SCAN_FAILED_ALREADY_STARTED(0x01, "未能启动扫描作为BLE扫描与相同的设置已经开始了应用程序"),
        SCAN_FAILED_APPLICATION_REGISTRATION_FAILED(0x02, "未能启动扫描，因为无法注册应用程序"),
        SCAN_FAILED_INTERNAL_ERROR(0x03, "由于内部错误而无法开始扫描"),
        SCAN_FAILED_FEATURE_UNSUPPORTED(0x04, "由于不支持此功能，未能启动电源优化扫描");


        private final int errCode;
        private final String errMsg;

        ScanFailed(int code, String msg) {
            this.errCode = code;
            this.errMsg = msg;
        }

        /**
         * Any other code, including Android's values above 4, maps to SCAN_FAILED_INTERNAL_ERROR,
         * so getErrCode() may differ from the input.
         */
        public static ScanFailed find(int code) {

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

    /**
     * This enum has no find method. Codes -6 and -5 equal the same-named constants in the BLE
     * enum.
     */
    public enum ConnectWifiFailed {

        TIME_OUT(-2, "Wifi连接超时"),
        CONNECT_FAIL(-1, "Wifi连接失败"),
        APP_KEY_NOT_MATCH(-6, "APPKey校验失败"),
        HANDSHAKE_FAIL(-5, "配对失败"),
        SERVER_PORT_USED(10, "服务端口被占用");

        private final int errCode;
        private final String errMsg;

        ConnectWifiFailed(int code, String msg) {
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

    /**
     * Declaration order differs from code order (0x0e, 0x0b and 0x10 sit out of place), so
     * ordinal() and values() order do not match errCode.
     */
    public enum OtaPushError {

        OTA_PUSH_ERROR_RESTART(0x01, "重复提交"),
        OTA_PUSH_ERROR_SEND_BLE_FAIL(0x02, "蓝牙发送失败"),
        /**
         * Codes must stay unique. Every new constant also needs a case in find, or it resolves to
         * the fallback.
         */
        OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL(0x0e, "蓝牙指令发送失败"),
        OTA_PUSH_ERROR_FILE_NOT_EXISTS(0x03, "文件不存在"),
        OTA_PUSH_ERROR_FILE_ERROR(0x04, "文件错误"),
        OTA_PUSH_ERROR_USER_INTERRUPT(0x05, "手动中断"),
        OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL(0x06, "升级失败"),
        OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH(0x07, "版本信息不匹配"),
        OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL(0x08, "FLASH写失败"),
        OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE(0x0b, "升级包过大"),
        OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT(0x09, "尝试次数过多"),
        OTA_PUSH_ERROR_DEVICE_U_DISK_MODE(0x0a, "U盘模式"),
        OTA_PUSH_ERROR_BT_DISCONNECT(0x0c, "蓝牙断开"),
        OTA_PUSH_ERROR_DEVICE_RECORDING(0x0d, "设备正在录音"),
        OTA_PUSH_ERROR_DEVICE_SPACE_LOW(0x0f, "设备剩余空间不足"),
        OTA_PUSH_ERROR_WORKING_NOW(0x11, "正在工作中"),
        /**
         * Codes 0x12 to 0x14 are grouped for G101 and continue the sequence after 0x11.
         */
        OTA_PUSH_ERROR_G101_NO_CHARGING(0x12, "G101眼镜 仅在充电模式允许升级"),
        OTA_PUSH_ERROR_G101_POWER_LOW(0x13, "G101眼镜 电量不足"),
        OTA_PUSH_ERROR_G101_MODE_TRANS(0x14, "G101眼镜 收到升级协议并准备调整到OTA_MODE"),
        OTA_PUSH_ERROR_DEVICE_MODE_NOT_MATCH(0x10, "模式错误");

        private final int errCode;
        private final String errMsg;

        OtaPushError(int code, String msg) {
            this.errCode = code;
            this.errMsg = msg;
        }

        /**
         * Codes 0x01-0x14 map one to one. Anything else, including 0 and negatives, returns
         * OTA_PUSH_ERROR_SEND_BLE_FAIL (0x02), so getErrCode() may differ from the input.
         */
        public static OtaPushError find(int errCode) {
            switch (errCode) {
                case 0x01:
                    return OTA_PUSH_ERROR_RESTART;
                case 0x02:
                    return OTA_PUSH_ERROR_SEND_BLE_FAIL;
                case 0x03:
                    return OTA_PUSH_ERROR_FILE_NOT_EXISTS;
                case 0x04:
                    return OTA_PUSH_ERROR_FILE_ERROR;
                case 0x05:
                    return OTA_PUSH_ERROR_USER_INTERRUPT;
                case 0x06:
                    return OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL;
                case 0x07:
                    return OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH;
                case 0x08:
                    return OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL;
                case 0x09:
                    return OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT;
                case 0x0a:
                    return OTA_PUSH_ERROR_DEVICE_U_DISK_MODE;
                case 0x0b:
                    return OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE;
                case 0x0c:
                    return OTA_PUSH_ERROR_BT_DISCONNECT;
                case 0x0d:
                    return OTA_PUSH_ERROR_DEVICE_RECORDING;
                case 0x0e:
                    return OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL;
                case 0x0f:
                    return OTA_PUSH_ERROR_DEVICE_SPACE_LOW;
                case 0x10:
                    return OTA_PUSH_ERROR_DEVICE_MODE_NOT_MATCH;
                case 0x11:
                    return OTA_PUSH_ERROR_WORKING_NOW;
                case 0x12:
                    return OTA_PUSH_ERROR_G101_NO_CHARGING;
                case 0x13:
                    return OTA_PUSH_ERROR_G101_POWER_LOW;
                case 0x14:
                    return OTA_PUSH_ERROR_G101_MODE_TRANS;
            }
            // This is reached only when no case matched. It works the same as a default branch.
            return OTA_PUSH_ERROR_SEND_BLE_FAIL;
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

        /**
         * Codes run from 0 to 6 with no gaps and follow declaration order, so ordinal() equals
         * statusCode.
         */
        public enum OtaUpgradeStatus {

            SUCCESS(0, "成功"),
            REPLACED_BY_NEW_OTA(1, "旧OTA被新OTA替换"),
            /**
             * The one-minute limit appears only in the message text; nothing here enforces it.
             */
            TRANSFER_TIMEOUT(2, "传输时间超时（1分钟）"),
            FILE_SIZE_MISMATCH(3, "文件大小不匹配"),
            CRC_CHECK_FAILED(4, "CRC校验失败"),
            MAX_RETRY_REACHED(5, "达到最大重试次数"),
            FLUSH_CACHE_FAILED(6, "Flush缓存失败");

            private final int statusCode;
            private final String statusMsg;

            OtaUpgradeStatus(int code, String msg) {
                this.statusCode = code;
                this.statusMsg = msg;
            }

            /**
             * Codes outside 0-6, including negatives, map to SUCCESS, the same result as code 0.
             */
            public static OtaUpgradeStatus find(int statusCode) {
                switch (statusCode) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return REPLACED_BY_NEW_OTA;
                    case 2:
                        return TRANSFER_TIMEOUT;
                    case 3:
                        return FILE_SIZE_MISMATCH;
                    case 4:
                        return CRC_CHECK_FAILED;
                    case 5:
                        return MAX_RETRY_REACHED;
                    case 6:
                        return FLUSH_CACHE_FAILED;
                }
                return SUCCESS;
            }

            public int getStatusCode() {
                return statusCode;
            }

            public String getStatusMsg() {
                return statusMsg;
            }

            @Override
            public String toString() {
                return String.format(Locale.getDefault(), "%s{statusCode=%d, statusMsg='%s'}", name(), statusCode, statusMsg);
            }
        }

    /**
     * Codes 0 to 5 follow declaration order, so ordinal() equals type here.
     */
    public enum AutoPowerOffType {
        OFF(0),
        SHUT_DOWN(1),
        MIN_15(2),
        MIN_30(3),
        HOUR_1(4),
        HOUR_5(5);
        private final int type;

        AutoPowerOffType(int type) {
            this.type = type;
        }

        /**
         * Any code outside 0-4, including negatives and unknown values, maps to HOUR_5 instead of
         * failing.
         */
        public static AutoPowerOffType find(int type) {
            switch (type) {
                case 0:
                    return OFF;
                case 1:
                    return SHUT_DOWN;
                case 2:
                    return MIN_15;
                case 3:
                    return MIN_30;
                case 4:
                    return HOUR_1;
                default:
                    return HOUR_5;
            }
        }

        public int getType() {
            return type;
        }
    }

    public enum CommonSwitch {
        OFF(0),
        ON(1);
        private final int type;

        CommonSwitch(int type) {
            this.type = type;
        }

        /**
         * Only 1 means ON; 0 and every other value, negatives included, map to OFF.
         */
        public static CommonSwitch find(int type) {
            switch (type) {
                case 1:
                    return ON;
                default:
                    return OFF;
            }
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The pen's recording scene (setting 16, the scene byte of a record start). The app takes 1
     * when none is set; CALL is the phone-call scene. The values are this project's own choice.
     */
    public enum RecScene {
        NORMAL(1),
        CALL(2);
        private final int type;

        RecScene(int type) {
            this.type = type;
        }

        public static RecScene find(int type) {
            return type == CALL.type ? CALL : NORMAL;
        }

        public int getType() {
            return type;
        }
    }

    /** Keeping the raw (unprocessed) recording besides the file (setting 24): off or on. */
    public enum SaveRAWFile {
        OFF(0),
        ON(1);
        private final int type;

        SaveRAWFile(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** The gain of the pen's vibration pickup (setting 19); the values are this project's own choice. */
    public enum VPUGain {
        LOW(0),
        MEDIUM(1),
        HIGH(2);
        private final int type;

        VPUGain(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class CommonSettings {
        /**
         * Codes start at 1, and there is no find method to map them back.
         */
        public enum ActionType {
            READ(1),
            SETTING(2);
            private final int code;

            ActionType(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }

        /**
         * Codes are not contiguous: 5-14 and 28-29 are unused, so ordinal() never equals code.
         */
        public enum SettingType {

            BACK_LIGHT_TIME(1),
            BACK_LIGHT_BRIGHTNESS(2),
            LANGUAGE(3),
            AUTO_DELETE_RECORD_FILE(4),
            ENABLE_VAD(15),
            REC_SCENE(16),
            REC_MODE(17),
            VAD_SENSITIVITY(18),
            VPU_GAIN(19),
            /**
             * BATTERY_MODE uses 32 but is declared before 20; keep codes unique when inserting new
             * entries.
             */
            BATTERY_MODE(32),
            MIC_GAIN(20),
            WIFI_CHANNEL(21),
            SWITCH_HANDLER_ID(22),
            AUTO_POWER_OFF(23),
            SAVE_RAW_FILE(24),
            AUTO_RECORD(25),
            AUTO_SYNC(26),
            FIND_MY(27),
            VPU_CLK(30),
            AUTO_STOP_RECORD(31);
            private final int code;
            SettingType(int code) {
                this.code = code;
            }
            /**
             * Only the declared codes resolve. Any unknown value returns null, so callers must
             * check for null.
             */
            public static SettingType find(int type) {
                switch (type) {
                    case 1:
                        return BACK_LIGHT_TIME;
                    case 2:
                        return BACK_LIGHT_BRIGHTNESS;
                    case 3:
                        return LANGUAGE;
                    case 4:
                        return AUTO_DELETE_RECORD_FILE;
                    case 15:
                        return ENABLE_VAD;
                    case 16:
                        return REC_SCENE;
                    case 17:
                        return REC_MODE;
                    case 18:
                        return VAD_SENSITIVITY;
                    case 19:
                        return VPU_GAIN;
                    case 20:
                        return MIC_GAIN;
                    case 21:
                        return WIFI_CHANNEL;
                    case 22:
                        return SWITCH_HANDLER_ID;
                    case 23:
                        return AUTO_POWER_OFF;
                    case 24:
                        return SAVE_RAW_FILE;
                    case 25:
                        return AUTO_RECORD;
                    case 26:
                        return AUTO_SYNC;
                    case 27:
                        return FIND_MY;
                    case 30:
                        return VPU_CLK;
                    case 31:
                        return AUTO_STOP_RECORD;
                    case 32:
                        return BATTERY_MODE;
                    default:
                        return null;
                }
            }
            public int getCode() {
                return code;
            }
        }

    }
}

package com.torsatec.penblesdk;

import java.util.Locale;

    /**
     * Declaration order differs from code order (0x0e, 0x0b and 0x10 sit out of place), so
     * ordinal() and values() order do not match errCode.
     */
    public enum Constants$OtaPushError {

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

        Constants$OtaPushError(int code, String msg) {
            this.errCode = code;
            this.errMsg = msg;
        }

        /**
         * Codes 0x01-0x14 map one to one. Anything else, including 0 and negatives, returns
         * OTA_PUSH_ERROR_SEND_BLE_FAIL (0x02), so getErrCode() may differ from the input.
         */
        public static Constants$OtaPushError find(int errCode) {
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

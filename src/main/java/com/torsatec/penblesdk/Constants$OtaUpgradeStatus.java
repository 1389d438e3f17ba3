package com.torsatec.penblesdk;

import java.util.Locale;

        /**
         * Codes run from 0 to 6 with no gaps and follow declaration order, so ordinal() equals
         * statusCode.
         */
        public enum Constants$OtaUpgradeStatus {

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

            Constants$OtaUpgradeStatus(int code, String msg) {
                this.statusCode = code;
                this.statusMsg = msg;
            }

            /**
             * Codes outside 0-6, including negatives, map to SUCCESS, the same result as code 0.
             */
            public static Constants$OtaUpgradeStatus find(int statusCode) {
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

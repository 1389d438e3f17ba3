package com.torsatec.penblesdk;

        /**
         * Codes are not contiguous: 5-14 and 28-29 are unused, so ordinal() never equals code.
         */
        public enum Constants$CommonSettings$SettingType {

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
            Constants$CommonSettings$SettingType(int code) {
                this.code = code;
            }
            /**
             * Only the listed codes resolve. Codes 22, 25, 26, 27, 30, 31 and 32 return null like
             * any unknown value, so callers must check for null.
             */
            public static Constants$CommonSettings$SettingType find(int type) {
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
                    case 23:
                        return AUTO_POWER_OFF;
                    case 24:
                        return SAVE_RAW_FILE;
                    default:
                        return null;
                }
            }
            public int getCode() {
                return code;
            }
        }

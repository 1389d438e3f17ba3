package com.torsatec.penblesdk;

        /**
         * Codes start at 1, and there is no find method to map them back.
         */
        public enum Constants$CommonSettings$ActionType {
            READ(1),
            SETTING(2);
            private final int code;

            Constants$CommonSettings$ActionType(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }

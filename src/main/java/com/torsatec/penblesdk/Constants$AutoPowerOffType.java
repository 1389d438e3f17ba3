package com.torsatec.penblesdk;

    /**
     * Codes 0 to 5 follow declaration order, so ordinal() equals type here.
     */
    public enum Constants$AutoPowerOffType {
        OFF(0),
        SHUT_DOWN(1),
        MIN_15(2),
        MIN_30(3),
        HOUR_1(4),
        HOUR_5(5);
        private final int type;

        Constants$AutoPowerOffType(int type) {
            this.type = type;
        }

        /**
         * Any code outside 0-4, including negatives and unknown values, maps to HOUR_5 instead of
         * failing.
         */
        public static Constants$AutoPowerOffType find(int type) {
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

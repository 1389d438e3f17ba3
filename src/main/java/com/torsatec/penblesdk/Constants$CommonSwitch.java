package com.torsatec.penblesdk;

    public enum Constants$CommonSwitch {
        OFF(0),
        ON(1);
        private final int type;

        Constants$CommonSwitch(int type) {
            this.type = type;
        }

        /**
         * Only 1 means ON; 0 and every other value, negatives included, map to OFF.
         */
        public static Constants$CommonSwitch find(int type) {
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

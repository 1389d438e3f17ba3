/*
 * Holds 15 public static int ids, dimen01 to dimen15, whose values rise in name order.
 */
package app.resources2;

public abstract class DimenIds {

    /**
     * These are not final, so they cannot serve as switch case labels and may be changed at run
     * time.
     */
    public static int dimen01 = 0x7f13023c;
    public static int dimen02 = 0x7f13023e;
    public static int dimen03 = 0x7f130337;
    public static int dimen04 = 0x7f130338;
    public static int dimen05 = 0x7f130339;
    public static int dimen06 = 0x7f13033a;
    public static int dimen07 = 0x7f13033b;
    public static int dimen08 = 0x7f13033c;
    public static int dimen09 = 0x7f13033e;
    public static int dimen10 = 0x7f13033f;
    public static int dimen11 = 0x7f130340;
    public static int dimen12 = 0x7f130341;
    public static int dimen13 = 0x7f130342;
    public static int dimen14 = 0x7f130343;
    public static int dimen15 = 0x7f130345;
}

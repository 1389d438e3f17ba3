/*
 * Holds 27 public static int ids, drawable01 to drawable27.
 */
package app.resources2;

public abstract class DrawableIds {

    /**
     * drawable01 holds the highest value of the set, 0x7f0c011e, one above drawable27, while the
     * rest rise from drawable02 onward; name order is not value order here.
     */
    public static int drawable01 = 0x7f0c011e;
    /**
     * None of these fields is final, so they cannot be switch case labels and any class may
     * reassign them.
     */
    public static int drawable02 = 0x7f0c0101;
    public static int drawable03 = 0x7f0c0102;
    public static int drawable04 = 0x7f0c0103;
    public static int drawable05 = 0x7f0c0104;
    public static int drawable06 = 0x7f0c0105;
    public static int drawable07 = 0x7f0c0106;
    public static int drawable08 = 0x7f0c0107;
    public static int drawable09 = 0x7f0c0108;
    public static int drawable10 = 0x7f0c0109;
    public static int drawable11 = 0x7f0c010a;
    public static int drawable12 = 0x7f0c010b;
    public static int drawable13 = 0x7f0c010d;
    public static int drawable14 = 0x7f0c010e;
    public static int drawable15 = 0x7f0c010f;
    public static int drawable16 = 0x7f0c0110;
    public static int drawable17 = 0x7f0c0111;
    public static int drawable18 = 0x7f0c0112;
    public static int drawable19 = 0x7f0c0115;
    public static int drawable20 = 0x7f0c0116;
    public static int drawable21 = 0x7f0c0117;
    public static int drawable22 = 0x7f0c0118;
    public static int drawable23 = 0x7f0c0119;
    public static int drawable24 = 0x7f0c011a;
    public static int drawable25 = 0x7f0c011b;
    public static int drawable26 = 0x7f0c011c;
    public static int drawable27 = 0x7f0c011d;
}

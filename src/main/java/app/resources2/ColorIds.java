/*
 * Holds 22 public static int ids, color01 to color22, whose values rise in name order.
 */
package app.resources2;

public abstract class ColorIds {

    /**
     * Not final, so each id is read at run time, cannot be a switch case label and may be
     * reassigned by any class; the abstract class is reached statically, e.g. ColorIds.color01.
     */
    public static int color01 = 0x7f120230;
    public static int color02 = 0x7f120232;
    public static int color03 = 0x7f120235;
    public static int color04 = 0x7f120236;
    public static int color05 = 0x7f120237;
    public static int color06 = 0x7f120239;
    public static int color07 = 0x7f12023a;
    public static int color08 = 0x7f120248;
    public static int color09 = 0x7f120249;
    public static int color10 = 0x7f12024a;
    public static int color11 = 0x7f12024b;
    public static int color12 = 0x7f12024c;
    public static int color13 = 0x7f12024d;
    public static int color14 = 0x7f12024e;
    public static int color15 = 0x7f12024f;
    public static int color16 = 0x7f120250;
    public static int color17 = 0x7f120253;
    public static int color18 = 0x7f120254;
    public static int color19 = 0x7f120257;
    public static int color20 = 0x7f120259;
    public static int color21 = 0x7f12025b;
    public static int color22 = 0x7f12025c;
}

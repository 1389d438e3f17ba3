/*
 * Holds 20 public static int ids, layout01 to layout20, whose values rise in name order.
 */
package app.resources2;

public abstract class LayoutIds {

    /**
     * The fields are not final, so they are no compile-time constants: switch case labels cannot
     * use them, and any class may overwrite one at run time.
     */
    public static int layout01 = 0x7f08018e;
    public static int layout02 = 0x7f08018f;
    public static int layout03 = 0x7f080190;
    public static int layout04 = 0x7f080192;
    public static int layout05 = 0x7f080193;
    public static int layout06 = 0x7f080196;
    public static int layout07 = 0x7f08019c;
    public static int layout08 = 0x7f08019d;
    public static int layout09 = 0x7f0801a4;
    public static int layout10 = 0x7f0801a5;
    public static int layout11 = 0x7f0801a6;
    public static int layout12 = 0x7f0801a7;
    public static int layout13 = 0x7f0801aa;
    public static int layout14 = 0x7f0801b0;
    public static int layout15 = 0x7f0801b1;
    public static int layout16 = 0x7f0801b2;
    public static int layout17 = 0x7f0801b3;
    public static int layout18 = 0x7f0801b4;
    public static int layout19 = 0x7f0801b7;
    public static int layout20 = 0x7f0801b8;
}

/*
 * Holds 10 public static int ids, item01 to item10, whose values rise in name order.
 */
package app.resources2;

public abstract class ItemIds {

    /**
     * Not final, so these cannot be switch case labels.
     */
    public static int item01 = 0x7f060041;
    public static int item02 = 0x7f060042;
    public static int item03 = 0x7f060044;
    public static int item04 = 0x7f06004a;
    public static int item05 = 0x7f0603ac;
    public static int item06 = 0x7f0603b4;
    public static int item07 = 0x7f0603b5;
    public static int item08 = 0x7f0603b8;
    public static int item09 = 0x7f0603bc;
    public static int item10 = 0x7f0603bd;
}

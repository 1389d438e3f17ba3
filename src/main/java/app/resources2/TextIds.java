/*
 * Holds 24 public static int ids, text01 to text24, whose values rise in name order.
 */
package app.resources2;

public abstract class TextIds {

    /**
     * The fields are not final, so they are not compile-time constants: they cannot be switch case
     * labels or annotation values, and any class may reassign them at run time.
     */
    public static int text01 = 0x7f0703dd;
    public static int text02 = 0x7f0703de;
    public static int text03 = 0x7f0703df;
    public static int text04 = 0x7f0703e1;
    public static int text05 = 0x7f0703e2;
    public static int text06 = 0x7f0703e3;
    public static int text07 = 0x7f0703e4;
    public static int text08 = 0x7f0703ea;
    public static int text09 = 0x7f0703eb;
    public static int text10 = 0x7f0703ed;
    public static int text11 = 0x7f0703f7;
    public static int text12 = 0x7f0703fd;
    public static int text13 = 0x7f0703fe;
    public static int text14 = 0x7f070400;
    public static int text15 = 0x7f070409;
    public static int text16 = 0x7f07040b;
    public static int text17 = 0x7f07040d;
    public static int text18 = 0x7f07040e;
    public static int text19 = 0x7f070416;
    public static int text20 = 0x7f070419;
    public static int text21 = 0x7f07041a;
    public static int text22 = 0x7f07041c;
    public static int text23 = 0x7f070421;
    public static int text24 = 0x7f070426;
}

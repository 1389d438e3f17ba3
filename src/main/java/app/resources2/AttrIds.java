/*
 * Holds 23 public static int ids, attr01 to attr23, whose values rise in name order.
 */
package app.resources2;

public abstract class AttrIds {

    /**
     * The fields are not final, so they are not compile-time constants: they cannot serve as
     * switch case labels, and any class may reassign them at run time.
     */
    public static int attr01 = 0x7f04000e;
    public static int attr02 = 0x7f040089;
    public static int attr03 = 0x7f04008d;
    public static int attr04 = 0x7f04010c;
    public static int attr05 = 0x7f040113;
    public static int attr06 = 0x7f040115;
    public static int attr07 = 0x7f040123;
    public static int attr08 = 0x7f04012d;
    public static int attr09 = 0x7f04014d;
    public static int attr10 = 0x7f04014e;
    public static int attr11 = 0x7f04014f;
    public static int attr12 = 0x7f040151;
    public static int attr13 = 0x7f040152;
    public static int attr14 = 0x7f040274;
    public static int attr15 = 0x7f0402a9;
    public static int attr16 = 0x7f040396;
    public static int attr17 = 0x7f040398;
    public static int attr18 = 0x7f040399;
    public static int attr19 = 0x7f04039b;
    public static int attr20 = 0x7f04039c;
    public static int attr21 = 0x7f04039f;
    public static int attr22 = 0x7f0403a1;
    public static int attr23 = 0x7f0403a3;
}

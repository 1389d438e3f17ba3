/*
 * Holds a single public static, non-final int id, misc01.
 */
package app.resources2;

public abstract class MiscIds {

    public static int misc01 = 0x7f0a0053;
}

/*
 * Holds 68 public static int ids, view01 to view68, all non-final, so none can be a switch case
 * label and any class may reassign one at run time.
 */
package app.resources2;

public abstract class ViewIds {

    /**
     * view01 to view26 rise from 0x7f09037d to 0x7f09039d, and view01 sits one above view68's
     * 0x7f09037c, so the numerically first value of the set's upper run is named last.
     */
    public static int view01 = 0x7f09037d;
    public static int view02 = 0x7f090380;
    public static int view03 = 0x7f090381;
    public static int view04 = 0x7f090382;
    public static int view05 = 0x7f090383;
    public static int view06 = 0x7f090384;
    public static int view07 = 0x7f090385;
    public static int view08 = 0x7f090386;
    public static int view09 = 0x7f090387;
    public static int view10 = 0x7f090389;
    public static int view11 = 0x7f09038a;
    public static int view12 = 0x7f09038b;
    public static int view13 = 0x7f09038d;
    public static int view14 = 0x7f09038e;
    public static int view15 = 0x7f09038f;
    public static int view16 = 0x7f090390;
    public static int view17 = 0x7f090391;
    public static int view18 = 0x7f090392;
    public static int view19 = 0x7f090393;
    public static int view20 = 0x7f090394;
    public static int view21 = 0x7f090395;
    public static int view22 = 0x7f090396;
    public static int view23 = 0x7f090397;
    public static int view24 = 0x7f090398;
    public static int view25 = 0x7f09039c;
    public static int view26 = 0x7f09039d;
    /**
     * From here to view58 the names alternate: even names continue the upper run from 0x7f09039e
     * to 0x7f0903af, while odd names take lower values from 0x7f09018d up to 0x7f090372, so
     * adjacent names are not adjacent values.
     */
    public static int view27 = 0x7f09018d;
    public static int view28 = 0x7f09039e;
    public static int view29 = 0x7f09018e;
    public static int view30 = 0x7f09039f;
    public static int view31 = 0x7f0902c6;
    public static int view32 = 0x7f0903a0;
    public static int view33 = 0x7f09034d;
    public static int view34 = 0x7f0903a1;
    public static int view35 = 0x7f09035a;
    public static int view36 = 0x7f0903a2;
    public static int view37 = 0x7f09035b;
    public static int view38 = 0x7f0903a3;
    public static int view39 = 0x7f090369;
    public static int view40 = 0x7f0903a6;
    public static int view41 = 0x7f09036a;
    public static int view42 = 0x7f0903a7;
    public static int view43 = 0x7f09036b;
    public static int view44 = 0x7f0903a8;
    public static int view45 = 0x7f09036c;
    public static int view46 = 0x7f0903a9;
    public static int view47 = 0x7f09036d;
    public static int view48 = 0x7f0903aa;
    public static int view49 = 0x7f09036e;
    public static int view50 = 0x7f0903ab;
    public static int view51 = 0x7f09036f;
    public static int view52 = 0x7f0903ac;
    public static int view53 = 0x7f090370;
    public static int view54 = 0x7f0903ad;
    public static int view55 = 0x7f090371;
    public static int view56 = 0x7f0903ae;
    public static int view57 = 0x7f090372;
    public static int view58 = 0x7f0903af;
    /**
     * view59 to view68 rise one by one from 0x7f090373 to 0x7f09037c, picking up right after
     * view57's 0x7f090372.
     */
    public static int view59 = 0x7f090373;
    public static int view60 = 0x7f090374;
    public static int view61 = 0x7f090375;
    public static int view62 = 0x7f090376;
    public static int view63 = 0x7f090377;
    public static int view64 = 0x7f090378;
    public static int view65 = 0x7f090379;
    public static int view66 = 0x7f09037a;
    public static int view67 = 0x7f09037b;
    public static int view68 = 0x7f09037c;
}

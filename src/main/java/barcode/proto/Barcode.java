/*
 * Holds one decoded barcode record as a g2_2 message: a format message, raw and display strings,
 * four repeated lists (corners, points, lines, labels) and a source id, all read through getters.
 * One default instance is built in the static block and passed to g2_2.z. F hands out that
 * default, fresh instances, a RegionBuilder, or a schema array that names t0_2, Detail and m0_2 as
 * classes. The class declares no setters of its own.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.o2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.t0_2;

import java.util.List;

public final class Barcode extends g2_2 implements n3_2 {
  private static final Barcode DEFAULT_INSTANCE;
  private int bitField0;
  private o2_2 corners;
  private com.google.android.gms.internal.mlkit_vision_barcode_bundled.o0_2 format;
  private o2_2 labels;
  private o2_2 lines;
  /**
   * Starts at 2, which differs from the 0 and 1 that F's default branch stores, so a new message
   * reports 2 until that branch runs.
   */
  private byte memoizedIsInitialized = 2;
  private o2_2 points;
  private String rawValue;
  private String displayValue;
  private String sourceId;

  static {
    Barcode b = new Barcode();
    DEFAULT_INSTANCE = b;
    g2_2.z(Barcode.class, b);
  }

  /**
   * The strings start empty rather than null, so the string getters return non-null text on a
   * fresh instance; each list field gets its own g2_2.t() result.
   */
  public Barcode() {
    this.rawValue = "";
    this.displayValue = "";
    this.corners = g2_2.t();
    this.points = g2_2.t();
    this.lines = g2_2.t();
    this.labels = g2_2.t();
    this.sourceId = "";
  }

  public static Barcode getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Returns the same object as getDefaultInstance.
   */
  public static Barcode getDefaultInstance2() {
    return DEFAULT_INSTANCE;
  }

  // Protobuf runtime hook: initialization state, schema, new instances and builders.
  @Override // g2_2
  public final Object F(int method, Object arg0, Object arg1) {
    // Dispatches on method - 1: method 1 yields the memo byte, 3 the schema, 4 a new Barcode, 5 a
    // RegionBuilder, 6 the default instance; method 2 or any other value falls to default.
    switch (method - 1) {
      case 0:
        return memoizedIsInitialized;
      case 2:
        return g2_2.w(
            DEFAULT_INSTANCE,
            "",
            new Object[] {
              "",
              "",
              "",
              "",
              "",
              t0_2.class,
              "",
              Detail.class,
              "",
              "",
              com.google.android.gms.internal.mlkit_vision_barcode_bundled.m0_2.class,
              ""
            });
      case 3:
        return new Barcode();
      case 4:
        return new RegionBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        // A null arg0 stores 0 and a non-null arg0 stores 1, replacing the initial 2; the branch
        // then returns null.
        memoizedIsInitialized = (arg0 == null) ? (byte)0 : (byte)1;
        return null;
    }
  }

  /**
   * A null format field is replaced by whatever o0_2.H() returns, so callers never read the field
   * directly.
   */
  public final com.google.android.gms.internal.mlkit_vision_barcode_bundled.o0_2 getFormat() {
    com.google.android.gms.internal.mlkit_vision_barcode_bundled.o0_2 value = this.format;
    return value == null ? com.google.android.gms.internal.mlkit_vision_barcode_bundled.o0_2.H() : value;
  }

  public final String getRawValue() {
    return rawValue;
  }

  public final String getDisplayValue() {
    return displayValue;
  }

  /**
   * Each list getter returns the field object itself, typed as a raw List, with no copy made.
   */
  public final List getLabelsList() {
    return labels;
  }

  public final List getPointsList() {
    return points;
  }

  public final List getCornersList() {
    return corners;
  }

  public final List getLinesList() {
    return lines;
  }
}

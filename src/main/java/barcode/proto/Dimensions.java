/*
 * Message carrying two doubles, width and height, read through getters; both stay 0.0 on a new
 * instance because the constructor sets nothing. F exposes the memo byte, a three-entry schema,
 * fresh instances and a MatrixBuilder. getDefaultInstance and getDefaultInstance2 return the same
 * object.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;

public final class Dimensions extends g2_2 implements n3_2 {
  private static final Dimensions DEFAULT_INSTANCE;
  private int bitField0;
  private byte memoizedIsInitialized = 2;
  private double width;
  private double height;

  public final double getWidth() {
    return width;
  }

  public final double getHeight() {
    return height;
  }

  static {
    Dimensions dim = new Dimensions();
    DEFAULT_INSTANCE = dim;
    g2_2.z(Dimensions.class, dim);
  }

  public Dimensions() {
  }

  public static Dimensions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // Protobuf runtime hook: initialization state, schema, new instances and builders.
  @Override // g2_2
  public final Object F(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0: return memoizedIsInitialized;
      case 2: return g2_2.w(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
      case 3: return new Dimensions();
      case 4: return new MatrixBuilder(null);
      case 5: return DEFAULT_INSTANCE;
      default:
        // A null arg0 stores 0 and anything else stores 1, replacing the initial 2.
        memoizedIsInitialized = (arg0 == null) ? (byte)0 : (byte)1;
        return null;
    }
  }

  public static Dimensions getDefaultInstance2() {
    return DEFAULT_INSTANCE;
  }
}

/*
 * Message with text and language strings, both starting empty, read through getters. F tracks
 * initialization in memoizedIsInitialized, which starts at 2 and becomes 0 or 1 when the default
 * branch runs with a null or non-null arg0. Its builder case returns a BarcodeBuilder, which is
 * seeded from Label's default.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;

public final class Label extends g2_2 implements n3_2 {
  private static final Label DEFAULT_INSTANCE;
  private int bitField0;
  private byte memoizedIsInitialized = 2;
  private String language;
  private String text;

  static {
    Label label = new Label();
    DEFAULT_INSTANCE = label;
    g2_2.z(Label.class, label);
  }

  public Label() {
    this.text = "";
    this.language = "";
  }

  public static Label getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Returns the same object as getDefaultInstance.
   */
  public static Label getDefaultInstance2() {
    return DEFAULT_INSTANCE;
  }

  // Protobuf runtime hook: initialization state, schema, new instances and builders.
  @Override // g2_2
  public final Object F(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return memoizedIsInitialized;
      case 2:
        Object[] info = {"", "", ""};
        return g2_2.w(DEFAULT_INSTANCE, "", info);
      case 3:
        return new Label();
      case 4:
        // Label's builder type is BarcodeBuilder, whose constructor uses
        // Label.getDefaultInstance().
        return new BarcodeBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        memoizedIsInitialized = (arg0 == null) ? (byte)0 : (byte)1;
        return null;
    }
  }

  public final String getText() {
    return text;
  }

  public final String getLanguage() {
    return language;
  }
}

/*
 * Message with name, description and code strings plus an int kind, read through getters. Its F
 * reports initialization as a constant 1 and its default branch stores nothing, since there is no
 * memo field. The schema lists ModeVerifier.INSTANCE, and new builders are DetailBuilder
 * instances.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;

public final class Detail extends g2_2 implements n3_2 {
  private static final Detail DEFAULT_INSTANCE;
  private int bitField0;
  private String code;
  private String description;
  private int kind;
  private String name;

  static {
    Detail d = new Detail();
    DEFAULT_INSTANCE = d;
    g2_2.z(Detail.class, d);
  }

  public Detail() {
    this.name = "";
    this.description = "";
    this.code = "";
  }

  public static Detail getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Returns the same object as getDefaultInstance.
   */
  public static Detail getDefaultInstance2() {
    return DEFAULT_INSTANCE;
  }

  // Protobuf runtime hook: initialization state, schema, new instances and builders.
  @Override // g2_2
  public final Object F(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object[] info = {"", "", ModeVerifier.INSTANCE, "", "", ""};
        return g2_2.w(DEFAULT_INSTANCE, "", info);
      case 3:
        return new Detail();
      case 4:
        return new DetailBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }

  public final String getName() {
    return name;
  }

  public final String getCode() {
    return code;
  }

  public final String getDescription() {
    return description;
  }

  /**
   * Translates kind through Kind.forNumber and substitutes 1 for a 0 result: if
   * Kind.forNumber(kind) is 0 the getter returns 1, if it is 3 it returns 3.
   */
  public final int getKindValue() {
    int value = Kind.forNumber(kind);
    return value == 0 ? 1 : value;
  }
}

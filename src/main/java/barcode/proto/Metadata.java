/*
 * Message with note and title strings, a boolean flag and an int level, plus a memo byte used by
 * F. The schema lists CategoryVerifier.INSTANCE, which consults Level.forNumber just as
 * getLevelValue does. Builders come back as MetadataBuilder instances.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;

public final class Metadata extends g2_2 implements n3_2 {
  private static final Metadata DEFAULT_INSTANCE;
  private int bitField0;
  private boolean flag;
  private byte memoizedIsInitialized = 2;
  private String note;
  private String title;
  private int level;

  static {
    Metadata metadata = new Metadata();
    DEFAULT_INSTANCE = metadata;
    g2_2.z(Metadata.class, metadata);
  }

  /**
   * flag and level keep their Java defaults, false and 0.
   */
  public Metadata() {
    this.note = "";
    this.title = "";
  }

  public static Metadata getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Metadata getDefaultInstance2() {
    return DEFAULT_INSTANCE;
  }

  // Protobuf runtime hook: initialization state, schema, new instances and builders.
  @Override // g2_2
  public final Object F(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return memoizedIsInitialized;
      case 2:
        Object[] info = {"", "", "", CategoryVerifier.INSTANCE, "", ""};
        return g2_2.w(DEFAULT_INSTANCE, "", info);
      case 3:
        return new Metadata();
      case 4:
        return new MetadataBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        memoizedIsInitialized = (arg0 == null) ? (byte)0 : (byte)1;
        return null;
    }
  }

  public final String getNote() {
    return note;
  }

  public final String getTitle() {
    return title;
  }

  /**
   * Maps level through Level.forNumber and turns a 0 result into 1: a result of 0 returns 1, a
   * result of 2 returns 2. The raw field is never returned directly.
   */
  public final int getLevelValue() {
    int value = Level.forNumber(level);
    return value == 0 ? 1 : value;
  }
}

/*
 * Key and value message made of two strings, both empty at construction, read through getters. F
 * keeps memoizedIsInitialized at 2 until its default branch records 0 for a null arg0 or 1
 * otherwise. It returns TagBuilder instances seeded from the Tag default, and both static
 * accessors return the same DEFAULT_INSTANCE.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;

public final class Tag extends g2_2 implements n3_2 {
  private static final Tag DEFAULT_INSTANCE;
  private int bitField0;
  private byte memoizedIsInitialized = 2;
  private String key;
  private String value;

  static {
    Tag tag = new Tag();
    DEFAULT_INSTANCE = tag;
    g2_2.z(Tag.class, tag);
  }

  public Tag() {
    this.key = "";
    this.value = "";
  }

  public static Tag getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // Protobuf runtime hook: initialization state, schema, new instances and builders.
  @Override // g2_2
  public final Object F(int op, Object arg0, Object arg1) {
    // Op values 1, 3, 4, 5 and 6 reach named cases; op 2 or any other value goes to default.
    switch (op - 1) {
      case 0:
        return memoizedIsInitialized;
      case 2:
        return g2_2.w(DEFAULT_INSTANCE, "", new Object[] {"", "", ""});
      case 3:
        return new Tag();
      case 4:
        return new TagBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        memoizedIsInitialized = (arg0 == null) ? (byte) 0 : (byte) 1;
        return null;
    }
  }

  public final String getKey() {
    return key;
  }

  public final String getValue() {
    return value;
  }

  public static Tag getDefaultInstance2() {
    return DEFAULT_INSTANCE;
  }
}

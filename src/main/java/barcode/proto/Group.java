/*
 * Message with a name string and a repeated entries list; its schema names Category as a class. F
 * reports initialization as a constant 1 and builds GroupBuilder instances. The default instance
 * is created and passed to g2_2.z in a single expression.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.o2_2;

public final class Group extends g2_2 implements n3_2 {

  public Group() {
    entries = g2_2.t();
    name = "";
  }

  private String name;
  private o2_2 entries;
  private int bitField0;

  // Protobuf runtime hook: initialization state, schema, new instances and builders.
  @Override // g2_2
  public final Object F(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0: return (byte) 1;
      case 2: return g2_2.w(DEFAULT_INSTANCE, "", new Object[] {"", "", "", Category.class});
      case 3: return new Group();
      case 4: return new GroupBuilder(null);
      case 5: return DEFAULT_INSTANCE;
      default: return null;
    }
  }

  private static final Group DEFAULT_INSTANCE;
  static {
    // DEFAULT_INSTANCE is declared below F but set here during class initialization, before any
    // call to F can read it.
    g2_2.z(Group.class, DEFAULT_INSTANCE = new Group());
  }

  public static Group getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

}

/*
 * Message holding a repeated items list, a chunk count, a label string and a zzdb payload, with
 * parseFrom casting what g2_2.p returns for the shared default instance. The schema built in F
 * names Item as a class and includes FormatVerifier.INSTANCE, which admits only 0, 1 or 2. New
 * builders come back as ChunksBuilder instances, and the memo byte follows the same 2, then 0 or 1
 * pattern as Barcode.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.o2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.s1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdb;

import java.util.List;

public final class Chunks extends g2_2 implements n3_2 {
  private static final Chunks DEFAULT_INSTANCE;
  private int bitField0;
  private int chunkCount;
  private byte memoizedIsInitialized = 2;
  private o2_2 items;
  private String label;
  private zzdb payload;

  static {
    Chunks chunks = new Chunks();
    DEFAULT_INSTANCE = chunks;
    g2_2.z(Chunks.class, chunks);
  }

  public Chunks() {
    items = g2_2.t();
    label = "";
    // payload starts as zzdb.zzb instead of null, and label as empty text.
    payload = zzdb.zzb;
  }

  public static Chunks getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Passes the bytes and the s1_2 argument through unchanged, with DEFAULT_INSTANCE as the
   * prototype, and casts the result to Chunks.
   */
  public static Chunks parseFrom(byte[] data, s1_2 ext) {
    return (Chunks) g2_2.p(DEFAULT_INSTANCE, data, ext);
  }

  // Protobuf runtime hook: initialization state, schema, new instances and builders.
  @Override // g2_2
  public final Object F(int method, Object arg0, Object arg1) {
    // Op values 1, 3, 4, 5 and 6 reach the named cases; op 2 or anything else updates the memo
    // byte in default.
    switch (method - 1) {
      case 0:
        return memoizedIsInitialized;
      case 2:
        Object[] info = {"", "", Item.class, "", FormatVerifier.INSTANCE, "", ""};
        return g2_2.w(DEFAULT_INSTANCE, "", info);
      case 3:
        return new Chunks();
      case 4:
        return new ChunksBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        memoizedIsInitialized = (arg0 == null) ? (byte)0 : (byte)1;
        return null;
    }
  }

  public final List getItemsList() {
    return items;
  }
}

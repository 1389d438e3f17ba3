/*
 * k2_2 check accepting only the ints 0, 1 and 2, so 3 or -1 is rejected; Chunks' schema lists its
 * instance.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k2_2;

public final class FormatVerifier implements k2_2 {
  public static final k2_2 INSTANCE = new FormatVerifier();

  @Override
  public final boolean d(int value) {
    return value == 0 || value == 1 || value == 2;
  }
}

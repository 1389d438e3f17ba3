/*
 * k2_2 check accepting an int exactly when Kind.forNumber maps it to nonzero; Detail's schema
 * lists its instance.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k2_2;

public final class ModeVerifier implements k2_2 {
  public static final k2_2 INSTANCE = new ModeVerifier();

  @Override
  public final boolean d(int value) {
    return Kind.forNumber(value) != 0;
  }
}

/*
 * Builder type whose constructor ignores its ParentHandle and seeds the a2_2 base with Label's
 * default instance; Label.F returns it.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.a2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;

public final class BarcodeBuilder extends a2_2 implements n3_2 {
  public BarcodeBuilder(ParentHandle handle) {
    super(Label.getDefaultInstance());
  }
}

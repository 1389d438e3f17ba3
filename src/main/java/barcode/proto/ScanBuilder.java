/*
 * Builder over Item's default instance. addItem calls q() and then passes the index and the Point2
 * to Item.setItem on the held message, returning this.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.a2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;

public final class ScanBuilder extends a2_2 implements n3_2 {
  public ScanBuilder(ParentHandle handle) {
    super(Item.getDefaultInstance());
  }

  public final ScanBuilder addItem(int index, Point2 value) {
    q();
    Item.setItem((Item) this.b, index, value);
    return this;
  }

}

/*
 * Builder over Point2's default instance. Its setX and setY each call q() first and then write
 * through Point2's static setters on the message in b, returning this for chaining.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.a2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;

public final class PointBuilder extends a2_2 implements n3_2 {
  public PointBuilder(ParentHandle handle) {
    super(Point2.getDefaultInstance());
  }

  public final PointBuilder setX(int value) {
    q();
    Point2.setX((Point2) this.b, value);
    return this;
  }

  public final PointBuilder setY(int value) {
    q();
    Point2.setY((Point2) this.b, value);
    return this;
  }
}

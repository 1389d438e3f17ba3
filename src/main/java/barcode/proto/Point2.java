/*
 * Message with two int coordinates, x and y, and a bitField0 recording which of them were written.
 * Writes go through the static setX and setY, which PointBuilder calls on the message it holds.
 * newBuilder casts what DEFAULT_INSTANCE.i() returns to PointBuilder.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;

public final class Point2 extends g2_2 implements n3_2 {
  private int bitField0;
  private byte memoizedIsInitialized = 2;

  public Point2() {
  }

  public static PointBuilder newBuilder() {
    return (PointBuilder) Point2.DEFAULT_INSTANCE.i();
  }

  public static Point2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Sets bit 1 before storing x, and setY sets bit 2, so a point with both written has bitField0
   * == 3; writing 0 still sets the bit, so a written 0 differs from an untouched field.
   */
  public static void setX(Point2 instance, int value) {
    instance.bitField0 |= 1;
    instance.x = value;
  }

  public static void setY(Point2 instance, int value) {
    instance.bitField0 |= 2;
    instance.y = value;
  }

  // Protobuf runtime hook: initialization state, schema, new instances and builders.
  @Override // g2_2
  public final Object F(int op, Object arg0, Object arg1) {
    switch (op - 1) {
      case 0: return memoizedIsInitialized;
      case 2: return g2_2.w(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
      case 3: return new Point2();
      case 4: return new PointBuilder(null);
      case 5: return DEFAULT_INSTANCE;
      default:
        memoizedIsInitialized = (arg0 == null) ? (byte)0 : (byte)1;
        return null;
    }
  }

  private int x;

  public final int getX() {
    return x;
  }

  private int y;

  public final int getY() {
    return y;
  }

  /**
   * DEFAULT_INSTANCE is declared and filled at the end of the class; the static block still runs
   * before any static method can return it.
   */
  private static final Point2 DEFAULT_INSTANCE;
  static {
    Point2 point2 = new Point2();
    DEFAULT_INSTANCE = point2;
    g2_2.z(Point2.class, point2);
  }
}

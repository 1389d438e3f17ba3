/*
 * Message with id, title, subtitle, url and text strings and two Bounds sub-messages, origin and
 * bounds, read through getters. F reports initialization as a constant 1, keeps no memo byte, and
 * returns ValueBuilder instances seeded from Region's default. The two Bounds getters fall back to
 * Bounds.getDefaultInstance2() when their field is null, so callers get that default in place of
 * null.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;

public final class Region extends g2_2 implements n3_2 {
  private static final Region DEFAULT_INSTANCE;
  private int bitField0;
  private Bounds bounds;
  private String id;
  private Bounds origin;
  private String subtitle;
  private String text;
  private String title;
  private String url;

  /**
   * The five strings start empty, so their getters return empty text on an unset message; origin
   * and bounds start null.
   */
  public Region() {
    this.id = "";
    this.title = "";
    this.subtitle = "";
    this.url = "";
    this.text = "";
  }

  public static Region getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // Protobuf runtime hook: initialization state, schema, new instances and builders.
  @Override // g2_2
  public final Object F(int op, Object arg0, Object arg1) {
    switch (op - 1) {
      case 0:
        return (byte) 1;
      case 2:
        // An eight-entry schema array with no class references, unlike the arrays in Barcode or
        // Group.
        return g2_2.w(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", ""});
      case 3:
        return new Region();
      case 4:
        return new ValueBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }

  public final Bounds getOrigin() {
    Bounds value = this.origin;
    return value == null ? Bounds.getDefaultInstance2() : value;
  }

  public final Bounds getBounds() {
    Bounds value = this.bounds;
    return value == null ? Bounds.getDefaultInstance2() : value;
  }

  public final String getTitle() { return title; }
  public final String getSubtitle() { return subtitle; }
  public final String getUrl() { return url; }
  public final String getText() { return text; }
  public final String getId() { return id; }

  static {
    Region region = new Region();
    DEFAULT_INSTANCE = region;
    g2_2.z(Region.class, region);
  }

  /**
   * Returns the same object as getDefaultInstance.
   */
  public static Region getDefaultInstance2() {
    return DEFAULT_INSTANCE;
  }
}

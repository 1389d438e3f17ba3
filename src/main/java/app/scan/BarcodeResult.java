/*
 * Declares read-only accessors for one decoded barcode: its raw bytes, position, format and text,
 * plus typed views of structured content such as contacts, calendar events, Wi-Fi settings and
 * products.
 */
package app.scan;

import android.graphics.Point;
import android.graphics.Rect;
import barcode.ResultTypes;

public interface BarcodeResult {

    byte[] getRawBytes();

    /**
     * The position is given both as a rectangle and as an array of points.
     */
    Rect getBoundingBox();

    Point[] getResultPoints();

    int getBits();

    String getText();

    int getFormat();

    ResultTypes.CalendarEvent getCalendarEvent();

    ResultTypes.ContactInfo getContact();

    ResultTypes.GeoInfo getGeoPoint();

    ResultTypes.EmailAddress getEmail();

    ResultTypes.AddressInfo getAddressInfo();

    ResultTypes.UrlInfo getUrl();

    ResultTypes.WifiInfo2 getWifiInfo();

    ResultTypes.ProductInfo getProductInfo();

    ResultTypes.SmsInfo getSmsInfo();

    String getDisplayText();
}

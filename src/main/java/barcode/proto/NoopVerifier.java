/*
 * Final class implementing j2_2 with no members of its own.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.j2_2;

public final class NoopVerifier implements j2_2 {
}

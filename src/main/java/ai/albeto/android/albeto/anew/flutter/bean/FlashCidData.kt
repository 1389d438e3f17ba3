/*
 * Holds one read-only cid string, which may be omitted at construction.
 */
package ai.albeto.android.albeto.anew.flutter.bean

data class FlashCidData(val cid: String = "")

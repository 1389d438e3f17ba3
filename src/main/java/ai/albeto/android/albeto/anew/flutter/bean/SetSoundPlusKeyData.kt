/*
 * Holds one read-only licenseKey string, which may be omitted at construction.
 */
package ai.albeto.android.albeto.anew.flutter.bean

data class SetSoundPlusKeyData(
    val licenseKey: String = ""
)

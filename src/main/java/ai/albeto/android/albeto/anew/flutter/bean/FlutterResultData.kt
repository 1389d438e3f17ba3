/*
 * Carries a status code, message and optional payload, defaulting to status 0, msg "success" and
 * null data.
 */
package ai.albeto.android.albeto.anew.flutter.bean

data class FlutterResultData(
    var status: Int = 0,
    var msg: String = "success",
    var data: Any? = null
)

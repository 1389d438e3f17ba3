/*
 * Passes the argument map unchanged to Flutter; skipped when methodChannel is null.
 */
package ai.albeto.android.albeto.anew.flutter.device

fun onOpusData(arguments: HashMap<String, Any?>) {
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onOpusData", arguments)
}

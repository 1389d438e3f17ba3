/*
 * Notifies Flutter that log-file sync stopped, passing an empty string argument.
 */
package ai.albeto.android.albeto.anew.flutter.device

fun onStopSyncDeviceLogFile() {
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onStopSyncDeviceLogFile","")
}

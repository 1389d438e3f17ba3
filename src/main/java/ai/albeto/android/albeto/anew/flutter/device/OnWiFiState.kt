/*
 * Wraps the Wi-Fi state code in a response object and sends it to Flutter as JSON.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils

fun onWiFiState(state: Int) {
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onWiFiState", JsonUtils.toJson(FlutterDeviceManager.WifiStateRsp(state)))
}

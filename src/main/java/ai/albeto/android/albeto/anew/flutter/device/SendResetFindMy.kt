/*
 * Passes the onOff value of a ResetFindMyRsp to Flutter as JSON ResetFindMyData on
 * listener/onResetFindmy, skipped without methodChannel.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.anew.flutter.bean.ResetFindMyData
import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.ResetFindMyRsp

suspend fun sendResetFindMy(rsp: ResetFindMyRsp) {
    FlutterDeviceManager.methodChannel?.invokeMethod(
        "listener/onResetFindmy",
        JsonUtils.toJson(ResetFindMyData(rsp.onOff))
    )
}

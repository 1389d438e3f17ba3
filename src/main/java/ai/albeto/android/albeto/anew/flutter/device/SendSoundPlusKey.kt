/*
 * Forwards the key of a SetSoundPlusKeyRsp as JSON SetSoundPlusKeyData on
 * listener/onSetSoundPlusToken; with a null methodChannel the JSON is never built.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.anew.flutter.bean.SetSoundPlusKeyData
import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.SetSoundPlusKeyRsp

suspend fun sendSoundPlusKey(rsp: SetSoundPlusKeyRsp) {
    FlutterDeviceManager.methodChannel?.invokeMethod(
        "listener/onSetSoundPlusToken", JsonUtils.toJson(
            SetSoundPlusKeyData(rsp.key)
        )
    )
}

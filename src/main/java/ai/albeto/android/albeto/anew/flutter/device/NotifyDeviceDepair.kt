/*
 * Reports a depair result to Flutter on listener/onDeviceDepair as JSON FlutterResultData holding
 * the status.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.anew.flutter.bean.FlutterResultData
import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.DepairRsp

suspend fun notifyDeviceDepair(rsp: DepairRsp?) {
    val methodChannel = FlutterDeviceManager.methodChannel
    // When rsp is null the status sent is -1.
    methodChannel?.invokeMethod(
        "listener/onDeviceDepair", JsonUtils.toJson(
            FlutterResultData((rsp?.status ?: -1))
        )
    )
}

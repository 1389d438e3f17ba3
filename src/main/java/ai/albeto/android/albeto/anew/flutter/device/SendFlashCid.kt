/*
 * Sends the CID from a GetFlashCidRsp to Flutter as JSON FlashCidData on listener/onGetSDFlashCID.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.anew.flutter.bean.FlashCidData
import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.GetFlashCidRsp

suspend fun sendFlashCid(rsp: GetFlashCidRsp){
    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onGetSDFlashCID", JsonUtils.toJson(FlashCidData(rsp.getCid())))
}

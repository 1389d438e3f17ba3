/*
 * Reports the device's HTTP token check result to Flutter as JSON through the
 * listener/onSendHttpToken method.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.anew.flutter.bean.FlutterResultData
import ai.albeto.android.albeto.common.util.JsonUtils
import app.ble.response.FileDataCheckRsp

/**
 * 发送HTTP令牌结果通知器
 */
class HttpTokenNotifier(private val checkResult: FileDataCheckRsp?) {
    
    suspend operator fun invoke() {
        // When checkResult is null, result 1 is sent, so Flutter sees the same code as a response
        // whose result is 1.
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onSendHttpToken",
            JsonUtils.toJson(FlutterResultData(checkResult?.result ?: 1))
        )
    }
}

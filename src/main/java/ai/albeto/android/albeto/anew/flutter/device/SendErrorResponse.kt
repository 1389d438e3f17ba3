/*
 * Builds an empty record-tags result that echoes the uid and time range, with zero totalCount and
 * nextKey. It sends this result to the same listener method that successful results use.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils

/**
 * 发送错误响应
 */
fun sendErrorResponse(
    uid: Int,
    startTimestamp: Long,
    endTimestamp: Long,
    errorMessage: String
) {
    val response = FlutterDeviceManager.GetRecordTagsRsp(
        compatible = 0,
        uid = uid,
        startTimestamp = startTimestamp,
        endTimestamp = endTimestamp,
        totalCount = 0,
        nextKey = 0,
        records = emptyList()
    )

    FlutterDeviceManager.methodChannel?.invokeMethod("listener/onGetRecordTagsResult", JsonUtils.toJson(response))
}

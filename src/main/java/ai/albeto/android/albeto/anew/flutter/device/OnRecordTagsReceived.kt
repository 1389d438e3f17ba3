/*
 * Converts a device record-tags response into a JSON result for Flutter that carries the query uid
 * and time range, the reported total and the response index as nextKey. If anything fails during
 * conversion or sending, it logs the error and falls back to sendErrorResponse, which sends an
 * empty result to the same listener method.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.JsonUtils
import logging.AppLog
import app.ble.response.GetRecTagsRsp

fun onRecordTagsReceived(
    tagsRsp: GetRecTagsRsp,
    uid: Int,
    startTimestamp: Long,
    endTimestamp: Long
) {
    // Each reserved byte is masked with 0xFF so signed bytes become 0..255, for example -1 becomes
    // 255. Every tag must have at least two reserved entries, or the indexing throws and control
    // moves to the catch block.
    try {
        // 将 uint8_t reserved[2] 转换为 List 格式
        val records = tagsRsp.tags.map { tag ->
            FlutterDeviceManager.RecordTagInfo(
                timestamp = tag.timestamp,
                type = tag.type,
                status = tag.status,
                reserved = listOf(
                    tag.reserved[0].toInt() and 0xFF,
                    tag.reserved[1].toInt() and 0xFF
                )
            )
        }

        val response = FlutterDeviceManager.GetRecordTagsRsp(
            compatible = 0, // 默认兼容版本
            uid = uid,
            startTimestamp = startTimestamp,
            endTimestamp = endTimestamp,
            totalCount = tagsRsp.totals,
            nextKey = tagsRsp.index,
            records = records
        )

        // 发送结果到 Flutter
        FlutterDeviceManager.methodChannel?.invokeMethod(
            "listener/onGetRecordTagsResult",
            JsonUtils.toJson(response)
        )

        AppLog.info("onRecordTagsReceived 回调完成: uid=$uid, totals=${tagsRsp.totals}, actualCount=${records.size}")
    } catch (e: Exception) {
        AppLog.error(e, "onRecordTagsReceived 转换失败")
        sendErrorResponse(uid, startTimestamp, endTimestamp, "Response conversion error: ${e.message}")
    }
}

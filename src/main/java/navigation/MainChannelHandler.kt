package navigation

import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.common.util.JsonUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog

/**
 * The Dart pages' calls on "albeto.flutter/main", the channel on which the Flutter-hosted
 * fragments point the shared engine at their route ("navigate"). The file-detail page reads its
 * recording from the record database by the recording's key.
 */
object MainChannelHandler : MethodChannel.MethodCallHandler {
    const val GET_RECORD_FILE = "getRecordFile"
    const val ARG_KEY = "key"

    private val scope = MainScope()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        AppLog.info("main channel: ${call.method}")
        when (call.method) {
            GET_RECORD_FILE -> {
                val key = call.argument<String>(ARG_KEY)
                if (key == null) {
                    result.error("-1", "key is null", null)
                    return
                }
                scope.launch {
                    val files = withContext(Dispatchers.IO) { RecordFilesRepository.INSTANCE.getFileByKey(key) }
                    if (files.isEmpty()) {
                        result.error("-2", "no recording $key", null)
                    } else {
                        result.success(JsonUtils.toJson(files[0]))
                    }
                }
            }
            else -> result.notImplemented()
        }
    }
}

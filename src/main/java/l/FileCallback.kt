package l

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import callback.SyncCallback
import l0.WifiFileWriter
import logging.AppLog
import reply.FileStatusReply

/** The pen's answer to a Wi-Fi file transfer's start: once it sends (status 0), the record's Opus file is opened for the parts. */
class FileCallback(private val syncingFile: RecordFileEntity) : SyncCallback {
    override fun onResult(result: Any?) {
        AppLog.d("wifi sync start ${syncingFile.key}: $result")
        if ((result as? FileStatusReply)?.status == 0) {
            WifiFileWriter.instance = WifiFileWriter(syncingFile.opusPath)
        }
    }
}

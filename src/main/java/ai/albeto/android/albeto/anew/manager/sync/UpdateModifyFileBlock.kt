/*
 * Sends a record's edited name, keywords, delete state, tags, transcription and summary to the
 * cloud, addressed by its cloud id. Local fields change only after the server reports success;
 * they then take the server's returned values.
 */
package ai.albeto.android.albeto.anew.manager.sync

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import kotlinx.coroutines.CoroutineScope

/**
 * 更新云端修改文件
 */
internal class UpdateModifyFileBlock(
    val fileEntity: RecordFileEntity,
    val fileName: String,
    val keywords: List<String>,
    val deleteState: Int?,
    val tagIdList: List<String>,
    val transResult: List<TranscriptionData>,
    val summary: String,
) {
    /**
     * 更新走网络接口。
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // A null repository gives a null response, which fails the check below, so nothing is
        // written locally.
        val response = CloudUploadManager.fileRepository?.run {
            updateFile(
                fileEntity.cloudId,
                fileName, keywords, deleteState, tagIdList, transResult, summary
            )
        }
        if (response is FileBean.UpdateFileRsp && response.isSuccess()) {
            // The edit flag is cleared only after the server accepts the update, so a failed call
            // leaves it set.
            RecordFilesRepository.INSTANCE.updateHasEdit(fileEntity, false)
            RecordFilesRepository.INSTANCE.updateVersion(fileEntity, response.data_file.version)
            RecordFilesRepository.INSTANCE.updateFullName(fileEntity, response.data_file.fullname)
            RecordFilesRepository.INSTANCE.updateFileMD5(fileEntity, response.data_file.file_md5)
        }
    }
}

/*
 * Fetches a record's cloud copy by cloudId, then on the main thread either shows a conflict with
 * the first returned body or opens the detail page.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询云端数据
 */
internal suspend fun FileViewModel.checkCloudData(file: RecordFileEntity) {
    val rsp = fileRepository.getFileListById(listOf(file.cloudId))
    // Any other response type, or an empty list, counts as having no cloud copy.
    if (rsp is FileBean.GetFileListRsp && rsp.data_file_list.isNotEmpty()) {
        val body = rsp.data_file_list[0]
        withContext(Dispatchers.Main) {
            showConflictCloudData(body, file)
        }
    } else {
        withContext(Dispatchers.Main) {
            forceEnterAudioDetailPage(file)
        }
    }
}

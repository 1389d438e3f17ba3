/*
 * Resolves a local-versus-cloud conflict for one record. Either the cloud fields overwrite the
 * local entity, or the local entity is uploaded and the server's returned version is stored. Both
 * paths then switch to the main thread to open the detail page.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FileViewModel.chooseConflict(isLocal: Boolean,
                                                  file: RecordFileEntity,
                                                  cloudData: FileBean.FileBody,) {
    // When the cloud copy wins, its fields are copied over the local ones and hasEdit is cleared
    // before the entity is saved.
    if (!isLocal) {
        //当前选择以云端数据为准
        file.fileName = cloudData.filename
        file.fullName = cloudData.fullname
        file.fileMD5 = cloudData.file_md5
        file.keywords = cloudData.keywords
        file.deleteState = if (cloudData.is_trash) DeleteState.IN_TRASH.value
        else DeleteState.NONE.value
        file.tagIdList = cloudData.filetag_id_list
        file.transcription = cloudData.trans_result?: arrayListOf()
        file.version = cloudData.version
        file.hasEdit = false
        file.summary = cloudData.ai_content?:""
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(file))
    } else {
        //当前选择以本地数据为准
        val rsp = fileRepository.updateFile(file)
        // On a failed or unexpected response the entity is left unsaved, yet the detail page still
        // opens below.
        if (!rsp.isSuccess() || rsp !is FileBean.UpdateFileRsp) {
            //不用处理
        } else {
            file.version = rsp.data_file.version
            file.hasEdit = false
            //需要保存版本号
            file.fullName = rsp.data_file.fullname
            file.fileMD5 = rsp.data_file.file_md5
            RecordFilesRepository.INSTANCE.insertRecordFiles(
                arrayOf(file))
        }
    }
    withContext(Dispatchers.Main) {
        chooseConflictForceEnter(file)
    }
}

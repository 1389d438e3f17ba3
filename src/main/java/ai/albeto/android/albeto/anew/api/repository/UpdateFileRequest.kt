/*
 * Sends an update for one cloud file: name, keywords, tags, transcription and summary go into an
 * UpdateFileReq, and the integer delete state becomes a trash flag.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState

class UpdateFileRequest(
    private val repository: FileRepository,
    private val fileId: String,
    private val fileName: String,
    private val keywords: List<String>,
    private val deleteState: Int?,
    private val tagIdList: List<String>,
    private val transResult: List<TranscriptionData>,
    private val summary: String
) {
    suspend operator fun invoke(): ApiResponse {
        // The trash flag is true only when deleteState is non-null and equals
        // DeleteState.IN_TRASH.value; null gives false, as any other state does.
        return repository.apiService.updateFile(
            fileId,
            FileBean.UpdateFileReq(
                fileName,
                keywords,
                deleteState != null && deleteState == DeleteState.IN_TRASH.value,
                tagIdList,
                transResult,
                summary
            )
        )
    }
}

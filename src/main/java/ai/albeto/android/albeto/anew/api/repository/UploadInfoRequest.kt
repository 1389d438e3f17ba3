/*
 * Wraps any object in FileBean.UploadInfo and sends it to the cloud API's upload-info call through
 * the repository's apiService.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.api.bean.FileBean

class UploadInfoRequest(
    private val repository: FileRepository,
    private val info: Any
) {
    suspend operator fun invoke(): ApiResponse {
        return repository.apiService.uploadInfo(FileBean.UploadInfo(info))
    }
}

/*
 * Wraps the cloud API's file version list call, which takes no arguments, using the repository's
 * apiService.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.ApiResponse

class FileVersionListRequest(private val repository: FileRepository) {
    suspend operator fun invoke(): ApiResponse {
        return repository.apiService.getFileVersionList()
    }
}

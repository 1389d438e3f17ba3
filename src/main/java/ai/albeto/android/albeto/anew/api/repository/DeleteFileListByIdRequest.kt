/*
 * Wraps one cloud API call that deletes files by id; FileRepository runs it through executeHttp.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.ApiResponse

class DeleteFileListByIdRequest(
    private val repository: FileRepository,
    private val idList: List<String?>
) {
    suspend operator fun invoke(): ApiResponse {
        return repository.apiService.deleteFileListById(idList)
    }
}

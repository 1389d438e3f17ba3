/*
 * Wraps the cloud API's transcription task call, which takes no arguments, through the
 * repository's apiService.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.ApiResponse

class TranscriptionTaskRequest(private val repository: FileRepository) {
    suspend operator fun invoke(): ApiResponse {
        return repository.apiService.getTranscriptionTask()
    }
}

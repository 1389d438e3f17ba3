/*
 * Turns four share options into 1 or 0 flags for one file and asks the cloud API for its share
 * URL.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.api.bean.FileBean

class ShareUrlRequest(
    private val repository: FileRepository,
    private val fileId: String,
    private val hasSummary: Boolean,
    private val hasAudio: Boolean,
    private val hasMindmap: Boolean,
    private val hasTranscrption: Boolean
) {
    suspend operator fun invoke(): ApiResponse {
        // Flags go in audio, transcription, summary, mindmap order, which differs from the
        // constructor's order.
        val req = FileBean.ShareReq(
            if (hasAudio) 1 else 0,
            if (hasTranscrption) 1 else 0,
            if (hasSummary) 1 else 0,
            if (hasMindmap) 1 else 0
        )

        return repository.apiService.getShareUrl(fileId, req)
    }
}

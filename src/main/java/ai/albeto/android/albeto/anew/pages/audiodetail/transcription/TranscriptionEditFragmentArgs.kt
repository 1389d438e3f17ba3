/*
 * Carries the transcript editor's one argument, a TranscriptionData, to and from a Bundle under
 * the key "transcriptionData". toBundle and fromBundle must use the same key, or the editor cannot
 * read what the caller stored.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import android.os.Bundle
import androidx.navigation.NavArgs

/** The transcript editor's argument: the segment to put the cursor in. */
data class TranscriptionEditFragmentArgs(val transcriptionData: TranscriptionData) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putParcelable("transcriptionData", transcriptionData) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TranscriptionEditFragmentArgs {
            // The bundle's class loader is set to this class's, so getParcelable can load
            // TranscriptionData's class when it unparcels the value.
            bundle.classLoader = TranscriptionEditFragmentArgs::class.java.classLoader
            // A missing or null value throws at once, so an editor opened without its segment
            // fails here rather than later.
            val data = bundle.getParcelable<TranscriptionData>("transcriptionData")
                ?: throw IllegalArgumentException("Argument \"transcriptionData\" is missing")
            return TranscriptionEditFragmentArgs(data)
        }
    }
}

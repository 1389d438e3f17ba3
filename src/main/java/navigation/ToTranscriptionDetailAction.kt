/*
 * Pairs one fixed navigation action with the transcript editor's arguments, so a NavController can
 * take both as a single NavDirections value.
 */
package navigation

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.pages.audiodetail.transcription.TranscriptionEditFragmentArgs
import android.os.Bundle
import androidx.navigation.NavDirections

/** From a recording's detail to the transcript editor, at the segment [transcriptionData]. */
data class ToTranscriptionDetailAction(val transcriptionData: TranscriptionData) : NavDirections {
    override fun getActionId(): Int = R.id.action_playAudioFragment_to_transcriptionEditFragment

    /**
     * The bundle comes from the generated args class, so the editor reads it back under the same
     * keys.
     */
    override fun getArguments(): Bundle = TranscriptionEditFragmentArgs(transcriptionData).toBundle()
}

/*
 * Fills in and opens the transcription confirm dialog for the current record file from
 * AudioDetailViewModel whenever a SHOW_CONFIRM Boolean arrives. Title, duration text, selection
 * callback and, for call recordings, chat type are rewritten on every event, and show() is called
 * only while the dialog is hidden.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.databinding.DialogTranscriptionConfirmBinding
import com.torsatec.penblesdk.Constants
import logging.AppLog
import format.getHours
import format.getMinutes
import format.getSeconds

internal class ShowConfirmListener(private val fragment: TranscriptionFragment) : (Boolean) -> Unit {
    override fun invoke(isTranslate: Boolean) {
        AppLog.log("SHOW_CONFIRM:[$isTranslate]")
        // With no current record file the event is dropped and the dialog is left untouched.
        AudioDetailViewModel.curRecordFileEntity.value?.let { entity: RecordFileEntity ->
            entity.duration.also { duration: Long ->
                fragment.transcriptionConfirmDialog.binding.also { binding: DialogTranscriptionConfirmBinding ->
                    binding.titleText.text = AudioDetailViewModel.curRecordFileEntity.value?.fileName ?: "- -"

                    binding.durationText.text = duration.let { d ->
                        val hours = d.getHours()
                        val minutes = d.getMinutes()
                        val seconds = d.getSeconds()
                        // Both branches give hours * 60 + minutes when hours is 0, so mins is the
                        // total minutes: hours 1, minutes 5, seconds 12 yields "65mins 12s".
                        val mins = if (hours == 0L && minutes < 10) minutes.toString() else (hours * 60L + minutes).toString()
                        // Under a minute only the seconds are shown
                        if (mins == "0") "${seconds}s" else "${mins}mins ${seconds}s"
                    }

                    // A fresh TranscriptionTypeSelected is built per event, so the dialog's choice
                    // carries this event's isTranslate flag.
                    fragment.transcriptionConfirmDialog.onSelected = TranscriptionTypeSelected(
                        fragment,
                        isTranslate
                    )

                    // A null scene counts as NORMAL, so only a CALL-scene recording switches the
                    // chat type to CALL.
                    if ((AudioDetailViewModel.curRecordFileEntity.value?.scene
                            ?: Constants.RecScene.NORMAL.type) == Constants.RecScene.CALL.type) {
                        fragment.transcriptionConfirmDialog.selectedChatType.value = FileBean.ChatLLMType.CALL
                    }

                    // return@let exits the outer let, so an open dialog keeps its refreshed
                    // contents without a second show().
                    if (fragment.transcriptionConfirmDialog.isShowing) {
                        return@let
                    }

                    fragment.transcriptionConfirmDialog.show()
                }
            }
        }
    }
}

/*
 * Keeps the transcription dialog's look in step with its state, with one instance per observed
 * value chosen by index.
 */
package dialoglisteners

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.component.dialog.TranscriptionConfirmDialog
import androidx.lifecycle.Observer

/**
 * The transcription dialog's observers, by [index]: 0 the languages offered and 1 the chosen one
 * (the language chips are drawn again), 2 the chosen scene (its row is marked).
 */
class TranscriptionObserver(private val dialog: TranscriptionConfirmDialog, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            // Both streams redraw from the current options, whatever value arrived; with no
            // options yet, nothing is drawn.
            0, 1 -> dialog.languageOptions.value?.let { dialog.showLanguageItems(it) }
            2 -> {
                val binding = dialog.binding
                // Pairs each scene with its row; the Others row stands for SUMMARY, as in the
                // click listener's scene order.
                val rows = listOf(
                    FileBean.ChatLLMType.CALL to binding.callLayout, FileBean.ChatLLMType.MEETING to binding.meetingLayout,
                    FileBean.ChatLLMType.CLASS to binding.classLayout, FileBean.ChatLLMType.INTERVIEW to binding.interviewLayout,
                    FileBean.ChatLLMType.SUMMARY to binding.othersLayout,
                )
                val resources = dialog.context.resources
                for ((type, row) in rows) {
                    // The chosen row gets the blue fill and stroke and every other row the grey,
                    // so a null value clears every mark.
                    row.setLayoutBackground(resources.getColor(if (type == value) R.color.ck_eff8ff else R.color.ck_f2f4f7))
                    row.setStrokeColor(resources.getColor(if (type == value) R.color.ck_175cd3 else R.color.ck_f2f4f7))
                    // Every row gets the same stroke width, but on unmarked rows the stroke
                    // matches the fill, so only the chosen row shows a border.
                    row.setStrokeWidth(2f)
                }
            }
        }
    }
}

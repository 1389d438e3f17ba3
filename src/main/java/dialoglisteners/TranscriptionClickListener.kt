package dialoglisteners

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.dialog.TranscriptionConfirmDialog
import android.view.View
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The transcription dialog's buttons, by [index]: 0 and 1 close, 2-6 the scenes (call, meeting,
 * class, interview, others), 7 start: with a scene chosen, the language (kept for next time) and
 * the scene go to the dialog's [TranscriptionConfirmDialog.onSelected]; without one, a toast.
 */
class TranscriptionClickListener(private val dialog: TranscriptionConfirmDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0, 1 -> dialog.dismiss()
            in 2..6 -> dialog.selectedChatType.value = SCENES[index - 2]
            7 -> {
                val type = dialog.selectedChatType.value
                if (type == null) {
                    GlobalScope.launch { dialog.postSceneNotChosenToast() }
                    return
                }
                val language = dialog.selectedLanguage.value ?: Pair("English", "en")
                PreferencesUtil.getInstance().putString("TRANS_LAN", language.first)
                dialog.onSelected?.invoke(Pair(language.second, type))
                dialog.dismiss()
            }
        }
    }

    private companion object {
        val SCENES = listOf(
            FileBean.ChatLLMType.CALL, FileBean.ChatLLMType.MEETING, FileBean.ChatLLMType.CLASS,
            FileBean.ChatLLMType.INTERVIEW, FileBean.ChatLLMType.SUMMARY,
        )
    }
}

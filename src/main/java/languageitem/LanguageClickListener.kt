package languageitem

import ai.albeto.android.albeto.component.dialog.TranscriptionConfirmDialog
import android.app.AlertDialog
import android.view.View

/**
 * A language chip of the transcription dialog: picks [language]; the "more" chip lists every
 * language the dialog knows to pick from.
 */
class LanguageClickListener(
    private val language: Pair<String, String>,
    private val dialog: TranscriptionConfirmDialog,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (language.second != "more") {
            dialog.selectedLanguage.value = language
            return
        }
        val all = dialog.languageCodes.entries.map { Pair(it.key, it.value) }
        AlertDialog.Builder(dialog.context)
            .setItems(all.map { it.first }.toTypedArray()) { _, which -> dialog.selectedLanguage.value = all[which] }
            .show()
    }
}

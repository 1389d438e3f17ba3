/*
 * Click action that puts the support email on the clipboard as plain text, then shows a "copied"
 * message through the fragment.
 */
package ai.albeto.android.albeto.dashboard.helpCenter

import ai.albeto.android.albeto.R
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class CopySupportEmailAction(private val fragment: HelpCenterFragment) : () -> Unit {

    override fun invoke() {
        // requireContext throws if the fragment is not attached, so this must run while it is.
        val clipboard =
            fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", "support@help.example")
        clipboard.setPrimaryClip(clip)

        fragment.showMessage(fragment.resources.getString(R.string.Copied_to_clipboard))
    }

}

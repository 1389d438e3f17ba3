package uicommon

import ai.albeto.android.albeto.NiceBuildApplication
import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.dashboard.helpCenter.CopySupportEmailAction
import ai.albeto.android.albeto.dashboard.helpCenter.HelpCenterFragment
import ai.albeto.android.albeto.dashboard.helpCenter.ZendeskNotInitDialog
import android.view.View
import androidx.navigation.fragment.findNavController
import w1.WebViewArgs
import zendesk.android.Zendesk

/**
 * The help centre's clicks, by [index]: 0 back; 1 the chat card, 3 its icon and 6 the contact
 * block open the support conversation; 2 the FAQ, 4 how to start, 5 how to bind and 7 how to
 * summarise open their help page.
 */
class HelpCenterClickListener(private val fragment: HelpCenterFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> fragment.findNavController().navigateUp()
            1, 3, 6 -> openSupportChat()
            2 -> openHelpPage("faq")
            4 -> openHelpPage("how-to-start")
            5 -> openHelpPage("how-to-bind")
            7 -> openHelpPage("how-to-summarize")
        }
    }

    /** The Zendesk conversation; while Zendesk is not ready, the sheet that offers the e-mail instead. */
    private fun openSupportChat() {
        if (NiceBuildApplication.zendeskReady) {
            Zendesk.instance.messaging.showMessaging(fragment.requireContext())
            return
        }
        fragment.zendeskNotInitDialog = ZendeskNotInitDialog(fragment.requireContext()).apply {
            onDismiss = CopySupportEmailAction(fragment)
            show()
        }
    }

    private fun openHelpPage(page: String) {
        fragment.findNavController().navigate(
            R.id.webViewFragment,
            WebViewArgs("$HELP_PAGES$page").toBundle()
        )
    }

    companion object {
        /** The help pages' address (this project's choice: the code names none). */
        const val HELP_PAGES = "https://www.vendor.example/pages/help/"
    }
}

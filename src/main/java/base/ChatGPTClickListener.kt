/*
 * Turns a tap on the summary page into work: a retry goes straight to the fragment's view model,
 * while an abort first asks in a dialog and only then runs markRecordFileCloudFinish off the main
 * thread.
 */
package base

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.audiodetail.chatgpt.ChatGPTFragment
import ai.albeto.android.albeto.anew.pages.audiodetail.chatgpt.markRecordFileCloudFinish
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The summary page's buttons, by [index]: 0 make the summary again (needs the network), 1 abort
 * the summary being made (after asking; the record is then finished without one).
 */
class ChatGPTClickListener(private val fragment: ChatGPTFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            // The connection is checked before the view model is called, so no retry starts while
            // offline; the user gets a toast instead.
            0 -> if (NetworkUtils.isConnected()) {
                fragment.viewModel.tryAgainSummary()
            } else {
                fragment.showToast(fragment.getString(R.string.Summary_requires_an_internet_connection))
            }

            1 -> TipsOptionalButtonDialog(fragment.requireContext()).apply {
                setTitleRes(R.string.Confirmation)
                setMessageRes(R.string.Would_you_like_to_abort_the_summary_generation)
                setCancelTextRes(R.string.Continue_Waiting)
                setSureTextRes(R.string.Abort)
                // The work runs on the IO dispatcher in the fragment's lifecycleScope, so it is
                // cancelled if the fragment is destroyed before it finishes.
                setOnSureListener { fragment.lifecycleScope.launch(Dispatchers.IO) { markRecordFileCloudFinish() } }
                show()
            }
        }
    }
}

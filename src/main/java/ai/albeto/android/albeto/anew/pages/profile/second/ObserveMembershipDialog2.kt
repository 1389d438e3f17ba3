/*
 * Listens on the event bus for the second membership dialog event. Each arrival gets a main-thread
 * congratulation dialog, which closes through the fragment's second membership listener.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.util.FlowEventBus
import dialogs.InformationDialogFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 *  收到事件后，显示转写时长已添加的提示弹窗
 */
internal suspend fun observeMembershipDialog2(fragment: GetPremiumFragment ) {
    // The event's String payload is ignored; only its arrival matters.
    FlowEventBus.subscribe<String>("MEMBERSHIP_DIALOG_2") {
        // Showing a dialog needs the main thread, so each event launches its own main-dispatcher
        // coroutine.
        GlobalScope.launch(Dispatchers.Main) {
            val dialog = InformationDialogFactory.create(
                activity = fragment,
                titleRes = R.string.Congrats,
                contentRes = R.string.Transcription_Quota_is_now_added_to_your_account,
                confirmRes = R.string.Explore_now,
            ).apply {
                setCloseListener(fragment.membershipDialog2Listener)
            }
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }
}

/*
 * Fragment for the notification page that inflates its layout through the base fragment and adds
 * nothing beyond the default creation step.
 */
package ai.albeto.android.albeto.anew.pages.profile.second.notification

import android.os.Bundle
import ai.albeto.android.albeto.base.ui.BaseFragment
import ai.albeto.android.albeto.databinding.FragmentNotificationBinding

/**
 * <pre>
 * * 功能描述: notification page's fragment
 * *
</pre> *
 */
class NotificationFragment :
    BaseFragment<FragmentNotificationBinding?>(FragmentNotificationBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


}

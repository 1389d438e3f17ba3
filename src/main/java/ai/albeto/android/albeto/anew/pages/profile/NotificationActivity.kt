package ai.albeto.android.albeto.anew.pages.profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.ui.NavHostActivity

/** Hosts the notification page. */
class NotificationActivity : NavHostActivity(R.id.notificationFragment)

package ai.albeto.android.albeto.anew.pages.profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.ui.NavHostActivity

/** Hosts the list of the user's pens (the profile page's "My devices"). */
class MyDevicesActivity : NavHostActivity(R.id.myDeviceListFragment)

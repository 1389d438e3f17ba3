package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.ui.NavHostActivity

/** Hosts the debug settings that quick taps on the About logo open. */
class DebugActivity : NavHostActivity(R.id.debugModeFragment)

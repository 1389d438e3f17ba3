package ai.albeto.android.albeto.anew.pages.profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.ui.NavHostActivity

/** Hosts the About page. */
class AboutUsActivity : NavHostActivity(R.id.aboutUsFragment)

package ai.albeto.android.albeto.anew.pages.profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.ui.NavHostActivity

/** Hosts the personal information (avatar, nickname, password, log out, cancel the account). */
class UserProfileActivity : NavHostActivity(R.id.personalInformationFragment)

package ai.albeto.android.albeto.landing.guide

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * The sign-in screen the guide leads to. Only its start is in the repository (the sign-in form
 * itself is not), so it opens with the sheet asked for in its intent and nothing on it yet.
 */
class LoginActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_BOTTOM_SHEET = "with_bottom_sheet"

        /** Opens the sign-in screen with its sign-in sheet up. */
        fun startWithBottomSheet(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java).putExtra(EXTRA_BOTTOM_SHEET, true))
        }
    }
}

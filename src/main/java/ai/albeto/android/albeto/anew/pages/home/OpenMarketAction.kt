/*
 * Sends the user to the app's store listing, then closes the home screen's activity. It tries the
 * store app first and falls back to the store web page.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import android.content.Intent
import android.net.Uri

class OpenMarketAction(
    private val dialog: TipsOptionalButtonDialog,
    private val homeFragment: HomeFragment,
) : Function0<Unit> {
    override operator fun invoke() {
        try {
            val intent =
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=com.example.notes")
                )
            // Pinning the package makes the start fail, instead of offering a chooser, when the
            // store app is missing.
            intent.setPackage("com.android.vending")
            // The flag lets the start work from the dialog's context even when that context is not
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            dialog.context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // Fall back to the store web page when the market app cannot be opened
            val intent = Intent(
                "android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.notes")
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            dialog.context.startActivity(intent)
        }
        // This runs after either branch succeeds, but it is skipped if the fallback start also
        // throws, since that exception is not caught.
        homeFragment.requireActivity().finish()
    }
}

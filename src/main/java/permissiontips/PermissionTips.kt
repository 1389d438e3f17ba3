package permissiontips

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/** Explains, before the system asks, why the screen needs the permissions; the user goes on or stops. */
class ExplainReasonCallback(private val tips: String, private val fragment: Fragment) {
    fun onExplainReason(positiveColor: Int, negativeColor: Int, proceed: () -> Unit) {
        val dialog = AlertDialog.Builder(fragment.requireContext())
            .setMessage(tips)
            .setPositiveButton(android.R.string.ok) { _, _ -> proceed() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(positiveColor)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(negativeColor)
    }
}

/** Permissions the user refused for good can only be granted in the app's system settings. */
object ForwardToSettingsCallback {
    fun onForwardToSettings(fragment: Fragment) {
        fragment.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", fragment.requireContext().packageName, null))
        )
    }
}

/*
 * A callback that opens the system Wi-Fi network picker from the fragment's activity, using the
 * PICK_WIFI_NETWORK intent action.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import android.content.Intent

class WiFiUnopenedTipsAction(private val fragment: FileFragment) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().startActivity(Intent().apply {
            action = "android.net.wifi.PICK_WIFI_NETWORK"
        })
    }
}

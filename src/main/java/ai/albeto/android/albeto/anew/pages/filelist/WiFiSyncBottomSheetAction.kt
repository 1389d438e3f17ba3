package ai.albeto.android.albeto.anew.pages.filelist

import androidx.fragment.app.FragmentManager

/**
 * A callback that shows the fragment's Wi-Fi sync bottom sheet through the given FragmentManager,
 * with no tag.
 */
class WiFiSyncBottomSheetAction(private val fragment: FileFragment, private val manager: FragmentManager) : () -> Unit {
    override fun invoke() {
        fragment.wifiSyncBottomSheetFragment.show(manager, null)
    }
}

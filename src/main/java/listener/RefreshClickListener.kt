package listener

import ai.albeto.android.albeto.anew.pages.device.connect.DeviceConnectionFragment
import ai.albeto.android.albeto.databinding.FragmentDeviceConnectionBinding
import android.view.View

/** The connect screen's search-again: the list is hidden and emptied, and the scan starts anew. */
class RefreshClickListener(
    private val fragment: DeviceConnectionFragment,
    private val binding: FragmentDeviceConnectionBinding,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        binding.recyclerView.visibility = View.GONE
        fragment.clearNearbyDevices()
    }
}

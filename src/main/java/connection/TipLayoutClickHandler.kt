package connection

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.device.connect.DeviceConnectionFragment
import android.view.View
import androidx.navigation.fragment.NavHostFragment

/** The connect screen's "device not found?" tip opens the page that helps find it. */
class TipLayoutClickHandler(private val fragment: DeviceConnectionFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        NavHostFragment.findNavController(fragment).navigate(R.id.noFindDeviceFragment)
    }
}

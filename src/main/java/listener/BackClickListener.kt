package listener

import ai.albeto.android.albeto.anew.pages.device.connect.DeviceConnectionFragment
import android.view.View
import s.DeviceViewAction

/** The connect screen's back button: as the system back, the scan stops and the screen closes. */
class BackClickListener(private val fragment: DeviceConnectionFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.viewModel.onDispatch(DeviceViewAction.StopScan)
        fragment.stopSearchAndExit()
    }
}

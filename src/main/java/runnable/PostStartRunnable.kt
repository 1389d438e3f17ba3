package runnable

import ai.albeto.android.albeto.anew.pages.device.connect.DeviceConnectionFragment

/** Starts the connect screen's scanning wave once the view is laid out. */
class PostStartRunnable(private val fragment: DeviceConnectionFragment) : Runnable {
    override fun run() {
        if (fragment.view == null) return
        fragment.binding.wvScanDevice.isRunning = true
    }
}

package ai.albeto.android.albeto.anew.pages.device

internal class MyDeviceFragmentOnConfigDialog2(
    private val fragment: MyDeviceFragment,
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        // Option 1 of the config dialog resets the device settings
        if (which == 1) {
            // Every option other than index 1 is ignored.
            fragment.viewModel.resetSetting()
        }
    }
}

/*
 * Keep choice of the second confirmation: calls depair with false, the same as
 * DepairCancelListener.
 */
package ai.albeto.android.albeto.anew.pages.device

class DoubleConfirmKeepListener(
    private val fragment: MyDeviceFragment
) : Function0<Unit> {
    override operator fun invoke() {
        fragment.apply {
            viewModel.depair(false)
        }
    }
}

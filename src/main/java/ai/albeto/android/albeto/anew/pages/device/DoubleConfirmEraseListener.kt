/*
 * Erase choice of the second confirmation: calls depair with true, the only shown listener that
 * passes true.
 */
package ai.albeto.android.albeto.anew.pages.device

class DoubleConfirmEraseListener(
    private val fragment: MyDeviceFragment
) : Function0<Unit> {
    override operator fun invoke() {
        fragment.apply {
            viewModel.depair(true)
        }
    }
}

/*
 * Cancel action of the depair prompt: calls depair with false, the same call the keep option
 * makes.
 */
package ai.albeto.android.albeto.anew.pages.device

class DepairCancelListener(
    private val fragment: MyDeviceFragment
) : Function0<Unit> {
    override operator fun invoke() {
        fragment.apply {
            viewModel.depair(false)
        }
    }
}

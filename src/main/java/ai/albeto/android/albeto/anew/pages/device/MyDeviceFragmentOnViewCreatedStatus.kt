/*
 * Writes a status string into both the status view and the text view of the fragment's binding,
 * unless isActive is false.
 */
package ai.albeto.android.albeto.anew.pages.device

internal class MyDeviceFragmentOnViewCreatedStatus(
    private val isActive: Boolean,
    private val fragment: MyDeviceFragment,
) : (String) -> Unit {
    override fun invoke(it: String) {
        if (isActive) {
            with(fragment.binding) {
                statusView.setStateInfo(it)
                textView.text = it
            }
        }
    }
}

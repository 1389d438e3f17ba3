/*
 * Passes a scanned string to the fragment's showLoadingAfterJump on the main thread.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class JumpRecordingHandler(
    private val fragment: FileFragment
) : (String) -> Unit {
    override fun invoke(scanResult: String) {
        // This is launched in GlobalScope, not in the fragment's lifecycleScope, so the coroutine
        // is not cancelled along with the fragment.
        GlobalScope.launch(Dispatchers.Main) {
            fragment.showLoadingAfterJump(scanResult)
        }
    }
}

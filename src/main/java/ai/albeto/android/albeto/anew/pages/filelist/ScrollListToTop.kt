/*
 * Waits 300 ms, then jumps the file list to its first item.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import kotlinx.coroutines.delay

internal suspend fun FileFragment.scrollListToTop() {
    delay(300)
    binding.rvFile.scrollToPosition(0)
}

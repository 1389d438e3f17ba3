/*
 * Resets the fragment's notification height with a fixed tag and ignores the event payload.
 */
package ai.albeto.android.albeto.anew.pages.filelist

internal class ResetNotificationHandler(
    private val fragment: FileFragment
) : (String) -> Unit {
    override fun invoke(event: String) {
        fragment.resetNotificationHeight("RESET_NOTIFICATION")
    }
}

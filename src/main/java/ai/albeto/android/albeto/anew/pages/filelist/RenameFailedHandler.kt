package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.R

/**
 * Shows the server-error rename failure message on the fragment and ignores the event string.
 * requireContext throws if the fragment is not attached.
 */
internal class RenameFailedHandler(
    private val fragment: FileFragment
) : (String) -> Unit {
    override fun invoke(event: String) {
        val message =
            fragment.requireContext().getString(R.string.voicefile_RenameFailsServerErrorPleaseTryAgain)
        fragment.showMessage(message)
    }
}

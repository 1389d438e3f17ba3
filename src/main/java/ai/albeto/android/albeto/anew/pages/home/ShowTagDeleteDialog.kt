/*
 * Reconfigures the home fragment's shared tips dialog to confirm deleting one tag, then shows it.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.tag.TagEntity

class ShowTagDeleteDialog(
    private val homeFragment: HomeFragment,
    private val tag: TagEntity,
) : Function0<Unit> {
    override operator fun invoke() {
        homeFragment.tipsOptionalButtonDialog
            .apply {
                setTitleRes(R.string.Confirmation)
                setMessageRes(R.string.Are_you_sure_to_delete_the_label__After_deletion__all_files_with_the_label_will_automatically_remove_the_label_)
                // The cancel button is labelled with the confirm string and the sure button with
                // the cancel string.
                setCancelTextRes(R.string.login_Confirm)
                setSureTextRes(R.string.alert_Cancel)
                // The deletion runs only from the cancel listener.
                setOnCancelListener {
                    homeFragment.viewModel.deleteTag(tag)
                }
                // The dialog is shared, so this avoids calling show on one that is already
                // visible.
                if (!isShowing)
                    show()
            }
    }
}

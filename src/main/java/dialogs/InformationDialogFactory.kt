package dialogs

import ai.albeto.android.albeto.component.dialog.InformationButtonDialog
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** Makes the app's information dialog (a title, a text and one button) for a screen. */
object InformationDialogFactory {
    fun create(
        activity: Fragment,
        @StringRes titleRes: Int,
        @StringRes contentRes: Int,
        @StringRes confirmRes: Int,
    ): InformationButtonDialog =
        InformationButtonDialog(activity.requireContext()).apply {
            setTitleText(titleRes)
            setInformationText(contentRes)
            setCloseText(confirmRes)
        }
}

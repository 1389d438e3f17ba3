package c0

import ai.albeto.android.albeto.anew.pages.profile.second.RestoreSettingBottomSheetFragment
import android.view.View

/**
 * The restore sheet's two buttons, told apart by [which]: 0 cancel (the sheet closes), 1 confirm
 * (the sheet hands its choice, the default code, to onRestoreChoice and closes).
 */
class ButtonClickListener(
    private val sheet: RestoreSettingBottomSheetFragment,
    private val which: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (which == 1) {
            sheet.onRestoreChoice?.invoke(RestoreSettingBottomSheetFragment.DEFAULT_CODE)
        }
        sheet.dismiss()
    }
}

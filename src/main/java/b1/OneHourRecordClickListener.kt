package b1

import ai.albeto.android.albeto.component.dialog.OneHourRecordDialog
import android.view.View

/** The clicks of the one-hour recording tip (see [onTipCheckboxClick] for the indexes). */
class OneHourRecordClickListener(private val dialog: OneHourRecordDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) = onTipCheckboxClick(
        index, dialog::dismiss, dialog::toggleCheckbox, { dialog.binding.checkbox.selected }, dialog.onCheckedChange
    )
}

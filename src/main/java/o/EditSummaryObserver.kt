package o

import ai.albeto.android.albeto.anew.pages.audiodetail.edit.SummaryEditor
import androidx.lifecycle.Observer

/** A summary editor's view model states, by [index]: 0 saved (back to the detail), 1 the done button off while generating. */
class EditSummaryObserver(private val fragment: SummaryEditor, private val index: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        when (index) {
            0 -> if (value) fragment.popBackStack()
            1 -> fragment.done.isEnabled = !value
        }
    }
}

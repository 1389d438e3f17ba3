package o

import ai.albeto.android.albeto.anew.pages.audiodetail.edit.EditSummaryOldFragment
import androidx.lifecycle.Observer

/** The summary editor's view model states, by [index]: 0 saved (back to the detail), 1 the done button off while generating. */
class EditSummaryObserver(private val fragment: EditSummaryOldFragment, private val index: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        when (index) {
            0 -> if (value) fragment.popBackStack()
            1 -> fragment.binding.done.isEnabled = !value
        }
    }
}

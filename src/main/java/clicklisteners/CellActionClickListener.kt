package clicklisteners

import android.view.View
import androidx.fragment.app.Fragment

/** A screen's back button: leaves the screen as the system back does. */
class CellActionClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.requireActivity().onBackPressed()
}

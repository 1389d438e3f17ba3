package listeners

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/** A screen's back button: up in its navigation graph, or closes its activity at the graph's start. */
class CellActionClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!NavHostFragment.findNavController(fragment).navigateUp()) fragment.requireActivity().finish()
    }
}

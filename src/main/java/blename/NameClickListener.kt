package blename

import ai.albeto.android.albeto.anew.pages.device.second.modifyblename.ModifyBleNameFragment
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.blankj.utilcode.util.KeyboardUtils

/**
 * The rename screen's buttons, by [which]: 0 back (closes the screen), 1 OK (sends the typed name
 * to the pen; an empty field sends nothing, the pen keeps its name).
 */
class NameClickListener(private val fragment: ModifyBleNameFragment, private val which: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val editText = fragment.binding.etText
        if (which == 0) {
            KeyboardUtils.hideSoftInput(editText)
            NavHostFragment.findNavController(fragment).navigateUp()
            return
        }
        val name = editText.text.toString()
        if (name.isEmpty()) return
        fragment.viewModel.saveBleName(name)
    }
}

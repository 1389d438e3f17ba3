package blename

import ai.albeto.android.albeto.anew.pages.device.second.modifyblename.ModifyBleNameFragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment

/**
 * The rename screen's two streams, by [which]: 0 saving (the loading overlay on while the pen
 * renames), 1 reconnected after the rename (the screen closes).
 */
class NameObserver(private val fragment: ModifyBleNameFragment, private val which: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (which == 0) {
            if (value) fragment.showLoading() else fragment.hideLoading()
        } else if (value) {
            NavHostFragment.findNavController(fragment).navigateUp()
        }
    }
}

/*
 * Handles each VPU gain value by resetting the options, then showing the chosen option's marker
 * and giving its title a bold typeface.
 */
package observers

import ai.albeto.android.albeto.anew.pages.device.second.VCSFragment
import android.graphics.Typeface
import android.view.View
import androidx.lifecycle.Observer
import com.torsatec.penblesdk.Constants.VPUGain

/** Marks the VCS option of the pen's VPU gain, after clearing all three. */
class GainStateObserver(private val fragment: VCSFragment) : Observer<VPUGain> {
    override fun onChanged(value: VPUGain) {
        fragment.resetTabs()
        val binding = fragment.binding
        // The when covers every listed constant, so it needs no else; a new gain level would stop
        // compiling until it has a branch.
        val (choosed, title) = when (value) {
            VPUGain.LOW -> binding.lowChoosed to binding.titleLow
            VPUGain.MEDIUM -> binding.mediumChoosed to binding.titleMedium
            VPUGain.HIGH -> binding.highChoosed to binding.titleHigh
        }
        choosed.visibility = View.VISIBLE
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }
}

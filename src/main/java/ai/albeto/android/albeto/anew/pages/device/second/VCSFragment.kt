/*
 * Shows three gain levels as tappable layouts plus a back button, each wired to a listener object.
 * It observes GlobalDeviceState.vpuGain with a GainStateObserver that holds this fragment, then
 * asks TntManager for the gain. resetTabs returns all three options to their unselected look.
 */
package ai.albeto.android.albeto.anew.pages.device.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.databinding.FragmentDeviceVcsBinding
import ai.albeto.android.albeto.util.manager.TntManager
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import clicklisteners.CellActionClickListener
import ai.albeto.android.albeto.base.ui.BaseFragment
import fragmentbase.VcsHighClickListener
import fragmentbase.VcsLowClickListener
import fragmentbase.VcsMediumClickListener
import observers.GainStateObserver

class VCSFragment : BaseFragment<FragmentDeviceVcsBinding>(FragmentDeviceVcsBinding::inflate) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.lowLayout.setOnClickListener(VcsLowClickListener.instance)
        binding.mediumLayout.setOnClickListener(VcsMediumClickListener.instance)
        binding.highLayout.setOnClickListener(VcsHighClickListener.instance)
        binding.back.setOnClickListener(CellActionClickListener(this))

        // Bound to viewLifecycleOwner rather than the fragment, so observation ends with the view
        // and is not stacked again when the view is recreated.
        GlobalDeviceState.vpuGain.observe(viewLifecycleOwner, GainStateObserver(this))
        TntManager.getInstance().getVpuGain()
    }

    // Clears the selected look of all three gain options.
    fun resetTabs() {
        // Each option gets the same three resets: a white rounded background, a marker set to GONE
        // so it takes no layout space, and a normal-weight title.
        binding.lowLayout.background = resources.getDrawable(R.drawable.shape_corner_8_white)
        binding.lowChoosed.visibility = View.GONE
        binding.titleLow.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        binding.mediumLayout.background = resources.getDrawable(R.drawable.shape_corner_8_white)
        binding.mediumChoosed.visibility = View.GONE
        binding.titleMedium.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        binding.highLayout.background = resources.getDrawable(R.drawable.shape_corner_8_white)
        binding.highChoosed.visibility = View.GONE
        binding.titleHigh.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }

}

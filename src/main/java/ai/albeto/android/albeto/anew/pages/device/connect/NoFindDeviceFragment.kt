/*
 * Fragment whose view binding is inflated through BaseFragment. Once its view exists, the back
 * button hands off to the activity's OnBackPressedDispatcher, so any registered back callbacks run
 * just as they would for a system back press.
 */
package ai.albeto.android.albeto.anew.pages.device.connect

import ai.albeto.android.albeto.databinding.FragmentNoFindDeviceBinding
import android.os.Bundle
import android.view.View
import ai.albeto.android.albeto.base.ui.BaseFragment

class NoFindDeviceFragment : BaseFragment<FragmentNoFindDeviceBinding>(FragmentNoFindDeviceBinding::inflate) {

    companion object{
        const val DEFAULT_CODE : Int = 0
    }

    //#region ############################ lifecycle ############################
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.back.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }
    //#endregion
}

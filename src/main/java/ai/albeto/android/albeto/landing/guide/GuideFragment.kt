/*
 * Guide screen whose single button opens the login flow through LoginActivity's bottom-sheet
 * entry.
 */
package ai.albeto.android.albeto.landing.guide

import ai.albeto.android.albeto.databinding.FragmentGuideBinding
import android.os.Bundle
import android.view.View
import ai.albeto.android.albeto.base.ui.BaseFragment

class GuideFragment: BaseFragment<FragmentGuideBinding>(FragmentGuideBinding::inflate) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.mbGuide.setOnClickListener {
            // Uses the fragment's host context, which exists while its view can receive clicks.
            LoginActivity.startWithBottomSheet(requireContext())
        }
    }

}

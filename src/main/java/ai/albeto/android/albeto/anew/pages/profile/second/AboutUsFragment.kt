/*
 * Shows the about screen: a back button, the installed version name, and links that open the user
 * agreement and privacy pages in a web view. A hidden gesture launches the debug activity after
 * rapid taps on the logo.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import android.content.Intent
import android.os.Bundle
import android.view.View

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.FragmentAboutUsBinding

import ai.albeto.android.albeto.base.ui.BaseFragment

import clicks.ViewClickFlow

import kotlinx.coroutines.flow.launchIn

class AboutUsFragment : BaseFragment<FragmentAboutUsBinding>(FragmentAboutUsBinding::inflate) {
    private var pendingTimestamp = 0L
    private var pendingCount = 0

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.back.setOnClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        // Several quick taps on the logo open debug mode
        ViewClickFlow(binding.ivLogo).onClick {
            // A tap within 500 ms of the previous one extends the streak. A slower tap restarts it
            // at 0, as does the first tap, because the timestamp starts at 0. So reaching
            // QUICK_CLICK_COUNT takes one more tap than its value.
            if (System.currentTimeMillis() - pendingTimestamp < 500) {
                pendingCount++
            } else {
                pendingCount = DEFAULT_VALUE
            }
            pendingTimestamp = System.currentTimeMillis()
            // Resetting here means the next burst starts from zero before the activity can open
            // again.
            if (pendingCount == MagicNumberConstants.QUICK_CLICK_COUNT) {
                pendingCount = 0
                startActivity(Intent(requireContext(), DebugActivity::class.java))
            }
        }.launchIn(scope)


        binding.versionNumber.text = "v" + requireContext().packageManager
            .getPackageInfo(requireContext().packageName, 0).versionName

        binding.userAgreement.setOnClickListener {
            startActivity(WebViewActivity.getIntent(getString(R.string.user_agreement_link)))
        }

        binding.privacy.setOnClickListener {
            startActivity(WebViewActivity.getIntent(getString(R.string.privacy_link)))
        }
    }

}

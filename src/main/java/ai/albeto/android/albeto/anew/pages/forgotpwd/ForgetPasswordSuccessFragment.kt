/*
 * Shows a password-reset success screen where the back arrow, the "go login" button and the system
 * back press all lead back to login through navigateToLogin. The button's clicks pass through
 * clickThrottle() and the subscription is added to compositeDisposable.
 */
package ai.albeto.android.albeto.anew.pages.forgotpwd

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.FragmentForgetPasswordSuccessBinding
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import ai.albeto.android.albeto.base.ui.BaseFragment
import androidx.navigation.fragment.NavHostFragment
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.kotlin.addTo

class ForgetPasswordSuccessFragment: BaseFragment<FragmentForgetPasswordSuccessBinding>(FragmentForgetPasswordSuccessBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws NullPointerException if binding is null at this point.
        val viewBinding = binding!!
        viewBinding.back.setOnClickListener {
            navigateToLogin()
        }

        // 点击“去登录”按钮返回登录页
        viewBinding.goLoginBtn.let {
            it.clicks()
                .compose(clickThrottle())
                .subscribe { navigateToLogin() }
                .addTo(compositeDisposable)
        }

        // The view LifecycleOwner is passed, so this callback is removed when this fragment's
        // view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateToLogin()
                }
            }
        )
    }

    fun navigateToLogin() {
        // With inclusive set to false, entries above loginFragment are popped and loginFragment
        // stays on top. If loginFragment is not on the back stack, popBackStack returns false,
        // which is ignored here.
        NavHostFragment.findNavController(this).popBackStack(R.id.loginFragment, false)
    }
}

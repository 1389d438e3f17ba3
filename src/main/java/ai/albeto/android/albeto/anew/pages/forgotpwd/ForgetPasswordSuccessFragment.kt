package ai.albeto.android.albeto.anew.pages.forgotpwd

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.FragmentForgetPasswordSuccessBinding
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import base.BaseBindingFragment
import m.q_2

class ForgetPasswordSuccessFragment: BaseBindingFragment<FragmentForgetPasswordSuccessBinding>(FragmentForgetPasswordSuccessBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewBinding = binding!!
        viewBinding.back.setOnClickListener {
            navigateToLogin()
        }

        // 点击“去登录”按钮返回登录页
        viewBinding.goLoginBtn.let {
            r0.a_2.a(
                gd.a_2(it)
                    .b(clickTransformer())
                    .c { navigateToLogin() },
                disposables
            )
        }

        // No LifecycleOwner is passed, so this callback stays registered with the activity until
        // it is removed, independent of this fragment's view lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateToLogin()
                }
            }
        )
    }

    /**
     * The top back button, the login button and system back all call this, so every exit from this
     * screen leads to the login page.
     */
    fun navigateToLogin() {
        q_2.a(this).n(R.id.loginFragment, false)
    }
}

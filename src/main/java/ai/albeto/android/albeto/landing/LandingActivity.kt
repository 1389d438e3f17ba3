/*
 * Landing screen host. It paints a white navigation bar with dark icons and, while resumed,
 * listens on the event bus for a Boolean "SHOW_LOADING" event that toggles a full-screen loading
 * overlay in its binding.
 */
package ai.albeto.android.albeto.landing

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.base.util.StatusBarTextColor
import ai.albeto.android.albeto.databinding.ActivityLandingBinding
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ai.albeto.android.albeto.base.ui.BaseBindingActivity
import com.blankj.utilcode.util.BarUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog
import views.gone
import views.visible

class LandingActivity : BaseBindingActivity<ActivityLandingBinding>(ActivityLandingBinding::inflate) {
    override fun statusBarTextColor(): StatusBarTextColor = StatusBarTextColor.DARK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /** 导航栏颜色 */
        val navBarColorResourcesId = R.color.white
        val navBarColor = resources.getColor(navBarColorResourcesId)
        window.apply {
            /** 由窗口绘制系统栏背景 */
            this.addFlags(Int.MIN_VALUE)
            this.navigationBarColor = navBarColor
        }


        // Light mode draws dark navigation bar icons so they stay visible on the white bar.
        BarUtils.setNavBarLightMode(this, true)

        lifecycleScope.launch {
            // The block is cancelled when the activity drops below RESUMED and restarted on
            // return, so the subscription lives only while resumed.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                FlowEventBus.subscribe<Boolean>("SHOW_LOADING") { bol ->
                    AppLog.log("SHOW_LOADING:[$bol]")
                    GlobalScope.launch(Dispatchers.Main) {
                        binding.loadingOverlay.apply {
                            // A true event shows the overlay and false hides it. The view is
                            // changed on the main dispatcher because the subscriber callback may
                            // run elsewhere.
                            if (bol) visible() else gone()
                        }
                    }
                }
            }
        }
    }
}

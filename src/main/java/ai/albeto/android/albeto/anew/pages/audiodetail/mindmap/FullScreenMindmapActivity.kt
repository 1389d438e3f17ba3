/*
 * Shows the mind-map web page full screen. onCreate adds the fullscreen window flag, hides a
 * tagged status-bar view and lifts a tagged offset view by the status bar height. It then sets up
 * the WebView for zoomable JavaScript pages and posts MindMapLoadRunnable to the container. The
 * WebView is destroyed in onDestroy before the superclass runs, and URL loads are only logged.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.mindmap

import ai.albeto.android.albeto.base.util.StatusBarTextColor
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.blankj.utilcode.util.BarUtils
import ai.albeto.android.albeto.databinding.ActivityMindmapFullsceenBinding
import logging.AppLog
import ai.albeto.android.albeto.base.ui.BaseBindingActivity
import p.MindMapLoadRunnable

class FullScreenMindmapActivity :
    BaseBindingActivity<ActivityMindmapFullsceenBinding>(
        ActivityMindmapFullsceenBinding::inflate,
    ) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val mContentView = window.decorView

        // 对应隐藏状态栏的
        val statusBar = (mContentView as ViewGroup).findViewWithTag<View>("TAG_STATUS_BAR")
        statusBar?.visibility = View.GONE
        // 偏移view
        val offsetView = window.decorView.findViewWithTag<View>("TAG_OFFSET")
        // The offset view moves only while its -123 tag holds true, and setting that tag to false
        // afterwards stops a later pass from subtracting the bar again. For example, a 100px top
        // margin with a 24px bar becomes 76px once, not 52px. A non-Boolean value under that tag
        // would make the cast throw.
        if (offsetView != null &&
            offsetView.getTag(-123) != null &&
            (offsetView.getTag(-123) as Boolean)
        ) {
            val layoutParams: ViewGroup.MarginLayoutParams =
                offsetView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin - BarUtils.getStatusBarHeight(),
                layoutParams.rightMargin,
                layoutParams.bottomMargin,
            )
            offsetView.setTag(-123, false)
        }

        binding.scaleMin.setOnClickListener(
            CellActionClickListener(this),
        )
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.setSupportZoom(true)
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.displayZoomControls = false
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.databaseEnabled = true
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // The page opens at 25 percent scale with a wide viewport, and pinch zoom stays on while
        // the on-screen zoom buttons are hidden.
        binding.webView.setInitialScale(25)
        binding.webView.webViewClient = UrlLoggingWebViewClient()

        // View.post queues the runnable on the main thread, so it runs only after onCreate has
        // returned.
        binding.webViewContainer.post(MindMapLoadRunnable(this))
    }

    override fun statusBarTextColor(): StatusBarTextColor =
        StatusBarTextColor.DARK


    override fun onDestroy() {
        binding.webView.destroy()
        super.onDestroy()
    }


    private class UrlLoggingWebViewClient : WebViewClient() {
        @Suppress("DEPRECATION")
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String,
        ): Boolean {
            AppLog.log("shouldOverrideUrlLoading:[$url]")
            // Returning false leaves every URL for the WebView to load itself, so this override
            // only records it.
            return false
        }
    }
}

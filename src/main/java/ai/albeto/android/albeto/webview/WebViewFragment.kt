/*
 * Displays a web page whose URL and optional title come from navigation arguments, in a WebView
 * with JavaScript, zoom and DOM storage on and caching off. The header title is chosen from the
 * URL and then replaced by the title argument if that is non-empty. A system back press calls
 * navigateBack, which walks back through the page history before leaving the screen.
 */
package ai.albeto.android.albeto.webview

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.FragmentWebViewBinding
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import android.text.TextUtils
import i.CellActionClickListener
import logging.AppLog
import ai.albeto.android.albeto.base.ui.BaseFragment
import w1.StateWebViewClient
import w1.WebViewArgs

class WebViewFragment : BaseFragment<FragmentWebViewBinding>(FragmentWebViewBinding::inflate) {
    val args: WebViewArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this fragment as owner ties the callback to its lifecycle, so it intercepts back
        // presses only while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.back.setOnClickListener(CellActionClickListener(this))
        // Only exact matches of the two known URLs get fixed titles; any other string, even one
        // differing only by a trailing slash, shows Help Center.
        when (args.url) {
            "https://www.vendor.example/pages/privacy-policy" -> binding.title.text = getString(R.string.Privacy_Policy)
            "https://www.vendor.example/pages/user-service-agreement" -> binding.title.text = getString(R.string.User_agreement)
            else -> binding.title.text = getString(R.string.Help_Center)
        }
        if (TextUtils.isEmpty(args.title).not()) {
            binding.title.text = args.title
        }
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.setSupportZoom(true)
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.displayZoomControls = false
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.databaseEnabled = true
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // A 25 percent initial scale, combined with the wide viewport, opens wide pages zoomed
        // out.
        binding.webView.setInitialScale(25)
        binding.webView.loadUrl(args.url)
        // The client is assigned after loadUrl has been called, and its callback only logs each
        // reported state.
        binding.webView.webViewClient = StateWebViewClient(requireActivity(), { state ->
            AppLog.log("state $state")
        })
    }

    fun navigateBack() {
        // With no page history left, the nav controller pops this screen instead.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            findNavController().navigateUp()
        }
    }
}

/*
 * Shows the current record file in a WebView that loads one of two bundled editor pages, chosen by
 * a stored preference. Data reaches the page through observers on AudioDetailViewModel's shared
 * curRecordFileEntity LiveData. One observer (index 0) is registered as soon as the view exists,
 * and another (index 1) after each finished page load. Event-bus toast messages are collected only
 * while the fragment is resumed. The try-again and cancel buttons share one listener class and are
 * told apart by index.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.chatgpt

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.databinding.FragmentChatgptBinding
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ai.albeto.android.albeto.base.ui.BaseFragment
import base.ChatGPTClickListener
import base.ChatGPTObserver
import kotlinx.coroutines.launch
import logging.AppLog

class ChatGPTFragment : BaseFragment<FragmentChatgptBinding>(FragmentChatgptBinding::inflate) {

    val viewModel: ChatGPTViewModel by viewModels()

    private var pageObserver: ChatGPTObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // repeatOnLifecycle cancels the collector when the fragment leaves RESUMED and
            // restarts it on return, so toasts are only collected while the fragment is on screen.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The subscription key must match the key that publishers post to, or nothing is
                // received.
                FlowEventBus.subscribe<String>(
                    "ChatGPTViewModel-show_toast"
                ) {
                    AppLog.log("SHOW_TOAST:[$it]")
                    showToast(it)
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViewModel(viewModel)
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed, even
        // if the fragment itself lives on.
        AudioDetailViewModel.curRecordFileEntity.observe(
            viewLifecycleOwner,
            ChatGPTObserver(this, 0)
        )
        binding.tryAgainBtn.setOnClickListener(ChatGPTClickListener(this, 0))
        binding.cancelBtn.setOnClickListener(ChatGPTClickListener(this, 1))
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.setSupportZoom(false)
        binding.webView.settings.builtInZoomControls = false
        binding.webView.settings.displayZoomControls = false
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.databaseEnabled = true
        // JavaScript, DOM storage and file access are enabled, but file URLs are denied access to
        // other file and universal origins.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.allowUniversalAccessFromFileURLs = false
        binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        binding.webView.settings.allowFileAccess = true
        binding.webView.settings.allowContentAccess = true
        binding.webView.settings.allowFileAccessFromFileURLs = false
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                try {
                    // viewLifecycleOwner throws once the view is gone, so a load that finishes
                    // during teardown must skip registration.
                    if (!isRemoving && getView() != null) {
                        // Runs on every finished page load, replacing the previous page observer.
                        pageObserver?.let { AudioDetailViewModel.curRecordFileEntity.removeObserver(it) }
                        val observer = ChatGPTObserver(this@ChatGPTFragment, 1)
                        pageObserver = observer
                        // LiveData hands its current value to a newly active observer at once, so
                        // the freshly loaded page gets the current entity without waiting for a
                        // change.
                        AudioDetailViewModel.curRecordFileEntity.observe(
                            viewLifecycleOwner,
                            observer
                        )
                    }
                } catch (e: Exception) {
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                AppLog.log("shouldOverrideUrlLoading:[$url]")
                // Returning false lets the WebView load every URL itself; the override only logs
                // it.
                return false
            }
        }

        val type = PreferencesUtil.getInstance().getInt("DEFAULT_EDITOR_TYPE")
        // Only the value 2 selects the milkdown page; any other stored value, including an unset
        // one, loads the jseditor preview.
        if (type == 2) {
            binding.webView.loadUrl("file:///android_asset/milkdown/container.html")
        } else {
            binding.webView.loadUrl("file:///android_asset/jseditor/index_preview.html")
        }
    }
}

/*
 * Hosts a Markdown editor page, bundled in the app's assets, inside a WebView with native toolbar
 * buttons around it. onViewCreated binds the view model, gives each button a ClickListener tagged
 * with its own integer, configures the WebView and then loads the page. When the page reports it
 * has loaded by navigating to a custom URL, the current record's summary is formatted and pushed
 * into the editor through a JavaScript call. The WebView, done button, tips dialog and back
 * navigation are exposed through the SummaryEditor members. Separately, text published on an
 * event-bus channel is logged while the fragment is resumed.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.edit

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import home.HomeStatusLiveData
import ai.albeto.android.albeto.databinding.FragmentEditFileVditorBinding
import logging.AppLog
import kotlinx.coroutines.launch
import n.SetContentCallback
import o.ClickListener
import o.EditSummaryObserver
import ai.albeto.android.albeto.base.ui.BaseFragment

class EditSummaryVditorFragment : BaseFragment<FragmentEditFileVditorBinding>(FragmentEditFileVditorBinding::inflate), SummaryEditor {

    /**
     * Scoped to this fragment, so the view model lives as long as the fragment and not the
     * activity.
     */
    override val viewModel by viewModels<EditSummaryViewModel>()

    /**
     * Reads through binding on every access, so it is only usable while the view exists.
     */
    override val webView get() = binding.webView

    override val done get() = binding.done

    /**
     * Built on first access with requireContext, so it must first be touched while the fragment is
     * attached.
     */
    override val tipsOptionalButtonDialog by lazy { TipsOptionalButtonDialog(requireContext()) }

    override fun popBackStack() {
        // Pops the back stack of the NavController that hosts this fragment.
        NavHostFragment.findNavController(this).popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // The subscription runs only while the fragment is resumed; it is cancelled on pause
            // and started again on each resume.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Incoming text is only logged here and never reaches the editor.
                FlowEventBus.subscribe("APPEND_MARKDOWN") { text: String ->
                    AppLog.log("appendContent:[$text]")
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViewModel(viewModel)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, even
        // if the fragment itself survives.
        viewModel.saveDoneLiveData.observe(viewLifecycleOwner, EditSummaryObserver(this, 0))
        with(binding!!) {
            // The integers passed to the listeners are distinct, from 0 to 12, one for each
            // button.
            back.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 4))
            done.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 5))
            headline1.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 6))
            headline2.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 7))
            headline3.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 8))
            bold.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 9))
            deleteLine.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 10))
            italic.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 11))
            listUl.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 12))
            listIl.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 0))
            tabEnd.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 1))
            tabStart.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 2))
            keyboardDone.setOnClickListener(ClickListener(this@EditSummaryVditorFragment, 3))

            webView.settings.useWideViewPort = true
            webView.settings.setSupportZoom(false)
            webView.settings.builtInZoomControls = false
            webView.settings.displayZoomControls = false
            //允许使用JavaScript打开窗口
            webView.settings.javaScriptCanOpenWindowsAutomatically = true
            //本地DOM storage
            webView.settings.domStorageEnabled = true
            //数据库存储
            webView.settings.databaseEnabled = true
            //启用js
            webView.settings.javaScriptEnabled = true
            //禁止从任意源访问
            webView.settings.allowUniversalAccessFromFileURLs = false
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            webView.settings.allowFileAccess = true
            webView.settings.allowContentAccess = true
            webView.settings.allowFileAccessFromFileURLs = false
            webView.webViewClient = LoggingWebViewClient()
            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                    AppLog.log("shouldOverrideUrlLoading:[$url]")
                    // Once the view is gone, binding can no longer be dereferenced, so the URL is
                    // handed back to the WebView untouched.
                    if (isRemoving || this@EditSummaryVditorFragment.view == null) return false
                    // The editor page navigates to this URL once it has finished loading
                    if (url == "js://vditorLoaded") {
                        AppLog.log("编辑器加载完成，准备加载数据")
                        // With no current record, nothing is sent to the editor, yet the sentinel
                        // URL is still consumed below.
                        AudioDetailViewModel.curRecordFileEntity.value?.let {
                            // The formatted summary is spliced verbatim between double quotes in
                            // the JavaScript source.
                            binding!!.webView.evaluateJavascript(
                                "javascript:setContent({data:\"" + HomeStatusLiveData.formatSummary(
                                    it.summary,
                                    it.sessionId
                                ) + "\"})",
                                SetContentCallback(it, 3)
                            )
                            if (it.transcription.isNullOrEmpty()) {
                            }
                        }
                        return true
                    }
                    return false
                }
            }
            // Loading starts only after the client is installed, so the load-complete URL from the
            // page is caught by the handler above.
            webView.loadUrl("file:///android_asset/vditor/index.html")
        }
    }

    /**
     * Logs each URL and returns false, so the WebView loads every URL itself.
     */
    class LoggingWebViewClient() : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            AppLog.log("shouldOverrideUrlLoading:[$url]")
            return false
        }
    }
}

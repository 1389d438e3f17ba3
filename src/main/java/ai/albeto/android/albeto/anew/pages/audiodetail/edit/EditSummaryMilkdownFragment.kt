/*
 * Shows a Markdown editor page from a bundled HTML asset in a WebView, with native toolbar views
 * around it. When the view is created, it passes its view model to the base fragment, observes the
 * save-done signal, and gives each toolbar view a ClickListener with its own integer. It then sets
 * up the WebView and loads the page. When the page finishes loading, the current record's
 * formatted summary is pushed into it through a JavaScript setContent call. Separately, while the
 * fragment is resumed, each "APPEND_MARKDOWN" event bus text is logged.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.edit

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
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
import home.HomeStatusLiveData
import ai.albeto.android.albeto.databinding.FragmentEditFileMilkdownBinding
import logging.AppLog
import kotlinx.coroutines.launch
import n.SetContentCallback
import ai.albeto.android.albeto.base.ui.BaseFragment
import o.ClickListener
import o.EditSummaryObserver

/**
 * Supplies the SummaryEditor members (WebView, done view, dialog, back navigation), built from
 * this fragment's binding and navigation controller.
 */
class EditSummaryMilkdownFragment : BaseFragment<FragmentEditFileMilkdownBinding>(FragmentEditFileMilkdownBinding::inflate), SummaryEditor {
    override val viewModel by viewModels<EditSummaryViewModel>()

    /**
     * Reads the binding on every access, so it is only usable while the fragment's view exists.
     */
    override val webView get() = binding.webView

    override val done get() = binding.done

    /**
     * Created on first use, which needs the fragment to be attached to a context.
     */
    override val tipsOptionalButtonDialog by lazy { TipsOptionalButtonDialog(requireContext()) }

    override fun popBackStack() {
        NavHostFragment.findNavController(this).popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // repeatOnLifecycle cancels the subscription when the fragment leaves RESUMED and
            // starts it again on resume, so events sent while paused are not logged here.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                FlowEventBus.subscribe("APPEND_MARKDOWN") { text: String ->
                    AppLog.log("appendContent:[$text]")
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Hands the view model to the base fragment
        bindViewModel(viewModel)
        viewModel.run {
            saveDoneLiveData.observe(viewLifecycleOwner, EditSummaryObserver(this@EditSummaryMilkdownFragment, 0))
        }
        binding.run {
            // The integer picks the action inside ClickListener; each value from 0 to 12 is used
            // by exactly one view below.
            back.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 4))
            done.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 5))
            headline1.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 6))
            headline2.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 7))
            headline3.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 8))
            bold.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 9))
            deleteLine.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 10))
            italic.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 11))
            listUl.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 12))
            listIl.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 0))
            tabEnd.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 1))
            tabStart.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 2))
            keyboardDone.setOnClickListener(ClickListener(this@EditSummaryMilkdownFragment, 3))

            webView.settings.apply {
                useWideViewPort = true
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = false
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                databaseEnabled = true
                // JavaScript must be on for the later evaluateJavascript setContent call to run in
                // the page.
                javaScriptEnabled = true
                allowUniversalAccessFromFileURLs = false
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                allowFileAccess = true
                allowContentAccess = true
                allowFileAccessFromFileURLs = true
            }
            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    AppLog.log("shouldOverrideUrlLoading:[$url]")
                    return false
                }

            }
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    try{
                        // The page can finish loading after the fragment starts being removed or
                        // its view is destroyed; this check keeps the binding from being touched
                        // then.
                        if (!isRemoving&&this@EditSummaryMilkdownFragment.view!=null){
                            AppLog.log("编辑器加载完成，准备加载数据")
                            // With no current record, nothing is injected and the editor stays
                            // empty.
                            AudioDetailViewModel.curRecordFileEntity.value?.let {
                                // The formatted summary is placed inside a double-quoted
                                // JavaScript string as returned by formatSummary; the callback
                                // receives the record and 1.
                                binding.webView.evaluateJavascript("javascript:setContent({data:\"${
                                    HomeStatusLiveData.formatSummary(it.summary, it.sessionId)
                                }\"})", SetContentCallback(it, 1))
                                if (!it.transcription.isNullOrEmpty()) {
                                }
                            }
                        }
                    }catch (e:Exception){

                    }

                }

                // Returning false lets the WebView itself load every requested URL; the URL is
                // only logged.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    AppLog.log("shouldOverrideUrlLoading:[$url]")
                    return false
                }
            }
            // The page is loaded last, so the client above is already in place when onPageFinished
            // fires.
            webView.loadUrl("file:///android_asset/milkdown/container.html")

        }
    }

}

package ai.albeto.android.albeto.anew.pages.audiodetail.edit

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.component.dialog.InformationButtonDialog
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.databinding.FragmentEditOldFileBinding
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import home.HomeStatusLiveData
import logging.AppLog
import kotlinx.coroutines.launch
import androidx.navigation.fragment.NavHostFragment
import org.json.JSONObject
import n.SetContentCallback
import ai.albeto.android.albeto.base.ui.BaseFragment
import o.ClickListener
import o.EditSummaryObserver
import o.SummaryContentCallback

class EditSummaryOldFragment :
    BaseFragment<FragmentEditOldFileBinding>(FragmentEditOldFileBinding::inflate), SummaryEditor {

    /**
     * Scoped to this fragment through viewModels(), and exposed through SummaryEditor so that
     * UnsavedSaveAction can call saveAiContent on it.
     */
    override val viewModel by viewModels<EditSummaryViewModel>()

    /**
     * Reads binding on each access, so it is only usable while the fragment's view exists.
     */
    override val webView get() = binding.webView

    override val done get() = binding.done


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launched in onCreate against the fragment lifecycle, but repeatOnLifecycle cancels the
        // collector on pause and restarts it on each resume, so binding is only touched while the
        // view is resumed.
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                FlowEventBus.subscribe("APPEND_MARKDOWN") { text: String ->
                    AppLog.d("appendContent:[$text]")
                    binding!!.webView.evaluateJavascript(
                        "javascript:appendContent(${JSONObject.quote(text)})"
                    ) {}
                }
            }
        }
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                FlowEventBus.subscribe("AI_BTN_DISABLE") { disable: Boolean ->
                    AppLog.d("AI_BTN_ENABLE:[$disable]")
                    // A true value calls disableAiMenu and a false value calls enableAiMenu, so
                    // the page's AI menu follows the latest bus value.
                    if (disable) {
                        binding!!.webView.evaluateJavascript(
                            "javascript:disableAiMenu()"
                        ) {}
                    } else {
                        binding!!.webView.evaluateJavascript(
                            "javascript:enableAiMenu()"
                        ) {}
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViewModel(viewModel)
        viewModel.saveDoneLiveData.observe(viewLifecycleOwner, EditSummaryObserver(this, 0))
        viewModel.buttonDisabledLiveData.observe(viewLifecycleOwner, EditSummaryObserver(this, 1))

        // The callback is enabled from the start and tied to viewLifecycleOwner, so every system
        // back press goes through handleBackPress while the view is alive, instead of the default
        // pop.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                }
            },
        )

        binding!!.back.setOnClickListener(ClickListener(this, 4))

        binding!!.done.setOnClickListener(ClickListener(this, 5))

        binding!!.webView.apply {
            settings.apply {
                useWideViewPort = true
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = false
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                databaseEnabled = true
                javaScriptEnabled = true
                // Script on file URLs cannot reach other files or other origins, and http content
                // is never loaded into https pages.
                allowUniversalAccessFromFileURLs = false
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                allowFileAccess = true
                allowContentAccess = true
                allowFileAccessFromFileURLs = false
            }
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // onPageFinished can still arrive after the fragment is being removed or its
                    // view is gone, and binding!! below would then throw.
                    if (isRemoving || this@EditSummaryOldFragment.view == null) {
                        return
                    }
                    // With no current record the editor stays empty, and the AI-menu check below
                    // is skipped too.
                    val curRecordFileEntity = AudioDetailViewModel.curRecordFileEntity.value ?: return

                    // The formatted summary goes inside a double-quoted JavaScript string without
                    // JSONObject.quote, so formatSummary's output must already be valid inside
                    // double quotes.
                    binding!!.webView.evaluateJavascript(
                        "javascript:setContent({data:\"${
                            HomeStatusLiveData.formatSummary(
                                curRecordFileEntity.summary, curRecordFileEntity.sessionId
                            )
                        }\"})", SetContentCallback(curRecordFileEntity, 2)
                    )

                    // A null or empty transcription disables the AI menu right after the content
                    // is set.
                    if (curRecordFileEntity.transcription.isNullOrEmpty()) {
                        binding!!.webView.evaluateJavascript(
                            "javascript:disableAiMenu()"
                        ) {}
                    }
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    AppLog.d("shouldOverrideUrlLoading:[$url]")
                    if (url.startsWith("js://")) {
                        if (!NetworkUtils.isConnected()) {
                            with(informationButtonDialog) {
                                setTitleText(R.string.CAUTION)
                                setInformationText(
                                    R.string.Summary_requires_an_internet_connection
                                )
                                setCloseText(R.string.GuidePage_GotIt)
                                // The isShowing check keeps repeated taps from showing the same
                                // dialog again.
                                if (!isShowing) {
                                    show()
                                }
                            }
                            return true
                        }
                        when (url) {
                            "js://summary" -> {
                                viewModel.generateAiContent(FileBean.ChatLLMType.SUMMARY)
                            }

                            "js://meeting" -> {
                                viewModel.generateAiContent(FileBean.ChatLLMType.MEETING)
                            }

                            "js://class" -> {
                                viewModel.generateAiContent(FileBean.ChatLLMType.CLASS)
                            }

                            "js://interview" -> {
                                viewModel.generateAiContent(FileBean.ChatLLMType.INTERVIEW)
                            }

                            "js://call" -> {
                                viewModel.generateAiContent(FileBean.ChatLLMType.CALL)
                            }

                            "js://done" -> {
                                KeyboardUtils.hideSoftInput(binding!!.webView)
                            }
                        }

                        return true
                    }

                    // Any other URL returns false, so the WebView loads it itself.
                    return false
                }
            }
            // Loading starts here, and the content is filled in later by onPageFinished.
            loadUrl("file:///android_asset/jseditor/index.html")
        }
    }

    val informationButtonDialog by lazy { InformationButtonDialog(requireContext()) }

    override val tipsOptionalButtonDialog by lazy { TipsOptionalButtonDialog(requireContext()) }

    /**
     * While generating, Abort pops without reading the editor, and Continue Waiting has an empty
     * listener that only lets the dialog close. Otherwise the editor content comes back
     * asynchronously to SummaryContentCallback together with the record and this editor. If there
     * is no current record, back press does nothing and the screen stays open.
     */
    override fun handleBackPress() {
        if (viewModel.generating) {
            with(tipsOptionalButtonDialog) {
                setTitleRes(R.string.Generating_Summary)
                setMessageRes(R.string.Would_you_like_to_abort_the_summary_generation)
                setCancelTextRes(R.string.Abort)
                setOnCancelListener {
                    popBackStack()
                }
                setSureTextRes(R.string.Continue_Waiting)
                setOnSureListener {
                    // Wait
                }
                if (!isShowing) {
                    show()
                }
            }
        } else {
            val curRecordFileEntity = AudioDetailViewModel.curRecordFileEntity.value
            if (curRecordFileEntity != null) {
                binding!!.webView.evaluateJavascript(
                    "javascript:getContent()",
                    SummaryContentCallback(curRecordFileEntity, this@EditSummaryOldFragment)
                )
            }
        }
    }

    /**
     * Pops through the NavController that owns this fragment.
     */
    override fun popBackStack() {
        NavHostFragment.findNavController(this).popBackStack()
    }
}

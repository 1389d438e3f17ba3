/*
 * Hosts the mind map in an embedded WebView and links it to the app's event bus. While the
 * fragment is at least CREATED, each "DownloadMindMap" event makes the page run getImage(). Each
 * finished page load runs getResult() and hands the value to MindMapValueCallback. onViewCreated
 * sets up the WebView and passes this fragment to a download listener and a load runnable.
 * shareImage and uploadInfo post "ShareImageUri" and "UPLOAD_INFO" events.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.mindmap

import ai.albeto.android.albeto.anew.api.bean.ReportInfoBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.base.util.FlowEventBus
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ai.albeto.android.albeto.databinding.FragmentMindMapBinding
import logging.AppLog
import n.NoOpValueCallback
import o.MindMapValueCallback
import p.MindMapDownloadListener
import p.MindMapLoadRunnable
import ai.albeto.android.albeto.base.ui.BaseFragment
import kotlinx.coroutines.launch

class MindMapFragment :
    BaseFragment<FragmentMindMapBinding>(FragmentMindMapBinding::inflate) {


    var pendingRetries: Int = 0
    var pendingCount: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // repeatOnLifecycle restarts the subscription each time the lifecycle reaches CREATED
            // again and cancels it when the fragment is destroyed.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                FlowEventBus.subscribe<String>("DownloadMindMap") {
                    AppLog.log("DownloadMindMap")
                    // An exception from reaching binding or the WebView is logged here, so one
                    // failed event does not end the subscription.
                    try {
                        binding.webView.evaluateJavascript(
                            "javascript:getImage()",
                            NoOpValueCallback.instance,
                        )
                    } catch (ex: Exception) {
                        AppLog.log("DownloadMindMap Error:[$ex]")
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        binding.scalePlus.setOnClickListener(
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
        binding.webView.setInitialScale(25)
        binding.webView.webViewClient =
            object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String,
                ): Boolean {
                    AppLog.log("shouldOverrideUrlLoading:[$url]")
                    // 返回 true 表示 WebView 已处理该 URL
                    // 返回 false 表示继续加载 URL
                    return false
                }

                override fun onPageFinished(
                    view: WebView?,
                    url: String?,
                ) {
                    super.onPageFinished(view, url)
                    // onPageFinished may still fire while the fragment is being removed or after
                    // its view is gone, so getResult() runs only while a view exists.
                    if (!isRemoving && this@MindMapFragment.view != null) {
                        binding.webView.evaluateJavascript(
                            "javascript:getResult()",
                            MindMapValueCallback(this@MindMapFragment),
                        )
                    }
                }
            }

        binding.webView.setDownloadListener(
            MindMapDownloadListener(this)
        )

        // Posting defers the runnable to a later main-thread pass, after the client and download
        // listener above are already attached.
        binding.webViewContainer.post(MindMapLoadRunnable(this))
    }


    suspend fun shareImage(path: String) {
        // The path is paired with the fixed label "Mind-map image", and being suspend, this can
        // only be called from a coroutine.
        FlowEventBus.post("ShareImageUri", path to "Mind-map image")
    }

    suspend fun uploadInfo(fileDB: RecordFileEntity) {
        // Reports a mind-map export of this record by sending its cloudId and key under the
        // export_mindmap type.
        FlowEventBus.post(
            "UPLOAD_INFO",
            ReportInfoBean.ShareInfo(
                ReportInfoBean.export_mindmap,
                fileDB.cloudId,
                fileDB.key,
            ),
        )
    }
}

/*
 * Reads the asset template and replaces its <!--DATA--> placeholder with a script that defines
 * MINDMAP_DATA from the current record's formatted summary. The page then loads into whichever web
 * view the chosen constructor supplies.
 */
package p

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.pages.audiodetail.mindmap.FullScreenMindmapActivity
import ai.albeto.android.albeto.anew.pages.audiodetail.mindmap.MindMapFragment
import android.webkit.WebView
import home.HomeStatusLiveData

/**
 * Loads the mind map page (assets/mindmap/index.html) with the shown record's summary in it, in
 * the tab's or the full-screen view's web view.
 */
class MindMapLoadRunnable private constructor(private val webView: () -> WebView?) : Runnable {
    /**
     * Yields null once the fragment's view is gone, so a late run does nothing instead of reaching
     * a destroyed binding.
     */
    constructor(fragment: MindMapFragment) : this({ if (fragment.view == null) null else fragment.binding.webView })
    constructor(activity: FullScreenMindmapActivity) : this({ activity.binding.webView })

    override fun run() {
        val view = webView() ?: return
        val entity = AudioDetailViewModel.curRecordFileEntity.value ?: return
        val page = view.context.assets.open("mindmap/index.html").bufferedReader().use { it.readText() }
        // formatSummary's output is inserted as is, inside a double-quoted JavaScript string.
        val data = "<script>var MINDMAP_DATA = \"${HomeStatusLiveData.formatSummary(entity.summary, entity.sessionId)}\";</script>"
        // The asset base URL lets relative script and style paths in the page resolve from
        // assets/mindmap/.
        view.loadDataWithBaseURL("file:///android_asset/mindmap/", page.replace("<!--DATA-->", data), "text/html", "utf-8", null)
    }
}

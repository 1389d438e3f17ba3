package ai.albeto.android.albeto.anew.pages.audiodetail.mindmap

import android.content.Intent
import android.view.View

/** The mind map's scale button: the tab's opens the full-screen view, the full-screen view's closes it. */
class CellActionClickListener private constructor(
    private val fragment: MindMapFragment?,
    private val activity: FullScreenMindmapActivity?,
) : View.OnClickListener {
    constructor(fragment: MindMapFragment) : this(fragment, null)
    constructor(activity: FullScreenMindmapActivity) : this(null, activity)

    override fun onClick(v: View?) {
        fragment?.let { it.startActivity(Intent(it.requireContext(), FullScreenMindmapActivity::class.java)) }
        activity?.finish()
    }
}

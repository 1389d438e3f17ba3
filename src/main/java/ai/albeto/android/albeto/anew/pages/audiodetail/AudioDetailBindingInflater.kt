/*
 * Inflates the audio-detail layout into an AudioDetailBinding, in the (inflater, parent, attach)
 * function shape so it can be passed as a binding factory. The layout is inflated detached and
 * added to the parent only when asked. Then each view the binding holds is looked up by ID, so a
 * layout missing any of them fails here and not later.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import k1.AudioDetailBinding
import androidx.viewbinding.ViewBindings

internal object AudioDetailBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> AudioDetailBinding {
    override fun invoke(p1: LayoutInflater, p2: ViewGroup?, p3: Boolean): AudioDetailBinding {
        // Passing false makes inflate return the layout's own root rather than the parent, which
        // the root cast below relies on.
        val root = p1.inflate(R.layout.fragment_audio_detail, p2, false)
        // When attach is requested the parent must be non-null, or the !! throws.
        if (p3) {
            p2!!.addView(root)
        }

        // Looks up a required child view and fails with its resource name when it is absent.
        fun <T : View> required(id: Int): T =
            ViewBindings.findChildViewById(root, id) as T?
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // The root must be a ConstraintLayout, and each argument's view type is inferred from the
        // matching binding constructor parameter.
        return AudioDetailBinding(
            root as androidx.constraintlayout.widget.ConstraintLayout,
            required(R.id.ai_switch_layout),
            required(R.id.audio_title),
            required(R.id.back),
            required(R.id.copy_btn),
            required(R.id.download_btn),
            required(R.id.edit_btn),
            required(R.id.line),
            required(R.id.mode_noise),
            required(R.id.more),
            required(R.id.play_back),
            required(R.id.play_forward),
            required(R.id.play_seek_bar),
            required(R.id.play_speed),
            required(R.id.playable_time),
            required(R.id.played_time),
            required(R.id.player_control),
            required(R.id.player_icon),
            required(R.id.player_layout),
            required(R.id.player_split),
            required(R.id.sound_plus_mode),
            required(R.id.split),
            required(R.id.tab_container),
            required(R.id.tab_mindmap),
            required(R.id.tab_summary),
            required(R.id.tab_transcription),
            required(R.id.tag_layout),
            required(R.id.time),
            required(R.id.title_bar),
            required(R.id.tv_duration),
            required(R.id.view_pager)
        )
    }

}

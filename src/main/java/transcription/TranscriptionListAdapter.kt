/*
 * Shows transcript segments in a RecyclerView through ListAdapter, which diffs each submitted list
 * with Diff, keyed on start time. Binding fills the time and text, colours the text by
 * isSelected(), and sends taps to two nullable callbacks that the fragment assigns.
 */
package transcription

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import format.formatDuration

/**
 * The transcript's segments: each its start time and text, the playing one highlighted. A tap on
 * the text opens it in the editor ([onItemClick]); a tap on the time plays from it ([onPlayClick]).
 */
class TranscriptionListAdapter : ListAdapter<TranscriptionData, TranscriptionListAdapter.ViewHolder>(Diff) {

    /**
     * Both callbacks are read at tap time, so assigning them after rows are bound still works;
     * while null, taps do nothing.
     */
    var onItemClick: ((TranscriptionData) -> Unit)? = null
    var onPlayClick: ((TranscriptionData) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.time)
        val content: TextView = view.findViewById(R.id.content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_transcription, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.time.text = item.start_time.formatDuration()
        holder.content.text = item.content
        // The colour is chosen again on every bind, so a recycled holder never keeps an old
        // highlight.
        val color = if (item.isSelected()) R.color.ck_175cd3 else R.color.ck_1f1f1f
        holder.content.setTextColor(holder.itemView.resources.getColor(color))
        holder.content.setOnClickListener { onItemClick?.invoke(item) }
        holder.time.setOnClickListener { onPlayClick?.invoke(item) }
    }

    private object Diff : DiffUtil.ItemCallback<TranscriptionData>() {
        /**
         * Rows match by start_time, so two segments with the same start time count as one item
         * when diffing.
         */
        override fun areItemsTheSame(old: TranscriptionData, new: TranscriptionData) = old.start_time == new.start_time

        /**
         * isSelected() is compared on its own as well, so a change of highlight rebinds the row
         * even if equals does not cover it.
         */
        override fun areContentsTheSame(old: TranscriptionData, new: TranscriptionData) =
            old == new && old.isSelected() == new.isSelected()
    }
}

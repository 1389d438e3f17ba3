/*
 * Shows each transcript segment as its start time and an editable text field, and writes every
 * edit back into items as a copy of that segment with the new content. Callers read items after
 * editing to get the changed transcript. Replacing items redraws the whole list.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import format.formatDuration

/** The transcript's segments as text fields: [items] holds each segment with its edited text. */
class TranscriptionEditListAdapter : RecyclerView.Adapter<TranscriptionEditListAdapter.ViewHolder>() {

    var items: MutableList<TranscriptionData> = mutableListOf()
        set(value) {
            // Edits written back by the text watcher change the list in place and do not pass
            // through this setter, so typing causes no rebind.
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.time)
        val editText: EditText = view.findViewById(R.id.edit_text)
        var watcher: TextWatcher? = null
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_transcription_edit, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.time.text = item.start_time.formatDuration()
        // A recycled holder still carries the watcher from its previous bind. Without removing it,
        // watchers would pile up on the same field, each would fire on every keystroke, and the
        // setText below would fire them all.
        holder.watcher?.let { holder.editText.removeTextChangedListener(it) }
        holder.editText.setText(item.content)
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The position is read when the edit happens rather than captured at bind, because
                // rows can move. NO_POSITION, as for a row being removed, drops the edit.
                val at = holder.bindingAdapterPosition
                if (at != RecyclerView.NO_POSITION) items[at] = items[at].copy(content = s.toString())
            }
        }.also { holder.editText.addTextChangedListener(it) }
    }
}

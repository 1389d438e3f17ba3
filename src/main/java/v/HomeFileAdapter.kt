/*
 * Binds RecordFileEntity rows through a ListAdapter whose diff matches rows by key. The owner's
 * mode flags, search text and click lambdas are read at bind time, so a later change reaches only
 * rows bound after it. A null lambda hides its button, and the recover button also needs trash
 * mode. A bind with payloads refreshes only the info line, which shows sync progress instead of
 * the duration while a sync of the same file is under 100.
 */
package v

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.databinding.ItemHomeFileBinding
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import format.formatDuration
import home.HomeStatusLiveData

/**
 * The rows of a recordings list (home, search, recycle bin): name, duration and first tag; a tap
 * opens the file, and the row's buttons rename or delete it, or restore it in the recycle bin.
 */
class HomeFileAdapter : ListAdapter<RecordFileEntity, HomeFileAdapter.ViewHolder>(Diff) {
    var isSearchMode = false
    var isSearchResult = false

    /** In search results, this text is set in bold in each name. */
    var searchString: String? = null
    var isTrashMode = false

    var onItemClick: ((RecordFileEntity) -> Unit)? = null
    var onRecoverClick: ((RecordFileEntity) -> Unit)? = null
    var onRenameClick: ((RecordFileEntity) -> Unit)? = null
    var onDeleteClick: ((RecordFileEntity) -> Unit)? = null

    /**
     * Submits a copy, so later changes to the caller's list cannot alter the list DiffUtil
     * compares against.
     */
    fun setDataList(list: List<RecordFileEntity>) = submitList(list.toList())

    class ViewHolder(val binding: ItemHomeFileBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemHomeFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Any non-empty payload list takes the partial path; an empty one falls back to the full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // A sync payload only moves the row's progress.
        if (payloads.isNotEmpty()) showInfo(holder, getItem(position)) else onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            fileName.text = nameOf(item)
            showInfo(holder, item)
            val tag = item.tagEntityList.firstOrNull()
            fileTag.text = tag?.name ?: ""
            tag?.let { HomeStatusLiveData.tintTagView(fileTag, it.color) }
            fileRename.visibility = if (onRenameClick == null) View.GONE else View.VISIBLE
            fileDelete.visibility = if (onDeleteClick == null) View.GONE else View.VISIBLE
            fileRecover.visibility = if (isTrashMode && onRecoverClick != null) View.VISIBLE else View.GONE
            // The listeners capture this bind's item, so each rebind points them at the row's
            // current entity.
            root.setOnClickListener { onItemClick?.invoke(item) }
            fileRename.setOnClickListener { onRenameClick?.invoke(item) }
            fileDelete.setOnClickListener { onDeleteClick?.invoke(item) }
            fileRecover.setOnClickListener { onRecoverClick?.invoke(item) }
        }
    }

    private fun showInfo(holder: ViewHolder, item: RecordFileEntity) {
        val sync = item.syncData
        // Sync data counts only when its fileKey is this row's key and its progress is below 100:
        // progress 40 shows the syncing text with 40, and progress 100 or another file's sync
        // shows the duration.
        holder.binding.fileInfo.text = if (sync != null && sync.fileKey == item.key && sync.progress < 100) {
            holder.itemView.context.getString(R.string.file_syncing, sync.progress)
        } else {
            item.duration.formatDuration()
        }
    }

    private fun nameOf(item: RecordFileEntity): CharSequence {
        val name = item.fileName
        val search = searchString
        if (!isSearchResult || search.isNullOrEmpty()) return name
        val text = SpannableString(name)
        // The search ignores case, and after each match it resumes past that match; for the name
        // "Anna" and the search "an", only index 0 is bolded, because the next search starts at 2
        // and finds no further "an".
        var from = name.indexOf(search, ignoreCase = true)
        while (from >= 0) {
            text.setSpan(StyleSpan(Typeface.BOLD), from, from + search.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            from = name.indexOf(search, from + search.length, ignoreCase = true)
        }
        return text
    }

    private object Diff : DiffUtil.ItemCallback<RecordFileEntity>() {
        /**
         * Identity is the record key. Contents compare only name, duration, tag ids and delete
         * state, so a change in syncData alone is not a content change.
         */
        override fun areItemsTheSame(oldItem: RecordFileEntity, newItem: RecordFileEntity) = oldItem.key == newItem.key

        override fun areContentsTheSame(oldItem: RecordFileEntity, newItem: RecordFileEntity) =
            oldItem.fileName == newItem.fileName && oldItem.duration == newItem.duration &&
                oldItem.tagIdList == newItem.tagIdList && oldItem.deleteState == newItem.deleteState
    }
}

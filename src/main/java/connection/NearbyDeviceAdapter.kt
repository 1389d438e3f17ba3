/*
 * Lists scan results through ListAdapter, which diffs each submitted list against the last one
 * using Diff and rebinds only the rows that changed.
 */
package connection

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.dataSource.recorderDevice.CHRecorderDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import recorder.RecorderDevice

/**
 * The pens the connect screen's scan found: each its advertised name and serial number. A tap
 * hands the pen and its position to [onItemClick]; the picked row is marked selected.
 */
class NearbyDeviceAdapter : ListAdapter<RecorderDevice, NearbyDeviceAdapter.ViewHolder>(Diff) {

    /**
     * Null until the screen sets it; until then a tap does nothing.
     */
    var onItemClick: ((RecorderDevice, Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_device_name)
        val sn: TextView = view.findViewById(R.id.tv_device_sn)

        fun setSelected(selected: Boolean) {
            itemView.isSelected = selected
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_nearby_device, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = getItem(position)
        // The cast expects every listed RecorderDevice to wrap a CHRecorderDevice; any other type
        // throws here and in Diff.
        val device = model.device as CHRecorderDevice
        // Shows the device id when there is one, else the advertised name.
        holder.name.text = device.id ?: device.name
        holder.sn.text = device.sn
        // The position is read when the row is tapped, not when it was bound, so a row that moved
        // after a diff reports where it is now.
        holder.itemView.setOnClickListener { onItemClick?.invoke(model, holder.bindingAdapterPosition) }
    }

    private object Diff : DiffUtil.ItemCallback<RecorderDevice>() {
        /**
         * Two entries count as the same row when their names match; their contents count as equal
         * when the wrapped devices are equal.
         */
        override fun areItemsTheSame(old: RecorderDevice, new: RecorderDevice) =
            (old.device as CHRecorderDevice).name == (new.device as CHRecorderDevice).name

        override fun areContentsTheSame(old: RecorderDevice, new: RecorderDevice) = old.device == new.device
    }
}

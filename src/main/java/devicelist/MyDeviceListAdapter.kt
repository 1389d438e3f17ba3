/*
 * Shows the account's bound pens from a list that setList replaces whole, redrawing every row.
 * Each bind decides whether its row is the connected pen from the stored bound serial and the live
 * BLE state. Both click lambdas read their listener property only when tapped, so a listener set
 * after binding still applies.
 */
package devicelist

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.databinding.ItemMyDeviceBinding
import ai.albeto.android.albeto.util.manager.RecorderManager
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import home.HomeStatusLiveData

/**
 * The pens bound to the account: each row its picture, name and serial, and whether it is the
 * pen connected now. A tap on the row goes to [setOnItemClickListener]'s listener, a tap on its
 * arrow to [onConnectClick].
 */
class MyDeviceListAdapter : RecyclerView.Adapter<MyDeviceListAdapter.Holder>() {
    class Holder(val binding: ItemMyDeviceBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * setList copies the items into this list, so a later change to the caller's list shows only
     * after setList is called again.
     */
    private val devices = mutableListOf<DeviceBean.DeviceBody>()
    private var onItemClick: ((DeviceBean.DeviceBody) -> Unit)? = null
    var onConnectClick: ((DeviceBean.DeviceBody) -> Unit)? = null

    fun setOnItemClickListener(listener: (DeviceBean.DeviceBody) -> Unit) {
        onItemClick = listener
    }

    /**
     * The list is swapped whole with no diff, so the whole adapter is redrawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<DeviceBean.DeviceBody>) {
        devices.clear()
        devices.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemMyDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val device = devices[position]
        // Both must hold: the stored serial's pen reads offline while BLE is down, and every other
        // pen reads offline even while BLE is up.
        val connected = device.sn == PreferencesUtil.getInstance().getString("device_bind_sn_key") &&
            RecorderManager.getInstance().isBleConnected()
        holder.binding.apply {
            // The picture is chosen from the serial number, so rows of the same model share an
            // image.
            deviceImage.setImageResource(HomeStatusLiveData.deviceImageRes(device.sn))
            deviceName.text = device.name
            deviceSn.text = device.sn
            deviceState.setText(if (connected) R.string.connect_Connected else R.string.myDevice_HaveBeenOffline)
            root.setOnClickListener { onItemClick?.invoke(device) }
            connectBtn.setOnClickListener { onConnectClick?.invoke(device) }
        }
    }
}

/*
 * Shows a non-cancelable bottom sheet that tracks a device sync over WiFi. While the sheet is
 * resumed, it collects SyncData events from the event bus and uses them to update the speed text
 * and the progress bar from DeviceSyncManager's transfer ratio. A recorder listener is added in
 * onViewCreated and removed in onDestroyView. When the transfer is finishing, it swaps the sheet
 * to its end view.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager
import ai.albeto.android.albeto.anew.manager.sync.SyncData
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.databinding.FragmentWifiSyncBottomSheetBinding
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectWifiFailed
import ai.albeto.android.albeto.util.manager.RecorderManager
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetDialog
import listener.RecorderDeviceListener
import views.gone
import views.visible
import kotlinx.coroutines.launch
import logging.AppLog
import ai.albeto.android.albeto.base.ui.BaseBottomSheetFragment

class WifiSyncBottomSheetFragment :
    BaseBottomSheetFragment<FragmentWifiSyncBottomSheetBinding>(FragmentWifiSyncBottomSheetBinding::inflate) {

    companion object {
        const val initialState = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog)
            .apply {
                setCanceledOnTouchOutside(false)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with setCanceledOnTouchOutside(false), this stops back presses and outside taps
        // from closing the sheet, so only the buttons dismiss it.
        isCancelable = false
        setStyle(STYLE_NORMAL, R.style.AppBottomSheet)
        lifecycleScope.launch {
            // The subscription is cancelled when the sheet leaves RESUMED and restarted on resume,
            // so no UI updates run while it is paused.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                FlowEventBus.subscribe<SyncData>("DeviceSyncEvent") {
                    // The speed is shown with two decimals, so 3.5 becomes "3.50KB/s".
                    binding.fileSpeedText.text = "%.2fKB/s".format(it.speed)

                    val max = binding.syncProgress.max
                    // Once the bar is full, later events still refresh the speed but leave the
                    // progress alone.
                    if (max == binding.syncProgress.progress) return@subscribe

                    val transferRatio = DeviceSyncManager.transferRatio
                    binding.syncProgress.max = 100
                    // A ratio of 0.456 becomes 45 because toInt truncates, and 1.0 fills the bar.
                    binding.syncProgress.progress = (transferRatio * 100).toInt()
                }
            }
        }
    }

    /**
     * WiFi传输监听
     */
    private val wifiListener = object : RecorderDeviceListener {
        override fun onConnectWifiFailed(failed: CHConnectWifiFailed) {
            AppLog.w("设备Wifi连接失败")
        }

        override fun onTransferFinishing() {
            // Shows the end group with the finishing message and hides the sync and confirm
            // groups.
            binding.endText.setText(R.string.Finishing_wi_fi_transmission__please_wait___)
            binding.loading.setImageResource(R.drawable.wifi_loading)
            binding.endSureGroup.gone()
            binding.syncGroup.gone()
            binding.endGroup.visible()
        }
    }

    override fun onDestroyView() {
        // Removed before super so later callbacks cannot reach a released binding.
        RecorderManager.getInstance().removeListener(wifiListener)
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        RecorderManager.getInstance().addListener(wifiListener)
        DeviceSyncManager.syncCountLiveData.observe(viewLifecycleOwner) {
        }

        binding.cancelBtn.setOnClickListener {
            // Cancel stops auto sync before dismissing, whereas endBtn only dismisses.
            DeviceSyncManager.stopAutoSync()
            dismiss()
        }

        binding.endBtn.setOnClickListener {
            dismiss()
        }

        binding.endWifiBtn.setOnClickListener {
            // Only requests that the recorder close WiFi; the sheet stays open.
            RecorderManager.getInstance().reqWifiClose()
        }
    }
}

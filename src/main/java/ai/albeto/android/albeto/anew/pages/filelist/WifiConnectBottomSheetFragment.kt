/*
 * Shows a non-cancelable bottom sheet that follows the recorder's Wi-Fi enable and connect steps
 * and gives up after about three minutes. Recorder callbacks post into four LiveData states, and
 * view-scoped observers react to those states. The listener is registered with RecorderManager in
 * onViewCreated and removed in onDestroyView, and an Rx subscription lives in disposables for the
 * same span. The timeout coroutine is cancelled when state is saved and relaunched in onResume, so
 * it never dismisses after state loss.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.manager.BluetoothDeviceSearchManager
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.databinding.FragmentWifiConnectBottomSheetBinding
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHConnectWifiFailed
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHWifiStatus
import ai.albeto.android.albeto.util.manager.RecorderManager

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable

import java.util.concurrent.TimeUnit

import ai.albeto.android.albeto.base.ui.BaseBottomSheetFragment

import app.ble.response.BaseRsp
import app.ble.response.StatusRsp


import io.reactivex.rxjava3.disposables.CompositeDisposable

import emitter.Emitter

import handler.CloudSettingChannelHandler

import listener.ClickHandler
import listener.ObserveHandler

import logging.AppLog

import listener.RecorderDeviceListener

import repository.DeviceStatusRepository

import retry.DelayedRetry

import scheduler.SchedulerProvider


class WifiConnectBottomSheetFragment(
) : BaseBottomSheetFragment<FragmentWifiConnectBottomSheetBinding>(
    FragmentWifiConnectBottomSheetBinding::inflate
) {

    companion object {
        /**
         * This is the number of one-second delays, so 3 * 60 = 180 iterations, which is about
         * three minutes.
         */
        private const val TIMEOUT = 3 * 60
    }

    private var timeoutJob: Job? = null

    /**
     * Set only when onSaveInstanceState cancels a timer that was still running; onResume reads it
     * once, resets it and restarts the timer.
     */
    private var restartTimeoutOnResume = false

    private var callback: (() -> Unit)? = null

    /**
     * Only its schedulerProvider is used here, to pick the io and main schedulers for the
     * subscription.
     */
    private val bleClient = DeviceStatusRepository(SchedulerProvider())

    /**
     * Replaced with a new container on each onViewCreated and cleared in onDestroyView, so each
     * view gets its own set of subscriptions.
     */
    private var disposables = CompositeDisposable()

    /**
     * searchState starts at 0 and the others at -1; the shown callbacks post 1 to bleState and
     * wifiState on success, 2 to bleState on failure, and 2 to connectState.
     */
    private val searchState = MutableLiveData<Int>(0)
    private val bleState = MutableLiveData<Int>(-1)
    private val wifiState = MutableLiveData<Int>(-1)
    private val connectState = MutableLiveData<Int>(-1)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Together with isCancelable = false in onCreate, this keeps outside taps and back presses
        // from closing the sheet.
        bottomSheetDialog.setCanceledOnTouchOutside(false)
        return bottomSheetDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        setStyle(STYLE_NORMAL, R.style.AppBottomSheet)
    }

    override fun onDestroyView() {
        // Pairs with the add in onViewCreated; without it RecorderManager would keep holding this
        // listener after the view is gone.
        RecorderManager.get().remove(recorderCallback)
        disposables.clear()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stops the timer once state is saved, since it could no longer dismiss the dialog;
        // onResume starts it again.
        if (timeoutJob?.isActive == true) {
            restartTimeoutOnResume = true
        }
        // Cancels the timer in every case, but the restart flag is set only for a timer that was
        // active.
        timeoutJob?.cancel()
        timeoutJob = null
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        if (restartTimeoutOnResume) {
            restartTimeoutOnResume = false
            startTimeOut()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        disposables = CompositeDisposable()

        RecorderManager.get().add(recorderCallback)
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            // Makes the sheet's container transparent so the layout's own background shows.
            window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        with(binding) {
            // The integer passed to each handler is what tells apart the four buttons and the four
            // observed states.
            turnOnBtn.setOnClickListener(ClickHandler(this@WifiConnectBottomSheetFragment, 0))
            cancelBtn.setOnClickListener(ClickHandler(this@WifiConnectBottomSheetFragment, 1))
            cancelBtn2.setOnClickListener(ClickHandler(this@WifiConnectBottomSheetFragment, 2))
            tryAgainBtn.setOnClickListener(ClickHandler(this@WifiConnectBottomSheetFragment, 3))
            // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
            // even though the LiveData fields outlive it.
            searchState.observe(viewLifecycleOwner, ObserveHandler(this@WifiConnectBottomSheetFragment, 0))
            bleState.observe(viewLifecycleOwner, ObserveHandler(this@WifiConnectBottomSheetFragment, 1))
            wifiState.observe(viewLifecycleOwner, ObserveHandler(this@WifiConnectBottomSheetFragment, 2))
            connectState.observe(viewLifecycleOwner, ObserveHandler(this@WifiConnectBottomSheetFragment, 3))
        }

        // Each subscription takes a single item, and repeatWhen with DelayedRetry(200) controls
        // resubscription. distinctUntilChanged drops equal consecutive values, and throttleLatest
        // passes at most one item per 200 ms, keeping the newest. Upstream work runs on io and
        // results are delivered on main.
        disposables.add(
            Flowable.create(Emitter.source, BackpressureStrategy.BUFFER)
                .take(1)
                .repeatWhen(DelayedRetry(200))
                .distinctUntilChanged()
                .throttleLatest(200, TimeUnit.MILLISECONDS)
                .subscribeOn(bleClient.schedulerProvider.io())
                .observeOn(bleClient.schedulerProvider.main())
                .subscribe(CloudSettingChannelHandler(this))
        )
    }

    /**
     * 开始超时计时，超时后提示连接失败并关闭弹窗
     */
    fun startTimeOut() {
        timeoutJob?.cancel()
        timeoutJob = null
        // lifecycleScope cancels this job when the fragment is destroyed, and the delay loop is
        // also cancelled by onSaveInstanceState.
        timeoutJob = lifecycleScope.launch(Dispatchers.IO) {
            repeat(TIMEOUT) {
                delay(1000L)
            }
            // Runs only when state is known not to be saved; a null fragmentManager yields null,
            // which is not false, so the dismiss is skipped.
            if (fragmentManager?.isStateSaved == false) {
                // 连接失败
                FlowEventBus.post(
                    "SHOW_TOAST_DashboardActivity",
                    resources.getString(R.string.connect_ConnectionFails)
                )
                // Restarts device search before closing the sheet.
                BluetoothDeviceSearchManager.onStartBluetoothDeviceSearch()
                dismiss()
            }
        }
    }

    private val recorderCallback = object : RecorderDeviceListener {

        override fun onResponseBLECallback(bean: BaseRsp) {
            when (bean) {
                is StatusRsp -> {
                    AppLog.d("onResponseBLECallback bean: [$bean]")
                    // Status 0 sets both bleState and wifiState to 1; any other status sets only
                    // bleState to 2 and leaves wifiState unchanged.
                    if (bean.status == 0) {
                        AppLog.info("设备Wifi开启成功")
                        // postValue may be called from any thread and delivers on the main thread;
                        // onConnectWifiFailed instead sets value directly, which LiveData only
                        // allows on the main thread.
                        bleState.postValue(1)
                        wifiState.postValue(1)
                    } else {
                        AppLog.info("设备Wifi开启失败")
                        bleState.postValue(2)
                    }
                }

                else -> {}
            }
        }

        override fun onDeviceReset() {

        }

        override fun onDeviceUpdated() {

        }

        override fun onConnectWifiFailed(failed: CHConnectWifiFailed) {
            AppLog.info("设备Wifi连接失败")
            connectState.value = 2
        }

        override fun onWifiStatusChanged(
            status: CHWifiStatus,
            oldStatus: CHWifiStatus
        ) {
            // Only TURNING_OFF is handled, and it marks connectState as 2, the same value a
            // connect failure gives.
            when (status) {
                CHWifiStatus.TURNING_OFF -> {
                    connectState.postValue(2)
                }

                else -> {}
            }
        }
    }
}

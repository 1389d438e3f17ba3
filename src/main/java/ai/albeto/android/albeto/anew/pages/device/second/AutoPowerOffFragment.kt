/*
 * Shows the device's auto power-off choices, marks the current one and sends a new choice when a
 * row is tapped. On view creation it observes GlobalDeviceState.autoPowerOffType, then asks the
 * device for its setting through bleAgent with SessionCallbacks.scheduleShutDownCallback. Each
 * row's click calls TntManager.setScheduleShutDown with its type. The shutdown row first shows a
 * confirmation dialog. The check markers never change on a tap; they change only when the shared
 * autoPowerOffType value emits.
 */
package ai.albeto.android.albeto.anew.pages.device.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.util.helper.RecordingPenStateHelper
import ai.albeto.android.albeto.util.manager.TntManager
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.torsatec.penblesdk.Constants.AutoPowerOffType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import ai.albeto.android.albeto.databinding.FragmentDeviceAutoPoweroffBinding
import logging.AppLog
import kotlinx.coroutines.launch
import ai.albeto.android.albeto.base.ui.BaseFragment
import t1.SessionCallbacks

class AutoPowerOffFragment :
    BaseFragment<FragmentDeviceAutoPoweroffBinding>(FragmentDeviceAutoPoweroffBinding::inflate) {
    var tipsDialog: TipsOptionalButtonDialog? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The observer is registered before the device request is sent. Each emission shows only
        // the marker whose type equals the value and hides the other five, so a value matching
        // none of the six leaves every marker hidden.
        GlobalDeviceState.autoPowerOffType.observe(viewLifecycleOwner) {
            binding.hour1Choosed.isVisible = it == AutoPowerOffType.HOUR_1
            binding.hour5Choosed.isVisible = it == AutoPowerOffType.HOUR_5
            binding.min15Choosed.isVisible = it == AutoPowerOffType.MIN_15
            binding.min30Choosed.isVisible = it == AutoPowerOffType.MIN_30
            binding.offChoosed.isVisible = it == AutoPowerOffType.OFF
            binding.shutdownChoosed.isVisible = it == AutoPowerOffType.SHUT_DOWN
        }
        // Ask the device for its current auto power-off setting
        val manager = TntManager.getInstance()
        AppLog.d("getScheduleShutDown")
        // The reply is not returned here; it arrives through the passed callback.
        manager.bleAgent.getAutoPowerOff(manager.session, SessionCallbacks.scheduleShutDownCallback)

        // These handlers only send the request; the marker moves once autoPowerOffType emits the
        // new value.
        binding.hour1Layout.setOnClickListener {
            TntManager.getInstance().setScheduleShutDown(AutoPowerOffType.HOUR_1)
        }
        binding.hour5Layout.setOnClickListener {
            TntManager.getInstance().setScheduleShutDown(AutoPowerOffType.HOUR_5)
        }
        binding.min15Layout.setOnClickListener {
            TntManager.getInstance().setScheduleShutDown(AutoPowerOffType.MIN_15)
        }
        binding.min30Layout.setOnClickListener {
            TntManager.getInstance().setScheduleShutDown(AutoPowerOffType.MIN_30)
        }
        binding.offLayout.setOnClickListener {
            TntManager.getInstance().setScheduleShutDown(AutoPowerOffType.OFF)
        }
        binding.shutdownLayout.setOnClickListener {
            // Unlike the other rows, the shutdown request is not sent on tap; it sits in the block
            // handed to showTipsDialog.
            showTipsDialog(activity, R.string.shutdown_now, R.string.shutdown_tips, R.string.str_pay_rtc_reset_ok) {
                // Runs on the IO dispatcher in GlobalScope, so it is not tied to this fragment's
                // lifecycle. The loading event is posted before the shutdown request is sent.
                GlobalScope.launch(Dispatchers.IO) {
                    FlowEventBus.post("SHOW_LOADING_DashboardActivity", true)
                    RecordingPenStateHelper.getInstance()
                    TntManager.getInstance().setScheduleShutDown(AutoPowerOffType.SHUT_DOWN)
                }
            }
        }
        binding.back.setOnClickListener { requireActivity().onBackPressed() }
    }
}

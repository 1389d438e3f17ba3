/*
 * Settings screen for the recorder: it inflates its layout, wires the back and light-switch
 * buttons to click listeners, and then observes the view model. The UI state and the switching
 * flag each feed a RecorderObserver, and the global syncing flag feeds a BluetoothObserver. All
 * three are tied to the view lifecycle, so they stop when the view is destroyed.
 */
package ai.albeto.android.albeto.anew.pages.recording.setting

import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.helper.VoiceRecorderFunctionHelper
import ai.albeto.android.albeto.util.manager.TntManager
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import clicklistener.CellActionClickListener
import clicklistener.LightSwitchClickListener
import ai.albeto.android.albeto.base.ui.BaseFragment
import recordersetting.BluetoothObserver
import recordersetting.RecorderObserver
import ai.albeto.android.albeto.databinding.FragmentRecorderSettingsBinding
import utility.setupView

internal class RecorderSettingsFragment :
    BaseFragment<FragmentRecorderSettingsBinding>(FragmentRecorderSettingsBinding::inflate) {

    private val viewModel: RecorderSettingsViewModel by viewModels()

    companion object {
        val DEFAULT_MODE = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        binding.let { b ->

            //返回
            b.back.setOnClickListener(CellActionClickListener(this))

            //灯光开关
            b.lightSwitch.setOnClickListener(LightSwitchClickListener(this, b))

            // Passes the serial number stored under the device_bind_sn_key preference; the call's
            // result is not used here.
            VoiceRecorderFunctionHelper.instance.value.matchesSignalLightStatus(
                PreferencesUtil.getInstance().getString(
                    "device_bind_sn_key"
                )
            )

            b.lightSwitch.setupView()

        }

        viewModel.uiState.observe(viewLifecycleOwner, RecorderObserver(this, 0))

        viewModel.switching.observe(viewLifecycleOwner, RecorderObserver(this, 1))
        // The connection flag is read once here, so the BluetoothObserver keeps that value for the
        // life of this view even if the link changes later.
        TntManager.getInstance().isBleConnected.also { hasConnect ->

            GlobalDeviceState.isSyncing.observe(viewLifecycleOwner, BluetoothObserver(hasConnect, this)) // 绑定到 view 的生命周期而非 activity
        }
    }


}

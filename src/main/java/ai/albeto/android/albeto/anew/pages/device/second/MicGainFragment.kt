/*
 * Lets the user set the device microphone gain, kept within 0 to 30, and sends the chosen value
 * when the fragment is destroyed. The gainLevel field is shared state. The micGain observer seeds
 * it and the text field. The TextWatcher parses any text change into it and clamps it, and the
 * minus and plus buttons write gainLevel ∓ 1 into the field, so gainLevel changes only through the
 * watcher.
 */
package ai.albeto.android.albeto.anew.pages.device.second

import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.util.manager.TntManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import bundle.BundleBuilder
import analytics.Analytics
import ai.albeto.android.albeto.databinding.FragmentDeviceMicGainBinding
import logging.AppLog
import ai.albeto.android.albeto.base.ui.BaseFragment
import t1.SessionCallbacks

class MicGainFragment :
    BaseFragment<FragmentDeviceMicGainBinding>(FragmentDeviceMicGainBinding::inflate) {
    var gainLevel = 0

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onDestroy() {
        // Logs an analytics event only if the gain differs from the stored value, e.g. 12 against
        // 15.
        if (gainLevel != GlobalDeviceState.micGain.value) {
            Analytics.firebaseAnalytics.logEvent("device_mng_micgain", BundleBuilder().bundle)
        }
        // Send the chosen gain to the device
        val manager = TntManager.getInstance()
        val gain = gainLevel
        AppLog.d("setMicGain:[$gain]")
        // Sent on every destroy, even when the gain is unchanged.
        manager.bleAgent.setMicGain(gain, manager.session, SessionCallbacks.micGainCallback)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        GlobalDeviceState.micGain.observe(viewLifecycleOwner) {
            // Null emissions are skipped, leaving gainLevel and the field as they were.
            it?.let { gain ->
                gainLevel = gain
                binding.gainNum.setText(gain.toString())
            }
        }

        binding.minBtn.setOnClickListener {
            // At 0 the result stays 0 after coercion. The new text reaches gainLevel through the
            // watcher.
            binding.gainNum.setText((gainLevel - 1).coerceIn(0, 30).toString())
        }
        binding.plusBtn.setOnClickListener {
            binding.gainNum.setText((gainLevel + 1).coerceIn(0, 30).toString())
        }
        binding.back.setOnClickListener { requireActivity().onBackPressed() }
        binding.gainNum.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // Text that does not parse throws, so gainLevel keeps its last valid value.
                    // Typed "45" is clamped to 30 here, but the field still shows 45.
                    gainLevel = s.toString().toInt()
                    if (gainLevel < 0) {
                        gainLevel = 0
                    }
                    if (gainLevel > 30) {
                        gainLevel = 30
                    }
                } catch (e: Exception) {
                    AppLog.e("setMicGain:[$e]")
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        binding.gainNum.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // On focus loss the field is rewritten with the clamped value, e.g. "45" becomes
                // "30".
                binding.gainNum.setText(gainLevel.toString())
            }
        }
    }
}

package utility

import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.helper.VoiceRecorderFunctionHelper
import androidx.appcompat.widget.SwitchCompat

/** Shows the bound recorder's light as it was last reported. */
fun SwitchCompat.setupView() {
    isChecked = VoiceRecorderFunctionHelper.instance.value.matchesSignalLightStatus(
        PreferencesUtil.getInstance().getString("device_bind_sn_key")
    )
}

/*
 * Offers a lazily created helper that reads a JSON list of SignalLightStatus entries from
 * preferences and searches it for an entry with the given name.
 */
package ai.albeto.android.albeto.util.helper

import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.common.util.JsonUtils
import signal.SignalLightStatus

class VoiceRecorderFunctionHelper {

    companion object {
        val instance: Lazy<VoiceRecorderFunctionHelper> =
            lazy { VoiceRecorderFunctionHelper() }
    }

    /**
     * The stored JSON is read and parsed again on every call, and a null name matches only entries
     * whose name is null.
     */
    fun matchesSignalLightStatus(name: String?): Boolean {
        val json = PreferencesUtil.getInstance().getString("signal_light_status_list_key")
        val signalLightStatusList: ArrayList<SignalLightStatus> =
            JsonUtils.parseList(json, SignalLightStatus::class.java)

        // The matching entry is looked up, but the result does not affect the return value
        val status = signalLightStatusList.firstOrNull { it.name == name }

        return false
    }

}

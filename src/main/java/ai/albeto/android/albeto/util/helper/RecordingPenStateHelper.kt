/*
 * Gives one lazily created helper whose clearPenState wipes stored Bluetooth connection, recording
 * and bound-serial preference keys.
 */
package ai.albeto.android.albeto.util.helper

import ai.albeto.android.albeto.common.util.PreferencesUtil

class RecordingPenStateHelper {

    var enabled = true

    companion object {
        private val instance: Lazy<RecordingPenStateHelper> = lazy { RecordingPenStateHelper() }

        fun getInstance(): RecordingPenStateHelper {
            return instance.value
        }
    }

    /**
     * All five keys are removed in one call, and the enabled flag is left as it is.
     */
    fun clearPenState() {
        PreferencesUtil.getInstance().removeKeys(
            "bluetooth_connection_key",
            "recording_file_key",
            "recording_session_key",
            "record_timestamp_key",
            "device_bind_sn_key",
        )
    }

}

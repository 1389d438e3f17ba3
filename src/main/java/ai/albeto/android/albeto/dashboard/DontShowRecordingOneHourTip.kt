/*
 * Checkbox callback that stores a flag in preferences to hide the recording one-hour tip.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.common.util.PreferencesUtil

object DontShowRecordingOneHourTip : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // An unchecked box writes nothing, so a previously stored true stays.
        if (checked) {
            PreferencesUtil.getInstance().put(
                "DONT_SHOW_RECORDING_ONE_HOUR_TIP",
                true
            )
        }
    }
}

package recordersetting

import ai.albeto.android.albeto.anew.pages.recording.setting.RecorderSettingsFragment
import ai.albeto.android.albeto.databinding.FragmentRecorderSettingsBinding
import androidx.lifecycle.Observer

/** The light can be switched only with the recorder joined and not syncing. */
internal class BluetoothObserver(
    private val hasConnect: Boolean,
    private val fragment: RecorderSettingsFragment,
) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        (fragment.binding as FragmentRecorderSettingsBinding).lightSwitch.isEnabled = hasConnect && value != true
    }
}

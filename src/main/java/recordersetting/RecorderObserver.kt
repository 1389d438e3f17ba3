/*
 * One observer class serves two streams; kind picks how each value is read, and any other kind
 * ignores its values.
 */
package recordersetting

import ai.albeto.android.albeto.anew.pages.recording.setting.RecorderSettingsFragment
import ai.albeto.android.albeto.databinding.FragmentRecorderSettingsBinding
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment

/** The recorder settings screen's view model streams: [kind] 0 the UI state, 1 the light switching. */
internal class RecorderObserver(
    private val fragment: RecorderSettingsFragment,
    private val kind: Int,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            // Any state other than Dismiss is ignored.
            0 -> if (value is RecorderSettingsUiState.Dismiss) {
                NavHostFragment.findNavController(fragment).navigateUp()
            }
            // Only true disables the switch; false and null both enable it.
            1 -> (fragment.binding as FragmentRecorderSettingsBinding).lightSwitch.isEnabled = value != true
        }
    }
}

package clicklistener

import ai.albeto.android.albeto.anew.pages.recording.setting.RecorderSettingsViewModel
import ai.albeto.android.albeto.databinding.FragmentRecorderSettingsBinding
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** The recorder light switch: asks the recorder to turn its light on or off as the switch now shows. */
internal class LightSwitchClickListener(
    private val fragment: Fragment,
    private val binding: FragmentRecorderSettingsBinding,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val viewModel = ViewModelProvider(fragment)[RecorderSettingsViewModel::class.java]
        val on = binding.lightSwitch.isChecked
        fragment.lifecycleScope.launch { viewModel.toggleLEDSwitch(on) }
    }
}

package handler

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.recording.RecordingFragment
import androidx.navigation.fragment.NavHostFragment
import io.reactivex.rxjava3.functions.Consumer
import navigation.navigateTo

/** The recording screen's device button: opens the recorder's settings (its light). */
class CloudSettingChannelHandler(private val fragment: RecordingFragment) : Consumer<Unit> {
    override fun accept(click: Unit) {
        navigateTo(R.id.action_recordingFragment_to_recorderSettingsFragment, NavHostFragment.findNavController(fragment))
    }
}

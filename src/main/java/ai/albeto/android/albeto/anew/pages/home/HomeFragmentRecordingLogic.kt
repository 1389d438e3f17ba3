/*
 * Handles a tap on the record button. A shared click flag lets only the first tap through. If the
 * recorder is already recording or paused, it navigates to the recording screen. Otherwise it
 * posts a loading signal and starts a sync recording with the scene stored in preferences.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import androidx.navigation.fragment.NavHostFragment
import logging.AppLog
import navigation.navigateTo

suspend fun HomeFragment.homeFragmentRecordingLogic() {
    // Guards against repeated clicks
    if (HomeViewModel.isRecordClicked) {
        AppLog.info("重复点击")
        return
    }
    // The flag is shared through HomeViewModel and stays set after this returns; later taps exit
    // early until something clears it.
    HomeViewModel.isRecordClicked = true
    // Both an active and a paused recording count as a session in progress, so either one leads
    // back to the recording screen.
    if (RecorderManager.getInstance().isDeviceRecording() || RecorderManager.getInstance().isPaused()) {
        navigateTo(
            R.id.action_homeFragment_to_recordingFragment,
            NavHostFragment.findNavController(this)
        )
    } else {
        // Loading is shown before startSyncRecord so the start request is already covered by the
        // indicator.
        FlowEventBus.post<Boolean>("SHOW_LOADING_DashboardActivity", true)
        AppLog.debug("开始录音")
        TntManager.getInstance().startSyncRecord(
            PreferencesUtil.getInstance().getInt("recorder_scene_key")
        )
    }
}

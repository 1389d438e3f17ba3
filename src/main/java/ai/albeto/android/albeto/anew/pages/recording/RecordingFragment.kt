/*
 * Runs the recording screen. Button clicks become TntManager pause, continue, start and end calls,
 * chosen by the view model's recordStatus, and view-model observers redraw the time, the buttons,
 * the scene text and the waveform. While the fragment is resumed, decibel readings from the event
 * bus go into viewModel.decibelQueue through DecibelCollector. A 25 ms loop on the IO dispatcher
 * drains that queue into the waveform and advances the two-digit fraction after the seconds.
 * Restored state flows the other way: onStart asks the view model to recover data, and the dbList
 * observer redraws it. clearMemo wipes the shared dbHistory and the stored timestamp.
 */
package ai.albeto.android.albeto.anew.pages.recording

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.anew.pages.home.HomeViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.databinding.FragmentRecordingBinding
import ai.albeto.android.albeto.util.manager.TntManager
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jakewharton.rxbinding4.view.clicks
import format.formatDuration
import handler.CloudSettingChannelHandler
import io.reactivex.rxjava3.kotlin.addTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.observeState
import logging.AppLog
import androidx.navigation.fragment.NavHostFragment
import ai.albeto.android.albeto.base.ui.BaseFragment
import ui.RecordingViewState

class RecordingFragment :
    BaseFragment<FragmentRecordingBinding>(FragmentRecordingBinding::inflate) {

    val viewModel by viewModels<RecordingViewModel>()
    lateinit var tipsOptionalButtonDialog: TipsOptionalButtonDialog
    /**
     * Two-digit fraction shown after the seconds; each loop tick adds 2, and it wraps to 0 when it
     * reaches 100 (98 becomes 100, then 0).
     */
    private var index = 0
    /**
     * Fades from full alpha to 0.1 and back, each pass taking 800 ms, repeating forever (set up in
     * onCreate); it runs on stateLayout while recordingState is true.
     */
    private val blinkAnimation = AlphaAnimation(1.0f, 0.1f)

    companion object {
        const val TAG_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HomeViewModel.isFirstLoad = false

        blinkAnimation.duration = 800
        blinkAnimation.repeatCount = Animation.INFINITE
        blinkAnimation.repeatMode = Animation.REVERSE

        // This is tied to the fragment's lifecycle, not the view's: collection stops when the
        // fragment drops below RESUMED and starts again on each resume.
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                FlowEventBus.eventFlow<Double>(
                    "DeviceReceiveDecibel"
                ).collect(DecibelCollector(this@RecordingFragment))
            }
        }

    }
    override fun onStart() {
        super.onStart()
        // If the device is still recording or a save is pending, stored decibel data is recovered
        // so that the dbList observer can rebuild the waveform.
        if (TntManager.getInstance().isDeviceRecording() || TntManager.getInstance().isSaveFilePending()) {
            viewModel.recoverDBData()
        }
    }

    @SuppressLint("ResourceAsColor", "ResourceType")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        // exitRecording reads this lateinit dialog, so it has to be set before the back button can
        // be clicked.
        tipsOptionalButtonDialog = TipsOptionalButtonDialog(requireContext())

        with(binding) {
            back.setOnClickListener {
                exitRecording()
            }
            recordBtn.setOnClickListener {
                // The action follows the current status: RECORDING pauses, PAUSED continues with
                // the current scene, and any other status, including null, starts a new recording.
                // All three go through launchProcessWithDelay.
                if (viewModel.recordStatus.value == RecordStatus.RECORDING) {
                    viewModel.launchProcessWithDelay {
                        TntManager.getInstance().pauseRecord()
                    }
                } else  if (viewModel.recordStatus.value == RecordStatus.PAUSED) {
                    viewModel.launchProcessWithDelay {
                        TntManager.getInstance().continueRecord(viewModel.recordScene,null,false)
                    }
                } else {
                    viewModel.launchProcessWithDelay {
                        TntManager.getInstance().startRecord(viewModel.recordScene)
                    }
                }
            }
            tvSave.setOnClickListener {
                viewModel.launchIo {
                    AppLog.i("结束录音并保存")
                    // The saved history and timestamp are cleared before ending, so a later
                    // recording cannot restore this one's waveform or time.
                    clearMemo()
                    TntManager.getInstance().endRecord(flag = false, deviceRecordingType = viewModel.deviceRecordingType)
                }
            }
            tvDelete.setOnClickListener { DeleteRecordingAction(this@RecordingFragment).invoke() }
            // Device-button clicks are throttled before CloudSettingChannelHandler handles them.
            // The subscription joins compositeDisposable so it is disposed with it.
            deviceBtn.clicks()
                .compose(clickThrottle())
                .subscribe(CloudSettingChannelHandler(this@RecordingFragment))
                .addTo(compositeDisposable)
        }

        viewModel.apply {
            viewState.observeState(this@RecordingFragment, RecordingViewState::progress) {
                AppLog.i("当前录制的时间 $it")
                val progressStr = it.formatDuration()

                binding.tvRecordingTime.text = progressStr
            }
            // Empty lists are ignored. Otherwise the restored list replaces the waveform, and at
            // most the last 200 points are kept: with 350 entries, subList(150, 350) is drawn.
            viewState.observeState(this@RecordingFragment, RecordingViewState::dbList) {
                AppLog.i("恢复的分贝列表大小 ${it.size}")
                if (it.isNotEmpty()) {
                    // Clearing first makes the restored points replace the old ones rather than
                    // add to them.
                    binding.pwlAmplitudeRecord.amplitudes.clear()
                    //不足200个的话全部显示就行，不需要特殊处理
                    if (it.size < 200) {
                        binding.pwlAmplitudeRecord.pushAmplitudes(it.toMutableList())
                    } else {
                        //只显示末尾的一段点
                        binding.pwlAmplitudeRecord.pushAmplitudes(it.subList(it.size - 200, it.size).toMutableList())
                    }
                    // For restored data, the time comes from the stored timestamp, not from the
                    // progress field, and the fraction is reset to ".00".
                    viewModel.recordTimestamp =
                        PreferencesUtil.getInstance().getLong("record_timestamp_key")

                    val progressStr = viewModel.recordTimestamp.formatDuration()
                    AppLog.i("currentPauseProgress $progressStr")

                    binding.tvRecordingTime.text = progressStr
                    binding.tvRecordingMilltime.text = ".00"
                }

            }

            // RECORDING hides save, delete and the scene text. PAUSED shows save and delete but
            // leaves the scene text hidden. Any other status changes nothing.
            recordStatus.observe(viewLifecycleOwner) { status ->
                when (status) {
                    RecordStatus.RECORDING -> {
                        with(binding) {
                            recordBtn.setImageResource(R.drawable.vw_tablet_record_pause_selector)
                            tvRecordingMilltime.visibility = View.VISIBLE
                            tvSave.visibility = View.INVISIBLE
                            tvDelete.visibility = View.INVISIBLE
                            sceneText.visibility = View.INVISIBLE
                        }
                    }

                    // The button shows play, and a paused recording can be saved or deleted.
                    RecordStatus.PAUSED -> {
                        with(binding) {
                            recordBtn.setImageResource(R.drawable.vw_tablet_record_play_selector)
                            tvSave.visibility = View.VISIBLE
                            tvDelete.visibility = View.VISIBLE
                        }
                    }
                    else -> {

                    }
                }
            }

            sceneText.observe(viewLifecycleOwner) {
                binding.sceneText.text = it
            }

            timerLive.observe(viewLifecycleOwner) {
                // Every emission shows the no-answer toast, whatever its value.
                timeout()
            }

            recordingState.observe(viewLifecycleOwner) {
                if (it) {
                    binding.stateLayout.visibility = View.VISIBLE
                    binding.stateLayout.startAnimation(blinkAnimation)
                } else {
                    binding.stateLayout.clearAnimation()
                    binding.stateLayout.visibility = View.GONE
                }
            }
        }
        GlobalDeviceState.recScene.observe(viewLifecycleOwner) {
            // The scene updates both the shown text and recordScene, which the start and continue
            // calls pass to TntManager.
            viewModel.sceneText.value = it.recScene2Str(requireContext())
            viewModel.recordScene  = GlobalDeviceState.recScene.value
        }
        GlobalDeviceState.batteryState.observe(viewLifecycleOwner){
            with(binding) {
                deviceImage.setBatteryLevelIcon(it)
            }
        }
        GlobalDeviceState.isCharging.observe(viewLifecycleOwner){
            with(binding){
                deviceUsbIcon.visibility = if(it) View.VISIBLE else View.GONE
            }
        }


        // The lifecycle is captured here, on the main thread, before the loop moves to the IO
        // dispatcher.
        val viewLifecycle = viewLifecycleOwner.lifecycle
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            viewLifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Each tick adds one point at index 0, the front of the list, and calls
                // postInvalidate, which may be called off the main thread. No point is added while
                // a save is pending.
                while (true) {
                    if(!TntManager.getInstance().isSaveFilePending()){
                        if (viewModel.decibelQueue.isNotEmpty()) {
                            binding.pwlAmplitudeRecord.apply {
                                // If poll returns null, 200.0 is added instead, the same value
                                // used when the queue is empty.
                                amplitudes.add(0, viewModel.decibelQueue.poll() ?: 200.0)
                                amplitudes.size
                                postInvalidate()
                            }
                        } else {
                            binding.pwlAmplitudeRecord.apply {
                                // With no queued reading, a point is still added, so the waveform
                                // keeps moving at one point per tick.
                                amplitudes.add(0, 200.0)
                                amplitudes.size
                                postInvalidate()
                            }
                        }
                        index += 2
                        if (index >= 100) {
                            index = 0
                        }

                        // Values below 10 are zero-padded: 4 shows as ".04" and 12 as ".12".
                        val millStr = if (index < 10) "0$index" else index.toString()
                        // The loop runs on IO, so the TextView is updated by switching to the main
                        // dispatcher.
                        withContext(Dispatchers.Main) {
                            binding.tvRecordingMilltime.text = ".$millStr"
                        }
                    }
                    // The delay runs on every tick, including while a save is pending, so the loop
                    // keeps checking every 25 ms until the view leaves RESUMED.
                    delay(25)
                }
            }
        }
    }

    /** Clears what the screen kept of the recording that ends now (its decibels and time). */
    fun clearMemo() {
        // dbHistory belongs to the view model's companion, so clearing it affects every
        // RecordingViewModel instance.
        RecordingViewModel.dbHistory.clear()
        PreferencesUtil.getInstance().putLong("record_timestamp_key", 0L)
    }

    /** The pen left a command unanswered. */
    fun timeout() {
        showToast(getString(R.string.recording_no_answer))
    }

    fun exitRecording() {
        // Dismisses the dialog if it is showing, then pops the back stack up to and including
        // recordingFragment, because inclusive is true.
        if (tipsOptionalButtonDialog.isShowing) {
            tipsOptionalButtonDialog.dismiss()
        }
        NavHostFragment.findNavController(this).popBackStack(R.id.recordingFragment, true)
    }
}

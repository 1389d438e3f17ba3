/*
 * Builds the device management screen for one recorder, identified by the serial number in its
 * navigation arguments. onCreate creates the dialogs and, on the first creation only, may start a
 * firmware version update. onViewCreated wires the buttons to navigation, dialogs and view-model
 * actions, then observes the view model's uiState and the shared GlobalDeviceState and
 * HomeStatusLiveData to fill labels and switches. Each settings row is locked or unlocked from the
 * connection snapshot, the recording, syncing and Wi-Fi state, and the disableSettings argument.
 * isBoundDeviceConnected and canUpdateDevice are the checks the connection and update paths rely
 * on.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.anew.pages.profile.second.RestoreSettingBottomSheetFragment
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.dialog.CircularProgressBarDialog
import ai.albeto.android.albeto.component.dialog.DeviceCantUpdateDialog
import ai.albeto.android.albeto.component.dialog.InformationButtonDialog
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import ai.albeto.android.albeto.component.dialog.TipsDialog
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.dataSource.recorderDevice.CHRecorderDevice
import ai.albeto.android.albeto.dataSource.recorderDevice.VendorGenreModel
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHDeviceStatus
import ai.albeto.android.albeto.util.helper.RecordingPenStateHelper
import ai.albeto.android.albeto.util.helper.VoiceRecorderFunctionHelper
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import analytics.Analytics
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.jakewharton.rxbinding4.view.clicks
import com.torsatec.penblesdk.Constants
import ai.albeto.android.albeto.databinding.FragmentMyDeviceBinding
import io.reactivex.rxjava3.kotlin.addTo
import dimens.dp
import kotlinx.coroutines.launch
import livedata.observeState
import logging.AppLog
import home.HomeStatusLiveData
import ai.albeto.android.albeto.base.ui.BaseFragment
import ui.MyDeviceArgs
import r.MyDeviceAction
import r.MyDeviceEvent
import r.MyDeviceState
import ui.ScrollListener
import views.gone
import views.visible

class MyDeviceFragment : BaseFragment<FragmentMyDeviceBinding>(FragmentMyDeviceBinding::inflate) {
    /**
     * Scoped to this fragment, so it survives view recreation and holds the scroll offset restored
     * in onViewCreated.
     */
    val viewModel by viewModels<MyDeviceViewModel>()
    /**
     * The dialogs are lateinit because they need a Context and are built in onCreate; touching
     * them before onCreate has run throws UninitializedPropertyAccessException.
     */
    lateinit var circularProgressBarDialog: CircularProgressBarDialog
    /**
     * Shared by the disconnect and unbind buttons; each click rewrites its text and listeners
     * before showing it.
     */
    lateinit var tipsButtonDialog: TipsButtonDialog
    lateinit var deviceCantUpdateDialog: DeviceCantUpdateDialog
    lateinit var informationButtonDialog: InformationButtonDialog
    lateinit var tipsOptionalButtonDialog: TipsOptionalButtonDialog
    lateinit var restoreSettingBottomSheetFragment: RestoreSettingBottomSheetFragment
    lateinit var tipsDialog: TipsDialog
    val navArgs by navArgs<MyDeviceArgs>()
    /**
     * Set to true when the view model emits MyDeviceEvent.PendingDevice.
     */
    var pendingUpdate = false
    var hasNavigatedHome = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        circularProgressBarDialog = CircularProgressBarDialog(requireContext())
        tipsButtonDialog = TipsButtonDialog(requireContext())
        deviceCantUpdateDialog = DeviceCantUpdateDialog(requireContext())
        informationButtonDialog = InformationButtonDialog(requireContext())
        tipsOptionalButtonDialog = TipsOptionalButtonDialog(requireContext())
        restoreSettingBottomSheetFragment = RestoreSettingBottomSheetFragment()
        tipsDialog = TipsDialog(requireContext())
        lifecycleScope.launch {
            // observeBackHome runs while the fragment is at least CREATED and is cancelled when it
            // is destroyed.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeBackHome()
            }
        }
        // A null savedInstanceState means this is the first creation, so a recreated fragment does
        // not start the version check a second time.
        if (savedInstanceState == null && navArgs.checkVersion) {
            if (canUpdateDevice()) {
                viewModel.updateDeviceVersion()
            } else {
                showCantUpdateDialog()
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        circularProgressBarDialog.binding.apply {
            progressBar.setMArcStrokeWidth(10.dp)
            progressBar.setMOffset(10.dp)
        }
        // Choosing restore in the bottom sheet runs the same factory reset as the dialog confirmed
        // further down.
        restoreSettingBottomSheetFragment.onRestoreChoice = {
            viewModel.doRestoreFactory()
        }

        RecordingPenStateHelper.getInstance()
        binding!!.apply {
            // The name and image come from the connected recorder when it is a CHRecorderDevice,
            // otherwise from the serial number passed in the arguments; the defaultDeviceName
            // observer may later replace the name.
            val device = RecorderManager.getInstance().getCurrentDevice()?.device as? CHRecorderDevice
            if (device != null) {
                deviceName.text = device.sn
                deviceImage.setImageResource(HomeStatusLiveData.deviceImageRes(device.sn))

            } else {
                deviceName.text = navArgs.sn
                deviceImage.setImageResource(HomeStatusLiveData.deviceImageRes(navArgs.sn))
            }
            scrollView.setOnScrollChangeListener(
                ScrollListener(this@MyDeviceFragment)
            )
            // The offset is read from the view model, which outlives the view, so the list keeps
            // its position when the view is rebuilt.
            scrollView.scrollY = viewModel.scrollY
            editNameBtn.setOnClickListener {
                // The dialog is seeded with whatever name is currently displayed.
                findNavController().navigate(
                    MyDeviceFragmentDirections.actionDeviceDefaultNameDialogFragment(
                        deviceName.text.toString()
                    )
                )
            }
            recordingsDefaultBtn.setOnClickListener {
                findNavController().navigate(
                    MyDeviceFragmentDirections.actionUserRecordingsDefault()
                )
            }
            // Clicks pass through clickThrottle before the handler runs, and the subscription is
            // added to compositeDisposable so it is disposed along with it.
            disconnectionBtn.clicks().compose(clickThrottle()).subscribe {
                tipsButtonDialog.setDialogInfo(
                    context = requireContext(),
                    imgId = R.mipmap.device_disconnection,
                    title = getString(R.string.disconnectDevice_Dialog_Title),
                    desc1 = getString(R.string.disconnectDevice_Dialog_description),
                    btnStr = getString(R.string.common_disconnect_Bt),
                    onCancelListener = {
                        tipsButtonDialog.dismiss()
                    },
                    onConfirmListener = {
                        viewModel.onDispatch(MyDeviceAction.Disconnect)
                        tipsButtonDialog.dismiss()
                    },
                )
                // Skipping show when the dialog is already visible stops it being shown twice; its
                // listeners have still been replaced by the setDialogInfo call above.
                if (!tipsButtonDialog.isShowing) {
                    tipsButtonDialog.show()
                }
            }.addTo(compositeDisposable)
            unbindingBtn.clicks().compose(clickThrottle()).subscribe {
                tipsButtonDialog.setDialogInfo(
                    context = requireContext(),
                    imgId = R.mipmap.device_unbind_device,
                    title = getString(R.string.unbindDevice_Dialog_Title),
                    desc1 = getString(R.string.unbindDevice_Dialog_description),
                    btnStr = getString(R.string.unbindDevice_Dialog_Unbind),
                    onCancelListener = {
                        tipsButtonDialog.dismiss()
                    },
                    onConfirmListener = {
                        lifecycleScope.launch { runUnbindingCheck() }
                        tipsButtonDialog.dismiss()
                    },
                )
                if (!tipsButtonDialog.isShowing) {
                    tipsButtonDialog.show()
                }
            }.addTo(compositeDisposable)

            howToRecordBtn.setOnClickListener {
                findNavController().navigate(
                    MyDeviceFragmentDirections.actionHowRecordDialogFragment()
                )
            }
            recordingIndicator.setOnClickListener {
                // matchesSignalLightStatus returns a nullable result; a null or false result makes
                // the tap do nothing.
                val isBindDevice = VoiceRecorderFunctionHelper.instance.value
                    .matchesSignalLightStatus(PreferencesUtil.getInstance().getString("device_bind_sn_key"))
                isBindDevice?.let {
                    if (it) {
                        // The command is the opposite of the current switch: ON sends OFF, OFF
                        // sends ON. The switch itself only changes when
                        // GlobalDeviceState.saveRawFileType reports the new value.
                        viewModel.setSaveRAWFile(if (recordingIndicator.switchState) Constants.SaveRAWFile.OFF else Constants.SaveRAWFile.ON)
                    }
                }
            }
            slowChargeSwitch.setOnClickListener {
                val isBindDevice = VoiceRecorderFunctionHelper.instance.value
                    .matchesSignalLightStatus(PreferencesUtil.getInstance().getString("device_bind_sn_key"))
                isBindDevice?.let {
                    if (it) {
                        // Despite its name, this row opens the voice screen; its switch only
                        // mirrors GlobalDeviceState.isCharging.
                        findNavController().navigate(
                            MyDeviceFragmentDirections.actionDeviceVoiceFragment()
                        )
                    }
                }
            }
            noiseReductionBtn.setOnClickListener {
                findNavController().navigate(
                    MyDeviceFragmentDirections.actionNoiseReduction()
                )
            }
            micGainInfoBtn.setOnClickListener {
                informationButtonDialog.showInfoDialog(
                    desc1 = getString(R.string.common_note_title23),
                    desc2 = getString(R.string.common_note_title24),
                )
            }
            restoreDefaultSettings.clicks().compose(clickThrottle()).subscribe {
                val isBindDevice = VoiceRecorderFunctionHelper.instance.value
                    .matchesSignalLightStatus(PreferencesUtil.getInstance().getString("device_bind_sn_key"))
                isBindDevice?.let {
                    // Only a true match opens the dialog; null or false ignores the click.
                    if (it) {
                        tipsOptionalButtonDialog.setDialogInfo(
                            context = requireContext(),
                            imgId = R.mipmap.restart_dialog_ic,
                            title = getString(R.string.myDevice_restore_defaults),
                            desc1 = getString(R.string.albeto_pro_RestoreDefaultsDialog_description1),
                            desc2 = getString(R.string.albeto_pro_RestoreDefaultsDialog_description2),
                            leftBtnStr = getString(R.string.albeto_pro_RestoreDefaultsDialog_left_button),
                            rightBtnStr = getString(R.string.albeto_pro_RestoreDefaultsDialog_right_button),
                            optionalCtaCallBack = { confirmed ->
                                if (confirmed) {
                                    // The reset runs only on confirmation, but the dialog is
                                    // dismissed for either choice.
                                    viewModel.doRestoreFactory()
                                }
                                tipsOptionalButtonDialog.dismiss()
                            }
                        )
                        if (!tipsOptionalButtonDialog.isShowing) {
                            tipsOptionalButtonDialog.show()
                        }
                    }
                }
            }.addTo(compositeDisposable)

            formatStorageBtn.setOnClickListener {
                findNavController().navigate(
                    MyDeviceFragmentDirections.actionDeviceformatStorageDialogFragment()
                )
            }
            forgetWifiBtn.setOnClickListener {
                findNavController().navigate(
                    MyDeviceFragmentDirections.actionForgetWiFiFragment()
                )
            }
        }
        VoiceRecorderFunctionHelper.instance.value
            .matchesSignalLightStatus(PreferencesUtil.getInstance().getString("device_bind_sn_key"))
        // The recording indicator row is always shown, whatever the bound-device check above
        // returned.
        binding!!.recordingIndicator.visible()

        // Snapshot taken once when the view is created; the uiState observers below reuse this
        // value and do not re-run the connection check.
        val isConnected = isBoundDeviceConnected()
        viewModel.uiState.observeState(viewLifecycleOwner, MyDeviceState::isDisconnecting) { isDisconnecting ->
            if (!isDisconnecting) {
                // While a disconnect is in progress the button keeps its last enabled state; once
                // it ends, the button is enabled only if the device was connected and settings are
                // not disabled.
                binding?.disconnectionBtn?.isEnabled = isConnected && !navArgs.disableSettings
            }
        }
        viewModel.uiState.observeState(viewLifecycleOwner, MyDeviceState::isUnbound) { isUnbound ->
            if (isUnbound) {
                // After unbinding, the progress dialog is closed and the screen leaves the back
                // stack, because the device no longer belongs to the user.
                circularProgressBarDialog.dismiss()
                RecordingPenStateHelper.getInstance()
                findNavController().popBackStack()
            }
        }

        // Settings rows are locked while the bound device is offline or busy
        viewModel.uiState.map { state ->
                Pair(state.isRecording, state.isSyncing)
        }.distinctUntilChanged().observe(viewLifecycleOwner) { (isRecording, isSyncing) ->
            val disabled = !isConnected || isRecording || isSyncing || navArgs.disableSettings
            // Because the pair goes through distinctUntilChanged, this block runs only when
            // recording or syncing actually changes, not on every uiState emission.
            // restoreDefaultSettings is also written by the isRestoring observer below, so the
            // latest emission of either decides its state.
            if (disabled) {
                binding?.formatStorageBtn?.setClickableAndFocusable(false)
                binding?.howToRecordBtn?.setClickableAndFocusable(false)
                binding?.recordingIndicator?.setClickableAndFocusable(false)
                binding?.noiseReductionBtn?.setClickableAndFocusable(false)
                binding?.micGainInfoBtn?.setClickableAndFocusable(false)
                binding?.restoreDefaultSettings?.setClickableAndFocusable(false)
                binding?.recordingsDefaultBtn?.setClickableAndFocusable(false)
            } else {
                binding?.formatStorageBtn?.setClickableAndFocusable(true)
                binding?.howToRecordBtn?.setClickableAndFocusable(true)
                binding?.recordingIndicator?.setClickableAndFocusable(true)
                binding?.noiseReductionBtn?.setClickableAndFocusable(true)
                binding?.micGainInfoBtn?.setClickableAndFocusable(true)
                binding?.restoreDefaultSettings?.setClickableAndFocusable(true)
                binding?.recordingsDefaultBtn?.setClickableAndFocusable(true)
            }
        }
        // Like the disconnect button, unbind keeps its state while the operation runs, and
        // afterwards depends only on the connection snapshot.
        viewModel.uiState.observeState(viewLifecycleOwner, MyDeviceState::isUnbinding) { isUnbinding ->
            if (!isUnbinding) {
                binding?.unbindingBtn?.isEnabled = isConnected
            }
        }
        viewModel.uiState.observeState(viewLifecycleOwner, MyDeviceState::isRestoring) { isRestoring ->
            if (!isConnected || isRestoring || navArgs.disableSettings) {
                binding?.restoreDefaultSettings?.setClickableAndFocusable(false)
            } else {
                binding?.restoreDefaultSettings?.setClickableAndFocusable(true)
            }
        }
        // Forget Wi-Fi is kept out of the shared list above because it also needs an active Wi-Fi
        // connection; any one failing condition in the triple locks it.
        viewModel.uiState.map { state ->
                Triple(state.isRecording, state.isSyncing, state.isWifiConnected)
        }.distinctUntilChanged().observe(viewLifecycleOwner) { (isRecording, isSyncing, isWifiConnected) ->
            if (!isConnected || isRecording || isSyncing || !isWifiConnected || navArgs.disableSettings) {
                binding?.forgetWifiBtn?.setClickableAndFocusable(false)
            } else {
                binding?.forgetWifiBtn?.setClickableAndFocusable(true)
            }
        }

        viewModel.events.observe(viewLifecycleOwner) {
            when (it) {
                // Only PendingDevice is acted on; every other event is ignored here.
                MyDeviceEvent.PendingDevice -> {
                    pendingUpdate = true
                }

                else -> {

                }
            }
        }

        // The progress dialog follows the loading flag exactly: true shows it, false dismisses it.
        viewModel.isLoading.observe(viewLifecycleOwner) {
            if (it) {
                circularProgressBarDialog.show()
            } else {
                circularProgressBarDialog.dismiss()
            }
        }

        GlobalDeviceState.isCharging.observe(viewLifecycleOwner) {
            binding?.apply {
                slowChargeSwitch.switchState = it
            }
        }
        GlobalDeviceState.isSyncing.observe(viewLifecycleOwner) {
        }

        GlobalDeviceState.saveRawFileType.observe(viewLifecycleOwner) {
            binding?.apply {
                recordingIndicator.switchState = it == Constants.SaveRAWFile.ON
            }
        }
        GlobalDeviceState.defaultDeviceName.observe(viewLifecycleOwner) {
            binding?.apply {
                // An empty or null stored name falls back to the serial number from the arguments.
                deviceName.text = if (!it.isNullOrEmpty()) it else navArgs.sn
            }
        }

        GlobalDeviceState.storageHours.observe(viewLifecycleOwner) {
            binding?.apply {
                formatStorageBtn.setStateInfo(
                    getString(
                        R.string.voiceLevel_Remaining_hrs,
                        if (it == 0) 10 else it
                    )
                )
            }
        }

        // The gain values are only written to the log; nothing on screen changes.
        GlobalDeviceState.vpuGain.observe(viewLifecycleOwner) {
            when (it) {
                Constants.VPUGain.LOW -> AppLog.d("vpuGain=LOW")
                Constants.VPUGain.HIGH -> AppLog.d("vpuGain=HIGH")
                else -> AppLog.d("vpuGain=$it")
            }
        }

        GlobalDeviceState.recScene.observe(viewLifecycleOwner) {
            binding?.noiseReductionBtn?.setStateInfo(
                when (it) {
                    Constants.RecScene.CALL -> getString(R.string.recScene_call)
                    else -> getString(R.string.recScene_meeting)
                }
            )
        }

        GlobalDeviceState.batteryState.observe(viewLifecycleOwner) {
            binding?.apply {
                batteryIcon.setImageResource(HomeStatusLiveData.batteryIconRes(it))
            }
        }

        GlobalDeviceState.recordingTimes.observe(viewLifecycleOwner) {
            binding?.apply {
                recordedCount.text = getString(R.string.myDevice_Points_Recorded, it)
            }
        }

        // Each connection-state emission re-runs isBoundDeviceConnected rather than reading the
        // emitted value, so the status banner also checks the serial number match.
        HomeStatusLiveData.connectState.observe(viewLifecycleOwner) {
            binding?.apply {
                if (isBoundDeviceConnected()) {
                    disconnectionBtn.visible()
                    statusBackground.setBackgroundColor(resources.getColor(R.color.ck_ecfdf3))
                    // statusDot takes a colour resource id, while the background and text colours
                    // are resolved through resources first.
                    statusDot.color = R.color.ck_12b76a
                    statusText.setTextColor(resources.getColor(R.color.ck_027a48))
                    statusText.setText(R.string.connect_Connected)
                } else {
                    disconnectionBtn.gone()
                    statusBackground.setBackgroundColor(resources.getColor(R.color.ck_f2f4f7))
                    statusDot.color = R.color.ck_101828_50
                    statusText.setTextColor(resources.getColor(R.color.ck_101828_50))
                    statusText.setText(R.string.myDevice_HaveBeenOffline)
                }
            }
        }

        // The same banner is applied straight away, so the screen shows the right status before
        // connectState emits.
        if (isBoundDeviceConnected()) {
            binding!!.apply {
                disconnectionBtn.visible()
                statusBackground.setBackgroundColor(resources.getColor(R.color.ck_ecfdf3))
                statusDot.color = R.color.ck_12b76a
                statusText.setTextColor(resources.getColor(R.color.ck_027a48))
                statusText.setText(R.string.connect_Connected)
            }
        } else {
            binding!!.apply {
                disconnectionBtn.gone()
                statusBackground.setBackgroundColor(resources.getColor(R.color.ck_f2f4f7))
                statusDot.color = R.color.ck_101828_50
                statusText.setTextColor(resources.getColor(R.color.ck_101828_50))
                statusText.setText(R.string.myDevice_HaveBeenOffline)
            }
        }

        // The gain requests are sent after all observers are registered.
        TntManager.getInstance().getVpuGain()
        TntManager.getInstance().getMicGain()

        // Locks every settings row and the disconnect button. The uiState observers above keep
        // these rows locked while this argument is set.
        if (navArgs.disableSettings) {
            binding!!.formatStorageBtn.setClickableAndFocusable(false)
            binding!!.forgetWifiBtn.setClickableAndFocusable(false)
            binding!!.howToRecordBtn.setClickableAndFocusable(false)
            binding!!.recordingIndicator.setClickableAndFocusable(false)
            binding!!.noiseReductionBtn.setClickableAndFocusable(false)
            binding!!.micGainInfoBtn.setClickableAndFocusable(false)
            binding!!.restoreDefaultSettings.setClickableAndFocusable(false)
            binding!!.recordingsDefaultBtn.setClickableAndFocusable(false)
            // The disconnect button is disabled outright instead of being made non-clickable like
            // the rows.
            binding!!.disconnectionBtn.disable()
        }
    }

    /**
     * Returns true only when the stored bound serial equals the argument's serial and the link is
     * up over BLE or Wi-Fi. Example: stored and argument both "A1" with BLE off but Wi-Fi ready
     * gives true; a different stored serial gives false whatever the links report.
     */
    fun isBoundDeviceConnected(): Boolean {
        val isBindDevice =
            PreferencesUtil.getInstance().getString("device_bind_sn_key") == navArgs.sn
        if (isBindDevice) {
            if (RecorderManager.getInstance().isBleConnected() || RecorderManager.getInstance().isWifiReady()) {
                return true
            }
        }
        return false

    }

    /**
     * Logs the caution event and shows the shared dialog. Cancel only closes it, while retry
     * re-runs canUpdateDevice and either starts the update or shakes the dialog content so the
     * user sees the device is still not ready.
     */
    fun showCantUpdateDialog() {
        Analytics.firebaseAnalytics.logEvent("device_mng_version_caution", Bundle())
        val dialog = deviceCantUpdateDialog
        // The listeners are reassigned on every call because the dialog instance is reused.
        dialog.cancelListener = { }
        dialog.confirmListener = {
            Analytics.firebaseAnalytics.logEvent("device_mng_version_caution_retry", Bundle())
            if (canUpdateDevice()) {
                dialog.dismiss()
                viewModel.updateDeviceVersion()
            } else {
                val animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.shake_privacy)
                dialog.binding.contentLayout.startAnimation(animation)
            }
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * The update is allowed only when no recording is running or paused according to
     * RecorderManager, TntManager reports no recording, and TntManager reports charging. Example:
     * not recording but unplugged returns false at the !isCharging check; plugged in while
     * TntManager reports recording returns false at the isRecording check.
     */
    fun canUpdateDevice(): Boolean {
        if (RecorderManager.getInstance().isRecordingPause()) {
            AppLog.d("updateIfCan:[isRecordingPause]")
            return false
        }
        if (RecorderManager.getInstance().isDeviceRecording()) {
            AppLog.d("updateIfCan:[isRecording]")
            return false
        }
        // Both RecorderManager checks have already returned false above, so isRecordingPause is
        // false here and isRecording comes from TntManager alone.
        val isRecordingPause = RecorderManager.getInstance().isRecordingPause()
        val isRecording =
            if (!RecorderManager.getInstance().isDeviceRecording() && !isRecordingPause) {
                // The subject is the constant TORSATEC, so this when always takes its single
                // branch and asks TntManager whether it is recording.
                when (VendorGenreModel.TORSATEC) {
                    VendorGenreModel.TORSATEC ->
                        TntManager.getInstance().isDeviceRecording()
                }
            } else {
                true
            }
        val isCharging = TntManager.getInstance().isCharging
        if (isRecording && !isCharging) {
            AppLog.d("updateIfCan:[isRecording && !isCharging]")
            return false
        }
        if (isRecordingPause) {
            AppLog.d("updateIfCan:[isRecordingPause]")
            return false
        }
        if (isRecording) {
            AppLog.d("updateIfCan:[isRecording]")
            return false
        }
        if (!isCharging) {
            AppLog.d("updateIfCan:[!isCharging]")
            return false
        }
        return true
    }

}

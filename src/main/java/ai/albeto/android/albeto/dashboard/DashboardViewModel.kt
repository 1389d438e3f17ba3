/*
 * Drives the dashboard screen: a recorder listener turns Bluetooth status, signal light and error
 * callbacks into one-shot DashboardEvents and home badge values, while lifecycle hooks start the
 * network checks. The listener is registered in onCreate and removed in onDestroy, so callbacks
 * arrive only between those two hooks. onCreate checks the app version and posts dialog requests
 * on FlowEventBus. onStart refreshes the cloud-bound device list and trims logs, and onResume
 * reloads tags. Each Bluetooth connect refreshes the bound list and, when a bound serial is
 * stored, checks the device firmware version.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.anew.api.bean.TagBean
import ai.albeto.android.albeto.anew.api.repository.DeviceRepository
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.dataSource.recorderDevice.CHRecorderDevice
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHBluetoothStatus
import ai.albeto.android.albeto.util.helper.RecordingPenStateHelper
import ai.albeto.android.albeto.util.log.LogSystemHelper
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import d1.ConnectionEvent
import d1.DashboardEvent
import d1.LoadingState
import ai.albeto.android.albeto.anew.api.repository.TagRepository
import listener.RecorderDeviceListener
import home.HomeStatusLiveData
import j1.ErrorEvent
import j1.RecorderEvent
import j1.SignalLightEvent
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import dispatchers.CoroutineDispatchers
import livedata.SingleLiveEvent
import q1.exceeds
import ai.albeto.android.albeto.common.util.JsonUtils
import livedata.postEvent
import com.blankj.utilcode.util.FileUtils

class DashboardViewModel(
    private val dispatchers: CoroutineDispatchers,
    private val deviceRepository: DeviceRepository,
    private val tagRepository: TagRepository,
    private val userRepository: UserRepository,
) : BaseViewModel(dispatchers) {


    val loadingState: LiveData<LoadingState> = MutableLiveData(LoadingState())

    /**
     * Callbacks and IO coroutines deliver events through postEvent rather than by setting the
     * value directly.
     */
    private val _event = SingleLiveEvent<DashboardEvent>()
    val eventLiveData: LiveData<DashboardEvent> = _event


    /**
     * Kept in a field so that onDestroy removes the same instance that onCreate added.
     */
    private val recorderListener = object : RecorderDeviceListener {
        override fun onBtStatusChange(deviceSn: String, status: CHBluetoothStatus) {
            when (status) {
                CHBluetoothStatus.CONNECTED -> {
                    // Runs on every connect, so the stored bound-device list is refreshed whenever
                    // the pen reconnects.
                    fetchCloudBoundDevice()
                    // The early return ends only this coroutine. The device version check below
                    // runs only when a bound serial is stored.
                    this@DashboardViewModel.launchUi {
                        val sn = PreferencesUtil.getInstance().getString("device_bind_sn_key")
                        AppLog.i("sn $sn")
                        if (sn.isEmpty()) {
                            return@launchUi
                        }
                    }
                    // Reads the preference again on the IO dispatcher, so checkDeviceVersion never
                    // runs while no bound serial is stored.
                    this@DashboardViewModel.launchIo {
                        if (PreferencesUtil.getInstance().getString("device_bind_sn_key").isEmpty()) return@launchIo
                        checkDeviceVersion()
                    }
                }

                // Clears the device-update badge and the pen state before the UI hears of the
                // disconnect.
                CHBluetoothStatus.DISCONNECTED -> {
                    HomeStatusLiveData.hasDeviceUpdate.postValue(false)
                    RecordingPenStateHelper.getInstance().clearPenState()
                    _event.postEvent(DashboardEvent.Disconnected)
                }

                else -> {
                }
            }
        }


        override fun onRefresh() {
            _event.postEvent(DashboardEvent.Refresh)
        }


        // Signal light changes arrive both here and through onRecorderEvent, and both paths share
        // the same gate.
        override fun onSignalLightStatus(deviceSn: String, event: SignalLightEvent) {
            postSignalLightState(event.isOn)
        }

        override fun onRecorderEvent(evt: RecorderEvent) {
            when (evt) {
                is SignalLightEvent -> {
                    postSignalLightState(evt.isOn)
                }
                is ErrorEvent -> {
                    _event.postEvent(DashboardEvent.Error(evt.error))
                }
            }
        }
    }

    /**
     * When pen state is not enabled, signal light changes are dropped rather than queued.
     */
    private fun postSignalLightState(isOn: Boolean) {
        if (RecordingPenStateHelper.getInstance().enabled) {
            _event.postEvent(DashboardEvent.SignalLight(isOn))
        }
    }

    /**
     * Compares major, then minor, then patch as integers. For example, installed 2.3.9 against
     * server 2.4.0 has equal majors and a minor of 4 > 3, so an update is needed. Server 2.3.1
     * against installed 2.3.9 gives no update. Every path except a forced update ends by posting
     * ShowGuide1Dialog.
     */
    private suspend fun checkAPPVersion() {
        val response = deviceRepository.getAppVersion()
        if (!response.isSuccess() || response !is DeviceBean.GetAppVersionRsp) {
            FlowEventBus.post("ShowGuide1Dialog", "")
            return
        }
        AppLog.i("getAppVersion:[$response]")
        var isNeedUpdate = false
        try {

            val currentVersion =
                AppContextHolder.getContext().packageManager.getPackageInfo(AppContextHolder.getContext().packageName, 0)
            val vName = currentVersion.versionName
            // When the server sends no version, 1.0.0 is used, which never exceeds an installed
            // version of 1.0.0 or later.
            val vNumber = response.data_version.version_number ?: "1.0.0"

            // A segment that is not a number, or fewer than three segments, throws here or below,
            // and the catch handles it.
            val versions = vName.split(".")
            val netVersions = vNumber.split(".")

            if (netVersions[0].toInt() > versions[0].toInt()) {
                isNeedUpdate = true
            }

            if (netVersions[0].toInt() == versions[0].toInt() && netVersions[1].toInt() > versions[1].toInt()) {
                isNeedUpdate = true
            }

            if (netVersions[0].toInt() == versions[0].toInt() && netVersions[1].toInt() == versions[1].toInt() && netVersions[2].toInt() > versions[2].toInt()) {
                isNeedUpdate = true
            }

            AppLog.i("对比更新完成:[$isNeedUpdate] [${versions}] --> [${netVersions}]")

            // The badge shows any newer version, but the blocking dialog only appears when the
            // server marks the update as forced.
            HomeStatusLiveData.hasAppUpdate.postValue(isNeedUpdate)
            if (isNeedUpdate && response.data_version.is_force) {
                FlowEventBus.post("SHOW_APP_VERSION_UPDATE_DIALOG", response.data_version.version_description ?: "")
            } else {
                FlowEventBus.post("ShowGuide1Dialog", "")
            }
        } catch (e: Exception) {
            AppLog.i("对比更新失败:[$e]")
            FlowEventBus.post("ShowGuide1Dialog", "")
        }
    }

    /**
     * Compares the server's version_number with the device's pinCode. With a server value of 12
     * and a pinCode of 10, the badge turns on. With no connected device, the comparison is against
     * 0.
     */
    private suspend fun checkDeviceVersion() {
        val device = TntManager.getInstance().getCurrentConnectedDevice()?.device as? CHRecorderDevice
        val response = deviceRepository.getDeviceVersion(device?.deviceEnterPwdCode.toString())
        AppLog.i("最新版本 ${response}")
        // A failed or mistyped response leaves hasDeviceUpdate unchanged.
        if (response.isSuccess()) {
            if (response is DeviceBean.GetVersionRsp) {
                if (response.data_version.version_number > (device?.pinCode ?: 0)) {
                    HomeStatusLiveData.hasDeviceUpdate.postValue(true)
                    // The update dialog is posted only for forced updates. Non-forced updates only
                    // set the badge.
                    if (response.data_version.is_force) {
                        FlowEventBus.post(
                            "SHOW_DEVICE_VERSION_UPDATE_DIALOG",
                            response.data_version.version_description
                        )
                    }
                } else {
                    HomeStatusLiveData.hasDeviceUpdate.postValue(false)
                }
            }
        }
    }

    /**
     * Starts on the UI coroutine and moves only the network call to IO. A null or empty list
     * removes the stored key, so no stale devices remain. A failed call keeps whatever was stored
     * before.
     */
    fun fetchCloudBoundDevice() {
        launchUi {
            val response = withContext(Dispatchers.IO) {
                deviceRepository.getBindList()
            }
            AppLog.i("设备绑定信息 ${response}")
            if (response.isSuccess()) {
                if (response is DeviceBean.GetBindListRsp) {
                    if (response.data_devices.isNullOrEmpty()) {
                        PreferencesUtil.getInstance().remove("cloud_bound_devices_key")
                    } else {
                        PreferencesUtil.getInstance().putString(
                            "cloud_bound_devices_key",
                            JsonUtils.toJson(response.data_devices.toList())
                        )
                    }
                }
            }
        }
    }

    /**
     * Disconnect tears down BLE and clears pen state directly, and Refresh reloads the bound list.
     * Any other event is ignored.
     */
    fun onConnectionEvent(event: ConnectionEvent) {
        when (event) {
            is ConnectionEvent.Disconnect -> {
                AppLog.d("断开连接")
                RecorderManager.getInstance().disconnectBle()
                RecordingPenStateHelper.getInstance().clearPenState()
            }
            is ConnectionEvent.Refresh -> {
                fetchCloudBoundDevice()
            }
            else -> {
            }
        }
    }

    /**
     * The result is not inspected, so a failed token update is not retried here.
     */
    fun updatePushToken(token: String) {
        launchIo {
            userRepository.updateUserInfo(push_token = token)
        }
    }


    /**
     * The listener is added before the version check is launched, so connection callbacks are not
     * missed while the check runs.
     */
    override fun onCreate() {
        super.onCreate()
        RecorderManager.getInstance().addListener(recorderListener)
        launchIo {
            checkAPPVersion()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RecorderManager.getInstance().removeListener(recorderListener)
    }

    /**
     * Each resume starts a new tag fetch. It runs in GlobalScope on IO, so it is not cancelled
     * with this view model.
     */
    override fun onResume() {
        super.onResume()
        val runnable: suspend () -> Unit = {
            val response = tagRepository.getTagList()
            if (response is TagBean.GetTagListRsp) {
                AppLog.i("拉取TAG --> [${response.data_filetag_total}]")
                HomeStatusLiveData.setTagList(response.data_filetag_list)
            }
        }
        // The coroutine name includes the lambda's hash code, which keeps each launch
        // distinguishable in logs.
        GlobalScope.launch(CoroutineName("asynchronousRun-pool-${runnable.hashCode()}") + Dispatchers.IO) {
            runnable()
        }
    }

    /**
     * Refreshes the bound devices each time the screen starts, then checks how large the log path
     * has grown.
     */
    override fun onStart() {
        super.onStart()
        fetchCloudBoundDevice()

        val logPath = LogSystemHelper.baseLogPath
        val logFile = FileUtils.getFileByPath(logPath)
        // A missing path counts as size 0. A directory and a file take the same length call.
        val fileSize = if (logFile == null) {
            0L
        } else {
            if (logFile.isDirectory) {
                FileUtils.getLength(logFile)
            } else {
                FileUtils.getLength(logFile)
            }
        }
        AppLog.d("日志文件大小为 $fileSize")
        // When exceeds reports the threshold is passed, the whole log path is deleted, not only
        // its oldest files.
        if (fileSize.exceeds(200)) {
            AppLog.d("日志文件超过 200MB 需要进行清理")
            FileUtils.delete(logPath)
        }
    }

    override fun onStop() {
        super.onStop()
    }

}

/*
 * Backs the device page: it exposes a loading flag, a page state and one-shot events, and changes
 * them from user actions and from recorder callbacks. The device listener is added in onCreate and
 * removed in onDestroy. Firmware update runs in order: Refresh stores the latest download URL and
 * version code, DownloadLatest downloads the file, and download completion calls startFotaPush,
 * which pushes from the connected device's version to that stored version. The companion flags are
 * shared by every instance and decide how connect and disconnect callbacks change state, including
 * whether a reconnect during a pending update counts as success.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.anew.api.repository.DeviceRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.dataSource.recorderDevice.CHRecorderDevice
import ai.albeto.android.albeto.dataSource.recorderDevice.VendorGenreModel
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHBluetoothStatus
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHOtaPushError
import ai.albeto.android.albeto.util.helper.RecordingPenStateHelper
import ai.albeto.android.albeto.util.manager.RecorderManager
import ai.albeto.android.albeto.util.manager.TntManager
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.DownloadCallback
import com.liulishuo.okdownload.DownloadTask
import app.ble.response.BaseRsp
import j1.BleResponseAck
import j1.BleResponseError
import app.ble.response.FotaResult
import analytics.Analytics
import logging.AppLog
import livedata.SingleLiveEvent
import app.storage.StoragePaths
import r.MyDeviceAction
import r.MyDeviceEvent
import r.MyDeviceState
import com.blankj.utilcode.util.FileUtils
import java.io.File
import dispatchers.CoroutineDispatchers
import livedata.postEvent
import livedata.postState
import livedata.setState
import listener.RecorderDeviceListener
import bundle.BundleBuilder
import com.torsatec.penblesdk.Constants
import t1.SessionCallbacks
import app.ble2.OtaPushHelper

class MyDeviceViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    internal val deviceRepository: DeviceRepository,
) : BaseViewModel(coroutineDispatchers) {
    val isLoading: LiveData<Boolean> get() = mutableIsLoading
    internal val mutableIsLoading = MutableLiveData(false)
    val uiState: LiveData<MyDeviceState> get() = mutableUiState
    internal val mutableUiState = MutableLiveData(MyDeviceState())
    val events: LiveData<MyDeviceEvent> get() = mutableEvents
    /**
     * SingleLiveEvent delivers each event once, so a toast or dialog is not shown again after the
     * view is recreated.
     */
    private val mutableEvents = SingleLiveEvent<MyDeviceEvent>()

    /**
     * Set by initRecordState; it stays null when there is no connection or the connected device is
     * not a CHRecorderDevice.
     */
    internal var connectedDevice: CHRecorderDevice? = null
    /**
     * Filled by a successful Refresh. DownloadLatest does nothing while this is empty.
     */
    internal var latestDownloadUrl = ""
    /**
     * The target version for the push. It is compared as a string with the device's versionCode
     * after reconnect.
     */
    internal var latestVersionCode = "";
    private var connectRetries = 0;

    /**
     * Reads the current connection when the model is created, so the page can show device data
     * before any callback arrives.
     */
    init {
        initRecordState()
    }


    companion object {
        /**
         * These companion flags are process-wide, not per instance, so every MyDeviceViewModel
         * reads and writes the same values.
         */
        var isFotaInProgress = false
        var isFotaPending = false
        var isDepairPending = false

        // 检验固件升级的结果
        fun handleFotaResult(viewModel: MyDeviceViewModel, code: Int) {
            // Cleared first, so every code, negative ones included, ends the pending state.
            isFotaPending = false
            if (code == 0) {
                viewModel.launchUi {
                    viewModel.mutableUiState.postState {
                        copy(isLoading = false, hasNewVersion = false)
                    }
                }
                return
            }

            if (code > 0) {
                val error = when (code) {
                    2 -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH
                    3 -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL
                    4 -> CHOtaPushError.OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE
                    5 -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT
                    6 -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_U_DISK_MODE
                    7 -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_RECORDING
                    else -> CHOtaPushError.OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL
                }
                viewModel.handleOTAPushError(error)
            }
            return
        }

        // 下载固件升级文件到本地路径
        fun onDownloadFile(viewModel: MyDeviceViewModel, downloadUrl: String, filePath: String) {
            val file = File(filePath)
            val localFilePath = Uri.fromFile(file)
            DownloadTask(
                downloadUrl,
                localFilePath,
                0,
                4096,
                16384,
                65536,
                2000,
                true,
                500,
                null,
                null,
                true,
                false,
                null,
                null,
                null,
            ).execute(object : DownloadCallback {
                override fun onCompleted() {
                    viewModel.startFotaPush(filePath)
                }
            })
        }

    }

    /**
     * Turns recorder callbacks into page state. It receives callbacks only between onCreate and
     * onDestroy.
     */
    private val mCHRecorderDeviceMessageResultDeviceListener = object : RecorderDeviceListener {
        override fun onBtStatusChange(address: String, status: CHBluetoothStatus) {
            AppLog.debug("onBtStatusChange:[$address] [$status] [$isFotaPending] [$isFotaInProgress]")
            when (status) {
                CHBluetoothStatus.CONNECTED -> {
                    if (isFotaPending) {
                        // Rereads the device after reconnect, so the version check below sees the
                        // version the device reports now.
                        initRecordState()

                        // If latestVersionCode is "2.1" and the device now reports "2.1", the
                        // result is 0 (success); any other value gives 99. With no device,
                        // toString yields "null", which never equals a real version code.
                        if (latestVersionCode == connectedDevice?.versionCode.toString()) {
                            handleFotaResult(this@MyDeviceViewModel, 0)
                        } else {
                            handleFotaResult(this@MyDeviceViewModel, 99)
                        }
                    }

                    // A reconnect ends the depair wait. Depair uses the separate isLoading
                    // LiveData, not uiState.
                    if (isDepairPending) {
                        isDepairPending = false
                        mutableIsLoading.postValue(false)
                    }
                }

                CHBluetoothStatus.DISCONNECTING, CHBluetoothStatus.DISCONNECTED -> {
                    // While an update is pending, a disconnect is expected. The return keeps
                    // loading shown and leaves the pen state in place.
                    if (isFotaPending) {
                        launchIo {
                            mutableUiState.postState {
                                copy(isLoading = true)
                            }
                        }
                        return
                    }

                    if (isDepairPending) {
                        launchIo { mutableIsLoading.postValue(true) }
                        return
                    }

                    // 如果处于其他固件升级过程中，暂停设备连接的UI刷新
                    if (isFotaInProgress) return

                    // Reached only when no update or depair is in progress.
                    launchUi { RecordingPenStateHelper.getInstance().clearPenState() }
                }


                else -> {
                    AppLog.info("其他状态")
                }
            }
        }

        override fun onOtaPushResult(sn: String, result: FotaResult) {
            // The device's status goes through the same code mapping as the reconnect check.
            handleFotaResult(this@MyDeviceViewModel, result.status)
        }

        override fun onOtaPushError(status: CHOtaPushError) {
            handleOTAPushError(status)
        }

        // Loading stays shown after the push finishes. Later callbacks clear it, such as the
        // reconnect result or a BLE ack.
        override fun onOtaPushComplete() { //固件升级完成
            launchUi {
                mutableUiState.postState {
                    copy(isLoading = true)
                }
            }
        }

        override fun onOtaPushProgress(percent: Double) { // 固件升级进度
            // Posted directly rather than through launchUi, so progress updates arrive without
            // waiting for a coroutine.
            mutableUiState.postState {
                copy(otaProgress = percent)
            }
        }

        override fun onClientDisconnect() {
            AppLog.info("WiFi 模式结束")
            mutableUiState.postState {
                copy(isLoading = false)
            }
        }

        override fun onResponseBLECallback(response: BaseRsp) {
            // An ack and an error both end loading; an error also clears pen state. Any other
            // response type is ignored.
            if (response is BleResponseAck) {
                launchUi {
                    mutableUiState.postState {
                        copy(isLoading = false)
                    }
                }
                return
            }

            if (response is BleResponseError) {
                RecordingPenStateHelper.getInstance().clearPenState()
                mutableUiState.postState {
                    copy(isLoading = false)
                }
                return
            }
        }

        override fun onResponseAck(sn: String, result: BleResponseAck) {
            // Sent as a one-shot event, so the success message shows once.
            mutableEvents.postEvent(MyDeviceEvent.FotaPushSuccess)
        }

        override fun onDeviceStatusUpdate(temperature: Double, radio: Double) {
            // 没有用到
        }
    }

    /**
     * Requires a current device that is a CHRecorderDevice; otherwise the cast throws. A server
     * status of -1 is treated like success, so local cleanup and device depair still run.
     */
    fun depairDevice(clearStorage: Boolean) {
        launchIo {
            mutableUiState.postState {
                copy(isLoading = true)
            }

            val serialNumber =
                (RecorderManager.getInstance().getCurrentDevice()?.device as CHRecorderDevice).sn
            AppLog.info("需要解绑的SN $serialNumber")
            val result = deviceRepository.unbindDevice(serialNumber)
            AppLog.info("解绑结果 $result")
            if (result.isSuccess() || result.status == -1){
                val recordList = RecordFilesRepository.INSTANCE.loadNormalRecordFilesByUser()
                // Removes only records for this serial number that have no cloud id and whose
                // isExisting is false. Records with a cloud id are kept.
                val filteredList = recordList.filter { it.isExisting.not() && it.cloudId.isBlank() && it.sn == serialNumber }
                RecordFilesRepository.INSTANCE.deleteRecordFiles(filteredList)
                DeviceSyncManager.cleanList()
                FlowEventBus.post("RefreshRecorderFiles", "")
                Analytics.firebaseAnalytics.logEvent(
                    "unbind_device",
                    BundleBuilder(7).bundle as Bundle,
                )
                // The bond is removed before depairDevice is called with the caller's clearStorage
                // choice.
                TntManager.getInstance().removeBondedDevice("ALBETO_NOTE")
                TntManager.getInstance().depairDevice(clearStorage)

            } else {
                mutableEvents.postEvent(MyDeviceEvent.DepairFailed)
            }
        }
    }

    /**
     * deviceSerialNum is filled from the device's versionCode, or an empty string when there is no
     * device. The device is then asked for its recording scene and its raw-file setting.
     */
    private fun initRecordState(){
        connectedDevice = TntManager.getInstance().connectionInfo?.device as? CHRecorderDevice
        AppLog.debug("ConnectedDevice $connectedDevice")
        mutableUiState.postState {
            copy(deviceSerialNum = connectedDevice?.versionCode ?: "")
        }
        GlobalDeviceState.defaultDeviceName.postValue(connectedDevice?.name)
        TntManager.getInstance().getRecScene()
        TntManager.getInstance().getSaveRawFileSetting()
    }

    fun onDispatch(viewAction: MyDeviceAction) {
        when (viewAction) {
            is MyDeviceAction.StartFotaPush -> startFotaPush(viewAction.filePath)

            MyDeviceAction.Refresh -> launchIo {
                // With no connected device, the action ends here and loading is never shown.
                val sn = connectedDevice?.sn ?: return@launchIo
                mutableUiState.postState {
                    copy(isLoading = true)
                }
                val response = deviceRepository.getDeviceVersion(sn)
                AppLog.debug("最新版本 $response")
                if (response.isSuccess() && response is DeviceBean.GetVersionRsp) {
                    val versionBody = response.data_version
                    latestDownloadUrl = versionBody.download_url
                    latestVersionCode = versionBody.version_code
                    // For example, server version_number 5 against pinCode 3 sets hasNewVersion.
                    // With no device, the comparison uses 0, so any positive number counts as new.
                    val hasNewVersion = versionBody.version_number > (connectedDevice?.pinCode ?: 0)
                    mutableUiState.postState {
                        copy(isLoading = false, hasNewVersion = hasNewVersion, latestVersion = versionBody)
                    }
                } else if (response.status != -1) {
                    mutableUiState.postState {
                        copy(isLoading = false, errorStatus = response.status)
                    }
                } else {
                    mutableUiState.postState {
                        copy(isLoading = false, deviceSerialNum = connectedDevice?.versionCode ?: "")
                    }
                }
            }

            MyDeviceAction.DownloadLatest -> launchIo {
                if (latestDownloadUrl.isNotEmpty()) {
                    mutableUiState.postState {
                        copy(isLoading = true)
                    }
                    // 取下载地址最后一个 "/" 之后的部分作为文件名
                    val fileName = latestDownloadUrl.substring(latestDownloadUrl.lastIndexOf("/") + 1)
                    // The name is appended straight onto the directory string; no separator is
                    // added.
                    val filePath = "${StoragePaths.getDownloadDir()}$fileName"
                    AppLog.debug("下载地址[$latestDownloadUrl] path:[$filePath]")
                    // An earlier copy is removed, so the download writes a fresh file at this
                    // path.
                    if (FileUtils.isFileExists(filePath)) {
                        FileUtils.delete(filePath)
                    }
                    // Loading stays set; OTA callbacks or handleOTAPushError clear it later.
                    onDownloadFile(this@MyDeviceViewModel, latestDownloadUrl, filePath)
                }
            }

            MyDeviceAction.Disconnect -> {
                AppLog.info("断开连接")
                RecorderManager.getInstance().disconnectBle()
                RecordingPenStateHelper.getInstance().clearPenState()
            }

            is MyDeviceAction.Unbind -> launchIo {
                mutableUiState.postState {
                    copy(isLoading = true)
                }
                val serialNumber = viewAction.sn
                AppLog.info("需要解绑的SN $serialNumber")
                val result = deviceRepository.unbindDevice(serialNumber)
                AppLog.info("解绑结果 $result")
                if (result.isSuccess()) {
                    mutableUiState.postState {
                        copy(isLoading = false, isUnbound = true)
                    }
                } else {
                    mutableEvents.postEvent(MyDeviceEvent.DepairFailed)
                }
            }

            // Uses setState on the calling thread, not postState inside a coroutine.
            MyDeviceAction.ResetState -> mutableUiState.setState { copy(isLoading = false) }

            else -> {}
        }
    }

    /**
     * vendorGenre is fixed to TORSATEC, so only that branch ever runs. fromVersion is empty when
     * no device is connected.
     */
    fun startFotaPush(filePath: String) {
        RecordingPenStateHelper.getInstance()
        val fromVersion = connectedDevice?.versionCode ?: ""
        val toVersion = latestVersionCode
        val vendorGenre = VendorGenreModel.TORSATEC
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                val tntManager = TntManager.getInstance()
                AppLog.info("appFotaPush:[$filePath] [$fromVersion] [$toVersion]")
                AppLog.info("isFotaPushing")
                val isFotaPushing: Boolean = OtaPushHelper.getInstance().isSending
                // 正在推送时不重复发起
                if (!isFotaPushing) {
                    tntManager.bleAgent.startOtaPush(filePath, fromVersion, toVersion, 0, tntManager.fotaPushListener)
                }
            }
            else -> {}
        }
    }

    /**
     * Ends loading and stores the error, which the page reads from otaError.
     */
    private fun handleOTAPushError(error: CHOtaPushError) {
        RecordingPenStateHelper.getInstance()
        launchUi {
            mutableUiState.postState {
                copy(isLoading = false, otaError = error)
            }
        }
    }

    /** The page's scroll position, kept across its view's recreation. */
    var scrollY = 0

    /** Restores the pen's settings to their defaults (the values the app starts from), one command each. */
    fun doRestoreFactory() {
        // isRestoring is set true before the three commands and false after their calls return,
        // whatever the device answers.
        launchIo {
            mutableUiState.postState { copy(isRestoring = true) }
            val tntManager = TntManager.getInstance()
            tntManager.setScheduleShutDown(Constants.AutoPowerOffType.OFF)
            tntManager.setVpuGain(Constants.VPUGain.MEDIUM)
            tntManager.bleAgent.setSaveRawFile(Constants.CommonSwitch.OFF, tntManager.session, SessionCallbacks.saveRawFileCallback)
            mutableUiState.postState { copy(isRestoring = false) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with the removal in onDestroy, so the listener does not outlive this model.
        RecorderManager.getInstance().addListener(mCHRecorderDeviceMessageResultDeviceListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        RecorderManager.getInstance().removeListener(mCHRecorderDeviceMessageResultDeviceListener)
    }

    override fun onResume() {
        super.onResume()
        // Asks for fresh device state each time the page resumes, so the page can update through
        // the registered callbacks.
        TntManager.getInstance().refreshDeviceState()
    }

}

/*
 * Backs the profile screen by loading the user's account data and device bindings into a
 * HistoryBindState exposed as uiState, and by turning recorder Bluetooth status changes into
 * events. onStart registers the recorder listener and starts the two fetches, and onStop removes
 * that same listener, so the two calls are meant to be paired. checkAPPVersion runs separately: it
 * asks the server for the latest app version and compares it with the installed version name.
 */
package ai.albeto.android.albeto.anew.pages.profile

import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.anew.api.bean.UserBean
import ai.albeto.android.albeto.anew.api.repository.DeviceRepository
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.dataSource.recorderDevice.status.CHBluetoothStatus
import ai.albeto.android.albeto.util.manager.RecorderManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dispatchers.CoroutineDispatchers
import livedata.postState
import livedata.postEvent
import livedata.setState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.RecorderDeviceListener
import livedata.SingleLiveEvent
import logging.AppLog
import state.HistoryBindState
import state.ProfileEvent

class PersonalCenterViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository
) : BaseViewModel(coroutineDispatchers) {

    /**
     * Starts from a default HistoryBindState; the fetches copy in single fields only, so every
     * other field keeps its default until something sets it.
     */
    private val mutableUiState = MutableLiveData(HistoryBindState())

    // Public interfaces that are exposed to the UI
    val uiState: LiveData<HistoryBindState> = mutableUiState

    // A public view of the internal events
    private val mutableEvents = SingleLiveEvent<ProfileEvent>()
    /**
     * Read-only view of the same object, so the UI can observe events but cannot post them.
     */
    val events: LiveData<ProfileEvent> = mutableEvents

    // Listen to the recorder device status
    private val recordingStatusListener: RecorderDeviceListener =
        object : RecorderDeviceListener {
            // Every status change produces the same event with no payload.
            override fun onBtStatusChange(sn: String, status: CHBluetoothStatus) {
                mutableEvents.postEvent(ProfileEvent.RecordingStatusChanged)
            }
        }

    // 获取用户设备绑定信息
    private suspend fun fetchUserBindDevice() {
        // Only the repository call runs on Dispatchers.IO; the coroutine then resumes on the
        // caller's dispatcher, where setState runs.
        val rsp: ApiResponse = withContext(Dispatchers.IO) { deviceRepository.getBindList() }
        AppLog.log("设备绑定信息 $rsp")
        // A response must both report success and be the bind-list subtype; a successful response
        // of any other type is ignored like a failure.
        if (rsp.isSuccess() && rsp is DeviceBean.GetBindListRsp) {
            // hasDevice is set here from whether the list has entries; a failed call leaves the
            // previous state as it is.
            mutableUiState.setState { copy(hasDevice = rsp.data_devices.isNotEmpty()) }
        }
    }

    private suspend fun fetchUserInformation() {
        val userInfoRsp: ApiResponse = withContext(Dispatchers.IO) { userRepository.getUser() }
        AppLog.log("用户信息 $userInfoRsp")
        if (userInfoRsp.isSuccess() && userInfoRsp is UserBean.GetUserRsp) {
            val userBean = userInfoRsp.data_user
            // The preferences are written before email is posted, and email is the only field of
            // this response that reaches uiState.
            PreferencesUtil.getInstance()
                .put("user_id_key", userBean.id)
            PreferencesUtil.getInstance()
                .put("username_key", userBean.id)
            PreferencesUtil.getInstance()
                .put("nickname_key", userBean.nickname)
            PreferencesUtil.getInstance()
                .put("email_key", userBean.email)
            mutableUiState.postState { copy(email = userBean.email) }
        } else {
            // On failure nothing is written to preferences and uiState keeps its previous email.
            AppLog.error("获取用户信息失败")
        }
    }

    suspend fun checkAPPVersion(): Pair<Boolean, String> {
        // The loading flag is cleared as soon as the request returns, before the response is
        // checked.
        FlowEventBus.post("SHOW_LOADING_DashboardActivity", true)
        val rsp = deviceRepository.getAppVersion()
        FlowEventBus.post("SHOW_LOADING_DashboardActivity", false)
        if (rsp.isSuccess() && rsp is DeviceBean.GetAppVersionRsp) {
            AppLog.log("getAppVersion:[$rsp]")
            try {
                val packageInfo = AppContextHolder.getContext().packageManager
                    .getPackageInfo(AppContextHolder.getContext().packageName, 0)
                val oldVersion = packageInfo.versionName
                // A missing version_number is compared as "1.0.0".
                val newVersion = rsp.data_version.version_number ?: "1.0.0"
                val oldVersionArr = oldVersion.split(".")
                val newVersionArr = newVersion.split(".")

                // Compares major, then minor, then patch: installed 1.2.3 against 1.3.0 sets true
                // in the minor check, against 2.0.0 in the major check, and against 1.2.3 or 1.1.9
                // it stays false.
                var isNewVersion = false
                if (newVersionArr[0].toInt() > oldVersionArr[0].toInt()) { // 大版本升级
                    isNewVersion = true
                }
                if (newVersionArr[0].toInt() == oldVersionArr[0].toInt() &&
                    newVersionArr[1].toInt() > oldVersionArr[1].toInt()
                ) { // 小版本升级
                    isNewVersion = true
                }
                if (newVersionArr[0].toInt() == oldVersionArr[0].toInt() &&
                    newVersionArr[1].toInt() == oldVersionArr[1].toInt() &&
                    newVersionArr[2].toInt() > oldVersionArr[2].toInt()
                ) { // 修订版本升级
                    isNewVersion = true
                }
                AppLog.log("对比更新完成:[${isNewVersion}] [$oldVersionArr] --> [$newVersionArr]")
                return Pair(
                    isNewVersion,
                    rsp.data_version.version_description ?: ""
                )
            } catch (e: Exception) {
                AppLog.log("对比更新失败:[$e]")
            }
        }
        // Also reached when the response is unsuccessful or of another type.
        return Pair(false, "")
    }

    fun getUserInfo() {
        launchIo { userRepository.getUser() }
    }

    override fun onStart() {
        super.onStart()
        // The listener object is held in a field so that onStop can remove the same instance that
        // was added here.
        RecorderManager.getInstance().addListener(recordingStatusListener)
        launchUi {
            // These run one after the other in a single coroutine, and a failed user fetch only
            // logs, so the bind-list fetch still runs.
            fetchUserInformation()
            fetchUserBindDevice()
        }
    }

    override fun onStop() {
        super.onStop()
        RecorderManager.getInstance()
            .removeListener(recordingStatusListener)
    }


}

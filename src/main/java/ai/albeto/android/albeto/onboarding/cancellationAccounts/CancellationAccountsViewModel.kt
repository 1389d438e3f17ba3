/*
 * Runs an account-deletion screen. It keeps UI state (the stored email, a loading flag and whether
 * the password is valid), a list of selected reason codes, and one-shot events for the view.
 * Actions arrive through onDispatch. Password input updates validity. Submit uploads English
 * reason texts, asks the server to delete the user, then on success clears local recordings and
 * preferences before posting AccountDeleted. FetchBoundDevices loads the bound-device list, caches
 * it in preferences and reports whether any devices remain.
 */
package ai.albeto.android.albeto.onboarding.cancellationAccounts

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.anew.api.bean.ReportInfoBean
import ai.albeto.android.albeto.anew.api.repository.DeviceRepository
import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.util.manager.RecorderManager
import analytics.Analytics
import android.content.res.Configuration
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bundle.BundleBuilder
import cancellation.CancellationAction
import cancellation.CancellationEvent
import cancellation.CancellationAccountsUiState
import dispatchers.CoroutineDispatchers
import livedata.SingleLiveEvent
import ai.albeto.android.albeto.common.util.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import livedata.postEvent
import livedata.setState
import logging.AppLog

class CancellationAccountsViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    private val userRepository: UserRepository,
    private val fileRepository: FileRepository,
    private val deviceRepository: DeviceRepository,
) : BaseViewModel(coroutineDispatchers) {
    /**
     * The email is read from preferences once, at construction; later changes to the stored value
     * are not picked up by this initial state.
     */
    private val uiStateLiveData = MutableLiveData(CancellationAccountsUiState(email = PreferencesUtil.getInstance().getString("email_key")))
    val uiState: LiveData<CancellationAccountsUiState> = uiStateLiveData

    // 事件
    private val events = SingleLiveEvent<CancellationEvent>()
    /**
     * Events are posted with postEvent, including from the IO coroutine in Submit.
     */
    val eventsLiveData: LiveData<CancellationEvent> = events

    // 密码
    private var password: String = ""

    //选择内容
    private val selectedReasons = MutableLiveData<List<Int>>(mutableListOf())
    /**
     * Holds reason codes; Submit maps codes 1 through 7 to English texts and skips any other code.
     */
    val selectedReasonsLiveData: LiveData<List<Int>> = selectedReasons

    /**
     * The state update is wrapped in launchUi so this can be called from the IO coroutine in
     * Submit; it therefore runs in its own coroutine rather than inline with the caller.
     */
    private fun setLoading(isLoading: Boolean) {
        launchUi {
            uiStateLiveData.setState { copy(isLoading = isLoading) }
        }
    }

    /**
     * Builds a new list instead of mutating the current one, so observers get a fresh value; e.g.
     * [1, 3] toggling 3 gives [1], and toggling 5 gives [1, 3, 5]. Assigning value means this must
     * be called on the main thread.
     */
    fun toggleReason(reason: Int) {
        selectedReasons.value?.let { list ->
            val updated = list.toMutableList().apply {
                // The contains check keeps each code in the list at most once.
                if (contains(reason)) remove(reason) else add(reason)
            }
            selectedReasons.value = updated
        }
    }

    /**
     * Actions not matched below fall into the empty else branch and are ignored.
     */
    fun onDispatch(action: CancellationAction) {
        when (action) {
            is CancellationAction.InputPassword -> {
                // The password is stored even when it fails validation; Submit uses whatever was
                // last entered without rechecking validity.
                password = action.password
                // 合法性判断
                val isValid =
                    password.length in 6..<17
                // 6..<17 accepts lengths 6 through 16 inclusive: a 16-character password is valid,
                // while 5 or 17 characters are not.
                uiStateLiveData.setState { copy(isPasswordValid = isValid) }
            }

            CancellationAction.Submit -> {
                launchIo {
                    setLoading(true)
                    // Reasons are uploaded before the delete request; the upload result is not
                    // inspected, so deletion goes ahead whatever uploadInfo returns.
                    withContext(Dispatchers.IO) {
                        selectedReasons.value?.let {
                            // 使用英文环境获取原因文本
                            val reasons = mutableListOf<String>()
                            // The configuration is copied so the app's own resources keep their
                            // locale; the derived context resolves strings in English whatever the
                            // UI language is.
                            val configuration = Configuration(AppContextHolder.getContext().resources.configuration)
                            configuration.setLocale(Locale.ENGLISH)
                            val context = AppContextHolder.getContext().createConfigurationContext(configuration)
                            // Texts follow selection order: a selection of [3, 1] yields the
                            // privacy text first, then the no-longer-need text. The when has no
                            // else, so unknown codes add nothing.
                            it.forEach {
                                when (it) {
                                    1 -> reasons.add(context.resources.getString(R.string.No_longer_need_ALBETO))
                                    2 -> reasons.add(context.resources.getString(R.string.Have_better_tools))
                                    3 -> reasons.add(context.resources.getString(R.string.Have_concerns_about_the_privacy))
                                    4 -> reasons.add(context.resources.getString(R.string.Have_concerns_about_the_statability))
                                    5 -> reasons.add(context.resources.getString(R.string.Need_better_transcript_accuracy))
                                    6 -> reasons.add(context.resources.getString(R.string.Need_better_summarization))
                                    7 -> reasons.add(context.resources.getString(R.string.Other))
                                }
                            }
                            fileRepository.uploadInfo(ReportInfoBean.CancelReason(reasons))
                        }
                    }
                    // The email is read again from preferences here, not taken from uiState.
                    var email = PreferencesUtil.getInstance().getString("email_key")
                    with(userRepository.deleteUser(email, password)) {
                        AppLog.debug("注销账户结果 $this")
                        if (!isSuccess()) {
                            // Status -1 maps to the localized incorrect-password message. Any
                            // other failure uses the server's msg, and a null msg becomes an empty
                            // string when posted.
                            val message = if (status == -1) {
                                // 密码错误
                                AppContextHolder.getContext().resources.getString(R.string.Incorrect_password)
                            } else {
                                msg
                            }
                            events.postEvent(CancellationEvent.DeleteError(message ?: ""))
                            setLoading(false)
                            // Returning early leaves recordings and preferences untouched, so the
                            // user stays signed in locally after a failed deletion.
                            return@launchIo
                        }
                        // The analytics event is logged only after the server reports success.
                        Analytics.firebaseAnalytics.logEvent("cancel_account", BundleBuilder(7).bundle)
                    }
                    //停止录音
                    RecorderManager.getInstance().stopRecording()
                    RecordFilesRepository.INSTANCE.deleteUserAllRecordFiles()
                    //清空用户数据
                    PreferencesUtil.getInstance().removeKeys(
                        *arrayOf(
                            //蓝牙连接
                            "bluetooth_connection_key",
                            //录音文件
                            "recording_file_key",
                            //录音会话
                            "recording_session_key",
                            //刷新token
                            "refreshToken_key",
                            //访问token
                            "accessToken_key",
                            //刷新token时间戳
                            "refreshToken_timestamp_key",
                            //访问token时间戳
                            "accessToken_timestamp_key",
                            //用户名
                            "username_key",
                            //用户昵称
                            "nickname_key",
                            //用户邮箱
                            "email_key",
                            //用户ID
                            "user_id_key",
                            //录音时间戳
                            "record_timestamp_key",
                            //绑定设备sn
                            "device_bind_sn_key",
                            //录音文件来源
                            "recorder_file_source_key",
                            //录音文件是否同步
                            "recorder_file_synchronously_key",
                            //录音文件列表
                            "recorder_files_key",
                            //录音标准重量
                            "recorder_standard_weight_key",
                            //录音的经度
                            "longitude_key",
                            //录音的纬度
                            "latitude_key",
                            //定位信息
                            "location_information_key",
                            //最长可录制时长
                            "longest_recordable_duration_key",
                            //AI降噪
                            "ai_noise_reduction_key",
                            //隐私设置
                            "privacy_settings_key",
                            //可用的存储空间
                            "available_storage_space_key",
                            //录音位置信息
                            "recording_location_info_key",
                            //标签列表
                            "tag_list_key",
                            //搜索历史记录
                            "search_history_list_key",
                            //是否开启本地转录
                            "local_transcription_switch",
                            //云同步
                            "cloud_sync_switch",
                            //只允许WIFI同步
                            "sync_wifi_only_switch",
                            //云端设备绑定数量
                            "cloud_device_sum",
                            "FIRST_COME",
                            //新手引导
                            "USER_GUIDE_STEP",
                            "HAS_WRITE_USER_GUIDE_AUDIO",
                        )
                    )
                    // AccountDeleted is posted only after the local cleanup above has run, and
                    // loading is cleared afterwards.
                    events.postEvent(CancellationEvent.AccountDeleted)
                    setLoading(false)
                }
            }

            CancellationAction.FetchBoundDevices -> {
                // Runs on the UI dispatcher; only the network call is moved to IO, so the state
                // and events below are updated from the UI coroutine.
                launchUi {
                    setLoading(true)
                    val response = withContext(Dispatchers.IO) {
                        deviceRepository.getBindList()
                    }
                    AppLog.info("设备绑定信息 $response")
                    // Both checks must hold. A successful response of another type goes to the
                    // FetchError branch with its msg.
                    if (response.isSuccess() && response is DeviceBean.GetBindListRsp) {
                        val devices = response.data_devices
                        with(PreferencesUtil.getInstance()) {
                            // A null or empty device list removes any cached list and reports the
                            // account as having no bound devices.
                            if (devices.isNullOrEmpty()) {
                                remove("cloud_bound_devices_key")
                                events.postEvent(
                                    CancellationEvent.CloudBound(isUnBound = true)
                                )
                            } else {
                                // A non-empty list is cached as JSON under
                                // cloud_bound_devices_key; since the list is non-empty here,
                                // isUnBound is posted as false.
                                putString(
                                    "cloud_bound_devices_key",
                                    JsonUtils.toJson(devices.toMutableList())
                                )
                                events.postEvent(
                                    CancellationEvent.CloudBound(isUnBound = devices.isEmpty())
                                )
                            }
                        }
                    } else {
                        // A null msg becomes an empty string in the error event.
                        events.postEvent(
                            CancellationEvent.FetchError(response.msg ?: "")
                        )
                    }
                    // Loading is cleared after both the success and error branches.
                    setLoading(false)
                }
            }

            else -> {

            }
        }
    }
}

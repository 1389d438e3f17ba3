/*
 * Holds the home screen's state and statistics as LiveData, each backed by a mutable holder and
 * exposed read-only. The internal holders are filled by loadFileStatData. onCreate fetches the
 * total-days figure once. onStart subscribes to the device status stream and onStop clears that
 * subscription, so status updates arrive only between start and stop. updateState is the path for
 * replacing the state, and tag deletion and statistics loading are handed to helper code on IO
 * coroutines.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.anew.api.bean.UserBean
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ai.albeto.android.albeto.anew.api.repository.TagRepository
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.internal.operators.flowable.FlowableCreate
import java.util.concurrent.TimeUnit
import dispatchers.CoroutineDispatchers
import scheduler.SchedulerProvider
import s.CloudSettingChannelHandler
import retry.DelayedRetry
import io.reactivex.rxjava3.disposables.CompositeDisposable
import v1.DeviceStatusRepository
import v1.DeviceStatusSource
import y.HomeState

class HomeViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    private val schedulerProvider: SchedulerProvider,
    private val deviceStatusRepository: DeviceStatusRepository,
    private val userRepository: UserRepository,
    internal val tagRepository: TagRepository,
) : BaseViewModel(coroutineDispatchers) {
    /**
     * Starts from a default HomeState, so the state is non-null before any update.
     */
    private val mutableState = MutableLiveData<HomeState>(HomeState())

    val state: LiveData<HomeState> = mutableState

    /**
     * Shows 1 until a successful file stat response replaces it.
     */
    private val mutableTotalDays = MutableLiveData(1)
    val totalDays: LiveData<Int> = mutableTotalDays
    internal val mutableRecordCount = MutableLiveData(0)
    val recordCount: LiveData<Int> = mutableRecordCount
    internal val mutableTotalDuration = MutableLiveData(0L)
    val totalDuration: LiveData<Long> = mutableTotalDuration
    internal val mutableSessionCounts = MutableLiveData<MutableMap<String, Int>>(mutableMapOf())
    val sessionCounts: LiveData<MutableMap<String, Int>> = mutableSessionCounts

    private var isRefreshing = false

    private var isSyncing = false

    private var loadCount = 0

    override fun onCreate() {
        super.onCreate()
        launchIo {
            val startTime = System.currentTimeMillis()
            val endTime = System.currentTimeMillis()
            val response = userRepository.getFileStat(startTime, endTime, 0L)
            // Any failed response or response of another type leaves total days at its default of
            // 1.
            if (response.isSuccess() && response is UserBean.GetFileStatRsp) {
                mutableTotalDays.postValue(response.data_stat.total_days)
            }
        }
    }

    private var disposables = CompositeDisposable()

    override fun onStart() {
        super.onStart()
        // A new container on each start holds that start's subscription, which onStop disposes
        // through clear.
        disposables = CompositeDisposable()
        // Observe the device connection status and feed it into the home state
        disposables.add(
            FlowableCreate(DeviceStatusSource.instance, BackpressureStrategy.BUFFER)
                .take(1L)
                .repeatWhen(DelayedRetry(200))
                .distinctUntilChanged()
                .throttleLatest(200L, TimeUnit.MILLISECONDS)
                .observeOn(deviceStatusRepository.scheduler.mainThread())
                .subscribeOn(schedulerProvider.io())
                .subscribe(CloudSettingChannelHandler(this))
        )
    }

    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    /**
     * These JvmField flags are static, so every instance and Java caller shares them.
     */
    companion object {
        @JvmField
        var isFirstLoad = false

        /** Set by a tap on the record button until the home screen shows again. */
        @JvmField
        var isRecordClicked = false
    }

    /** Replaces the state with what [reducer] makes of it. */
    fun updateState(reducer: (HomeState) -> HomeState) {
        // Sets value directly, so it must be called on the main thread; a null current value falls
        // back to a fresh HomeState.
        mutableState.value = reducer(mutableState.value ?: HomeState())
    }

    /** Counts the recordings for the drawer's statistics. */
    fun getFileStatData() = launchIo { loadFileStatData() }

    fun deleteTag(tag: TagEntity) = launchIo { DeleteTagLambda(this, tag)() }
}

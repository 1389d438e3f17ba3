package v1

import io.reactivex.rxjava3.core.Scheduler
import scheduler.SchedulerProvider

/** Where the device status is read and where it is delivered. */
class DeviceStatusRepository(private val schedulerProvider: SchedulerProvider) {
    val scheduler = Schedulers()

    inner class Schedulers {
        fun mainThread(): Scheduler = schedulerProvider.main()
    }
}

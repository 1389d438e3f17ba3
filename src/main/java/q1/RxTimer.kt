package q1

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/** A running countdown; [cancel] stops it before it ends (no more ticks, no completion). */
class RxTimer private constructor(private val disposable: Disposable) {

    fun cancel() {
        disposable.dispose()
    }

    companion object {
        /**
         * Counts down from [seconds], once a second on the main thread: [onTick] gets the seconds
         * left (seconds, seconds - 1, … 1), then [onComplete] runs.
         */
        fun countDown(seconds: Long, onTick: (Long) -> Unit, onComplete: () -> Unit): RxTimer =
            RxTimer(
                Observable.intervalRange(0, seconds, 0, 1, TimeUnit.SECONDS)
                    .map { seconds - it }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onTick, {}, onComplete)
            )
    }
}

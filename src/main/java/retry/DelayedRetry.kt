package retry

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

/** For repeatWhen: subscribes to the source again [delayMs] after each completion. */
class DelayedRetry(private val delayMs: Long) : Function<Flowable<Any>, Publisher<*>> {
    override fun apply(completions: Flowable<Any>): Publisher<*> =
        completions.delay(delayMs, TimeUnit.MILLISECONDS)
}

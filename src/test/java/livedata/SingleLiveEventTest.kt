/*
 * Checks that SingleLiveEvent hands each posted value to its observers only once. An event already
 * seen by one screen is not replayed to an observer that registers afterwards, while a newer post
 * still reaches that observer.
 */
package livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class SingleLiveEventTest {
    private class Owner : LifecycleOwner {
        /**
         * Starts in RESUMED so observe delivers at once, with no lifecycle steps to drive.
         */
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun deliversEachEventOnceAndNotAgainToALaterObserver() {
        val events = SingleLiveEvent<String>()
        val seen = mutableListOf<String>()
        val screen = Owner()
        events.observe(screen) { seen.add("first:$it") }

        events.postEvent("ShowError")
        // Runs the queued main-looper work so the posted value reaches the observer before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle()
        // The screen comes back (a rotation): the old event must not show again.
        screen.registry.currentState = Lifecycle.State.DESTROYED
        events.observe(Owner()) { seen.add("again:$it") }
        events.postEvent("Success")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("first:ShowError", "again:Success"), seen)
    }
}

package ai.albeto.android.albeto

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsTheManifestApplication() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertTrue(app is NiceBuildApplication)
    }
}

package app.storage

import ai.albeto.android.albeto.common.util.MmkvStore
import ai.albeto.android.albeto.common.util.PreferencesUtil
import keys.KeyBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStorageLocatorTest {
    @Test
    fun aSessionOfTheBoundDeviceHasOnePathAndOneKey() {
        PreferencesUtil.getInstance().putString("device_bind_sn_key", "SN42")
        MmkvStore.instance.putString("username_key", "ann")
        val locator = AppStorageLocator.instance

        assertEquals(
            StoragePaths.getDeviceFilesDir() + "ann" + File.separator + "SN42" + File.separator + "1700000000.opus",
            locator.getFilePath(1_700_000_000L)
        )
        // The record of a new recording is saved under this key and named by it, so a summary may
        // rename it only while the name is still the default.
        assertEquals(KeyBuilder.build("SN42", 1_700_000_000L), locator.getSessionKey(1_700_000_000L))
        assertEquals("SN42_1700000000", locator.defaultFileName(1_700_000_000L))
        assertEquals(StoragePaths.getExportShareDir() + "Meeting.md", locator.getMarkdownFile("Meeting"))
    }
}

/*
 * Fills the folder at LogSystemHelper.baseLogPath with two files of 2048 and 1024 bytes, shows
 * LogCenterFragment in a bare FragmentActivity, and reads the size row. The 3072 bytes are
 * expected as "3.000KB", so the size is given in units of 1024 bytes with three decimals. Clicking
 * the delete row must then empty the folder and reset the row to "0.000B".
 */
package profile

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.component.SubmenuButton
import ai.albeto.android.albeto.setup.logCenter.LogCenterFragment
import ai.albeto.android.albeto.util.log.LogSystemHelper
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The log centre shows the log folder's size and deletes its files. */
@RunWith(RobolectricTestRunner::class)
class LogCenterTest {
    @Test
    fun theLogFolderSizeIsShownAndTheFilesDeleted() {
        val logDir = File(LogSystemHelper.baseLogPath).apply { mkdirs() }
        File(logDir, "app.log").writeBytes(ByteArray(2048))
        File(logDir, "pen.log").writeBytes(ByteArray(1024))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, LogCenterFragment()).commitNow()
        val size = activity.findViewById<SubmenuButton>(R.id.sb_log_file_size)
        assertEquals("3.000KB", size.stateView.text.toString())

        activity.findViewById<SubmenuButton>(R.id.mb_delete_log_file).performClick()
        // The deletion and the row update are checked only after the main looper has run its
        // queued work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, logDir.listFiles()!!.size)
        assertEquals("0.000B", size.stateView.text.toString())
    }
}

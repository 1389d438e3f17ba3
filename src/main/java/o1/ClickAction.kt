/*
 * Performs one log-folder job for the tapped log-centre button, wrapped in a loading flag kept in
 * the fragment's LogCenterViewModel state. Within invoke the flag is set, the job runs
 * synchronously, and then the flag is cleared.
 */
package o1

import ai.albeto.android.albeto.setup.logCenter.LogCenterFragment
import ai.albeto.android.albeto.setup.logCenter.LogCenterViewModel
import ai.albeto.android.albeto.setup.logCenter.SetLoadingState
import ai.albeto.android.albeto.util.log.LogSystemHelper
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.ZipUtils
import java.io.File

/**
 * The log centre's buttons: 0 deletes everything in the log folder and shows its new size, 1 packs
 * the folder into a zip and offers it to other apps.
 */
class ClickAction(private val fragment: LogCenterFragment, private val action: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        val viewModel = ViewModelProvider(fragment)[LogCenterViewModel::class.java]
        val logDir = File(LogSystemHelper.baseLogPath)
        // The state must already hold a value, or the !! throws before any job runs.
        viewModel.mutableState.value = SetLoadingState(true)(viewModel.mutableState.value!!)
        when (action) {
            0 -> {
                // deleteAllInDir keeps the folder itself, so getLength then measures whatever is
                // left in it.
                FileUtils.deleteAllInDir(logDir)
                viewModel.mutableState.value = viewModel.mutableState.value!!.copy(
                    logFileSize = ConvertUtils.byte2FitMemorySize(FileUtils.getLength(logDir))
                )
            }
            1 -> {
                // The zip always has the same name in the cache folder, so a new zip takes the
                // previous one's place.
                val zip = File(fragment.requireContext().cacheDir, "logs.zip")
                if (ZipUtils.zipFile(logDir, zip)) {
                    // If zipping fails, nothing is shared and no message is shown; the flag is
                    // still cleared below.
                    val share = Intent(Intent.ACTION_SEND)
                        .setType("application/zip")
                        .putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(zip))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // The chooser has no title; the read-permission flag lets the chosen app open
                    // the file URI.
                    fragment.startActivity(Intent.createChooser(share, null))
                }
            }
        }
        viewModel.mutableState.value = SetLoadingState(false)(viewModel.mutableState.value!!)
    }
}

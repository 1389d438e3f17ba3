/*
 * Handles a choice from the export dialog for the summary of the record held in
 * AudioDetailViewModel.curRecordFileEntity. The "markdown" and "text" ids write the summary to a
 * file from AppStorageLocator, pass it to AudioDetailFragment.shareFile, track the share and then
 * post an event on the IO dispatcher. The "source" id sends the summary as plain text through a
 * share chooser and then posts an event. Each branch does nothing when no record is current, and
 * any other id is ignored.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.components.ExportDialog
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import analytics.Analytics
import logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.storage.AppStorageLocator

/**
 * Implemented as a function type, so an instance can be used directly as a (ExportItemData) ->
 * Unit value; owner supplies the context, the lifecycle scope and the toast.
 */
class SummaryExportItemListener(private val owner: AudioDetailFragment) : (ExportDialog.ExportItemData) -> Unit {
    override fun invoke(it: ExportDialog.ExportItemData) {
        when (it.id) {
            "markdown" -> {
                AudioDetailViewModel.curRecordFileEntity.value?.let {
                    // Lazily create the shared storage locator (double-checked locking)
                    if (AppStorageLocator.instance == null) {
                        synchronized(AppStorageLocator::class.java) {
                            if (AppStorageLocator.instance == null) {
                                AppStorageLocator.instance = AppStorageLocator()
                            }
                        }
                    }
                    // Any file left under the same name is deleted before the new content is
                    // written.
                    val file = AppStorageLocator.instance!!.getMarkdownFile(it.fileName)
                    if (FileUtils.isFileExists(file)) {
                        FileUtils.delete(file)
                    }

                    // Turns each literal backslash-n pair in the stored summary into a real line
                    // break, so "a\\nb" becomes two lines.
                    val replace = it.summary.replace("\\n", "\n")
                    // Sharing, tracking and the event post run only when the write succeeds; on
                    // failure only the toast is shown.
                    if (FileIOUtils.writeFileFromString(file, replace)) {
                        AudioDetailFragment.shareFile(
                            owner,
                            "Summary txt",
                            file
                        )

                        Analytics.trackShare()
                        // The post runs in the fragment's lifecycle scope on the IO dispatcher, so
                        // it is cancelled if that scope ends first.
                        owner.lifecycleScope.launch(Dispatchers.IO) {
                            reportSummaryExportMarkdown(it)
                        }
                    } else {
                        owner.showToast("Fail")
                    }
                }
            }

            "text" -> {
                AudioDetailViewModel.curRecordFileEntity.value?.let {
                    // Lazily create the shared storage locator (double-checked locking)
                    if (AppStorageLocator.instance == null) {
                        synchronized(AppStorageLocator::class.java) {
                            if (AppStorageLocator.instance == null) {
                                AppStorageLocator.instance = AppStorageLocator()
                            }
                        }
                    }
                    // Same steps as the markdown branch, but the file comes from getTextFile; the
                    // share title passed is the same string.
                    val file = AppStorageLocator.instance!!.getTextFile(it.fileName)
                    if (FileUtils.isFileExists(file)) {
                        FileUtils.delete(file)
                    }

                    val replace = it.summary.replace("\\n", "\n")
                    if (FileIOUtils.writeFileFromString(file, replace)) {
                        AudioDetailFragment.shareFile(
                            owner,
                            "Summary txt",
                            file
                        )
                        Analytics.trackShare()
                        owner.lifecycleScope.launch(Dispatchers.IO) {
                            reportSummaryExportText(it)
                        }
                    } else {
                       owner.showToast("Fail")
                    }
                }
            }

            "source" -> {
                AudioDetailViewModel.curRecordFileEntity.value?.let {
                    // requireContext throws if the fragment is not attached to a context.
                    val context = owner.requireContext()
                    val msg = it.summary.replace("\\n", "\n")
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Summary")
                    intent.putExtra(Intent.EXTRA_TEXT, msg)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    try {
                        context.startActivity(Intent.createChooser(intent, "Summary"))
                    } catch (e: Exception) {
                        AppLog.error("shareMsg", e)
                        throw e
                    }

                    owner.lifecycleScope.launch(Dispatchers.IO) {
                        reportSummaryCopy(it)
                    }
                }
            }
        }
    }
}

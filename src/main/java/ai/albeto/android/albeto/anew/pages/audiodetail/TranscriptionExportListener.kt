/*
 * Acts on an export choice by its id. For "source", the plain transcript is shared through a
 * system chooser. For "text" and "markdown", a timestamped transcript is written to a file that is
 * then shared. Every branch reads the current record from AudioDetailViewModel.curRecordFileEntity
 * and does nothing while it is null. After a successful share, each branch launches its report
 * call on the IO dispatcher in the fragment's lifecycleScope, so the report does not block the
 * main thread.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.components.ExportDialog.ExportItemData
import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import bundle.BundleBuilder
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog
import app.storage.AppStorageLocator
import format.formatDuration

class TranscriptionExportListener(
    private val fragment: AudioDetailFragment
) : ((ExportItemData) -> Unit) {
    override fun invoke(itemData: ExportItemData) {
        // Any id other than these three falls through and does nothing.
        when (itemData.id) {
            "source" -> {
                AudioDetailViewModel.curRecordFileEntity.value?.let { recordFileEntity ->
                    val content = mutableListOf<String>().apply {
                        // Each segment's content is followed by a newline, so segments "Hi" and
                        // "Bye" give "Hi\nBye\n". An empty transcription gives an empty string.
                        recordFileEntity.transcription.forEach { transcriptionData ->
                            add("${transcriptionData.content}\n")
                        }
                    }.joinToString("")
                    val context = fragment.requireContext()
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Transcription")
                    intent.putExtra(Intent.EXTRA_TEXT, content)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    try {
                        context.startActivity(Intent.createChooser(intent, "Transcription"))
                    } catch (e: Exception) {
                        // Logged, then passed on to the caller
                        AppLog.error("shareMsg", e)
                        // Rethrowing leaves the exception to the caller and skips the report below
                        // whenever the chooser cannot be started.
                        throw e
                    }
                    // The report runs only after startActivity returned without throwing.
                    fragment.lifecycleScope.launch(Dispatchers.IO) {
                        reportTranscriptionCopy(recordFileEntity)
                    }
                }
            }

            "text" -> {
                AudioDetailViewModel.curRecordFileEntity.value?.let { recordFileEntity ->
                    val content = mutableListOf<String>().apply {
                        recordFileEntity.transcription.forEach { transcriptionData ->
                            add("${transcriptionData.start_time.formatDuration()}\n")
                            add("${transcriptionData.content}\n\n")
                        }
                    }.joinToString(separator = "")
                    // Lazily create the shared storage locator
                    if (AppStorageLocator.instance == null) {
                        synchronized(AppStorageLocator::class.java) {
                            if (AppStorageLocator.instance == null) {
                                AppStorageLocator.instance = AppStorageLocator()
                            }
                        }
                    }
                    val appStorage = AppStorageLocator.instance!!
                    val filePath = appStorage.getTextFile(recordFileEntity.fileName)
                    // Any file left from an earlier export at the same path is removed before the
                    // new content is written.
                    if (FileUtils.isFileExists(filePath)) {
                        FileUtils.delete(filePath)
                    }
                    // When the write returns false, the user only sees a "Fail" toast: nothing is
                    // shared, logged or reported.
                    if (FileIOUtils.writeFileFromString(filePath, content)) {
                        AudioDetailFragment.shareFile(
                            fragment,
                            "Transcription txt",
                            filePath
                        )
                        // The text and markdown exports log the same event name with the same
                        // bundle, so this event does not tell the two formats apart.
                        Analytics.firebaseAnalytics.logEvent(
                            "export_transcription",
                            BundleBuilder(7).bundle as Bundle
                        )
                        fragment.lifecycleScope.launch(Dispatchers.IO) {
                            reportTranscriptionExportText(recordFileEntity)
                        }
                    } else {
                        fragment.showToast("Fail")
                    }
                }
            }

            "markdown" -> {
                AudioDetailViewModel.curRecordFileEntity.value?.let { recordFileEntity ->
                    val content = mutableListOf<String>().apply {
                        recordFileEntity.transcription.forEach { transcriptionData ->
                            add("${transcriptionData.start_time.formatDuration()}\n\n")
                            add("${transcriptionData.content}\n\n")
                        }
                    }.joinToString(separator = "")
                    // Lazily create the shared storage locator
                    if (AppStorageLocator.instance == null) {
                        synchronized(AppStorageLocator::class.java) {
                            if (AppStorageLocator.instance == null) {
                                AppStorageLocator.instance = AppStorageLocator()
                            }
                        }
                    }
                    val appStorage = AppStorageLocator.instance!!
                    // The path comes from the same record fileName as the text export, but through
                    // getMarkdownFile.
                    val filePath = appStorage.getMarkdownFile(recordFileEntity.fileName)
                    if (FileUtils.isFileExists(filePath)) {
                        FileUtils.delete(filePath)
                    }
                    if (FileIOUtils.writeFileFromString(filePath, content)) {
                        AudioDetailFragment.shareFile(
                            fragment,
                            "Transcription markdown",
                            filePath
                        )
                        Analytics.firebaseAnalytics.logEvent(
                            "export_transcription",
                            BundleBuilder(7).bundle as Bundle
                        )
                        fragment.lifecycleScope.launch(Dispatchers.IO) {
                            reportTranscriptionExportMarkdown(recordFileEntity)
                        }
                    } else {
                        fragment.showToast("Fail")
                    }
                }
            }
        }
    }
}

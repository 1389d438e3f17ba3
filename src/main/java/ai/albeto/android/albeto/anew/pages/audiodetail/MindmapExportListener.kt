/*
 * Handles the format chosen for a mind map export. The image choice asks the view model to
 * download the mind map. The markdown choice writes the current record's summary to a local file,
 * opens a share for it and posts a share report on the event bus.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.api.bean.ReportInfoBean
import ai.albeto.android.albeto.anew.components.ExportDialog
import ai.albeto.android.albeto.base.util.FlowEventBus
import analytics.Analytics
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import app.storage.AppStorageLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

internal class MindmapExportListener(private val fragment: AudioDetailFragment) : (ExportDialog.ExportItemData) -> Unit {
    override fun invoke(itemData: ExportDialog.ExportItemData) {
        when (itemData.id) {
            "image" -> fragment.run {
                viewModel.downloadMindmap(0)
            }

            "markdown" -> {
                // Without a current record, the markdown choice does nothing.
                AudioDetailViewModel.curRecordFileEntity.value?.let { record ->
                    // Lazily create the shared storage locator
                    if (AppStorageLocator.instance == null) {
                        /**
                         * The second null check inside the lock stops two threads from each
                         * creating a locator.
                         */
                        synchronized(AppStorageLocator::class.java) {
                            if (AppStorageLocator.instance == null) {
                                AppStorageLocator.instance = AppStorageLocator()
                            }
                        }
                    }
                    val locator = AppStorageLocator.instance!!
                    // The path is derived from the record's file name, so repeated exports of one
                    // record reuse the same file.
                    val localFileName = locator.getTextFile(record.fileName)
                    // Deletes the file at the path when it exists, before the write.
                    if (FileUtils.isFileExists(localFileName)) {
                        FileUtils.delete(localFileName)
                    }

                    // 保存为文件
                    if (FileIOUtils.writeFileFromString(
                            localFileName,
                            record.summary.replace("\\n", "\n")
                        )
                    ) {

                        fragment.run {
                            AudioDetailFragment.shareFile(this, "Summary txt", localFileName)
                            Analytics.trackShare()
                            // The report is posted on the IO dispatcher in the fragment's
                            // lifecycle scope, so it is cancelled if that scope ends first.
                            lifecycleScope.launch(Dispatchers.IO) {
                                FlowEventBus.post(
                                    "UPLOAD_INFO", ReportInfoBean.ShareInfo(
                                        ReportInfoBean.export_summary,
                                        cloudId = record.cloudId,
                                        key = record.key
                                    )
                                )
                            }
                        }
                    } else {
                        // A failed write skips both the share and the report.
                        fragment.showMessage("Fail")
                    }
                }
            }
            
            else -> { /* No action for unknown item types */ }
        }
    }
}

/*
 * Flow collector that logs each emitted string and then calls cookAudioListAsync on the view
 * model.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import logging.AppLog
import kotlinx.coroutines.flow.FlowCollector

class RefreshRecorderFilesCollector(private val viewModel: FileViewModel) : FlowCollector<String> {
    /**
     * The emitted string is not used; any value triggers the same recook.
     */
    override suspend fun emit(value: String) {
        AppLog.log("refreshAudioList RefreshRecorderFiles")
        viewModel.cookAudioListAsync()
    }

}

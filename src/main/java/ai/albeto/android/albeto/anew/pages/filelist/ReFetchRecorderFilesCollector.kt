/*
 * Flow collector that logs each emitted string and then calls fetchAudioList on the view model.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import logging.AppLog
import kotlinx.coroutines.flow.FlowCollector

class ReFetchRecorderFilesCollector(private val viewModel: FileViewModel) : FlowCollector<String> {
    /**
     * Only the arrival of a value matters; the string itself is never read.
     */
    override suspend fun emit(value: String) {
        AppLog.log("fetchAudioList ReFetchRecorderFiles")
        viewModel.fetchAudioList()
    }

}

/*
 * Does the same as chooseConflictForceEnter: it hides loading, then posts the record as a
 * ForceEnterAudioDetailPage event, and it must run on the main thread.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun FileViewModel.forceEnterAudioDetailPage(
    file: RecordFileEntity) {

    loadingLiveData.value = false
    FlowEventBus.post("ForceEnterAudioDetailPage", file)
}

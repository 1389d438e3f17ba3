/*
 * Marks the given record as no longer new in the repository, then posts RefreshRecorderFiles so
 * the list can reload.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun clearNewFlagAndRefresh(item: RecordFileEntity) {
    RecordFilesRepository.INSTANCE.updateIsNew(item, false)
    FlowEventBus.post("RefreshRecorderFiles", "")
}

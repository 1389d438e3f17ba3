/*
 * Marks a record file as no longer new in the repository, then posts a RefreshRecorderFiles event
 * with an empty string payload.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun enterThisFile(file: RecordFileEntity) {
    RecordFilesRepository.INSTANCE.updateIsNew(file, false)
    FlowEventBus.post("RefreshRecorderFiles", "")
}

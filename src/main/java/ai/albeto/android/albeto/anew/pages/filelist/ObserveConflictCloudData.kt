/*
 * Subscribes the fragment to ShowConflictCloudData events, whose payload pairs cloud file data
 * with its local record, and hands them to onConflictCloudData().
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun FileFragment.observeConflictCloudData() {
    FlowEventBus.subscribe<Pair<FileBean.FileBody, RecordFileEntity>>("ShowConflictCloudData", onConflictCloudData())
}

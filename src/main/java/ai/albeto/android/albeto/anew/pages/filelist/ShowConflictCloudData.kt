/*
 * Hides loading and posts the cloud body and local record as one pair, so a ShowConflictCloudData
 * listener receives both versions. checkCloudData calls it on the main thread.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun FileViewModel.showConflictCloudData(item: FileBean.FileBody,
                                                         file: RecordFileEntity) {
    //关闭弹窗
    loadingLiveData.value = false
    FlowEventBus.post("ShowConflictCloudData", Pair(item, file))
}

/*
 * Posts a ShareInfo tagged copy_summary, carrying the record's cloudId and key, to FlowEventBus
 * under the "UPLOAD_INFO" key.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.api.bean.ReportInfoBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.base.util.FlowEventBus

/**
 * 举报summary 复制
 */
suspend fun reportSummaryCopy(entity: RecordFileEntity){
    FlowEventBus.post("UPLOAD_INFO",ReportInfoBean.ShareInfo(ReportInfoBean.copy_summary, entity.cloudId, entity.key))
}

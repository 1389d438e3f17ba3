/*
 * Posts a ShareInfo tagged export_summary with the record's cloudId and key to FlowEventBus under
 * "UPLOAD_INFO"; matches the markdown export exactly.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.api.bean.ReportInfoBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.base.util.FlowEventBus

/**
 * 举报summary 导出text
 */
suspend fun reportSummaryExportText(entity: RecordFileEntity){
    FlowEventBus.post("UPLOAD_INFO",ReportInfoBean.ShareInfo(ReportInfoBean.export_summary, entity.cloudId, entity.key))
}

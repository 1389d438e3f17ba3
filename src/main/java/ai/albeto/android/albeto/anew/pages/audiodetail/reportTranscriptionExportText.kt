/*
 * Posts a ShareInfo tagged export_transcription with the record's cloudId and key to FlowEventBus
 * under "UPLOAD_INFO"; matches the markdown export exactly.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.api.bean.ReportInfoBean
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.base.util.FlowEventBus

/**
 * 举报transcription 导出文本
 */
suspend fun reportTranscriptionExportText(entity: RecordFileEntity){
    FlowEventBus.post("UPLOAD_INFO",ReportInfoBean.ShareInfo(ReportInfoBean.export_transcription, entity.cloudId, entity.key))
}

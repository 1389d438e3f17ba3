/*
 * Turns a BleFile into a new RecordFileEntity marked as not downloaded, with the id built by
 * KeyBuilder from the bound serial number in preferences and the file's o value.
 */
package ai.albeto.android.albeto.util

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.common.util.PreferencesUtil
import com.torsatec.penblesdk.entity.BleFile
import keys.KeyBuilder
import format.TimeUtil

class ToCHGetRecSessionsRspMapper1 : (BleFile) -> RecordFileEntity {

    override fun invoke(bleFile: BleFile): RecordFileEntity {
        // The serial number is read from preferences on every call, so the result depends on the
        // device bound at that moment.
        val serialNumber = PreferencesUtil.getInstance().getString("device_bind_sn_key")
        val recordId = KeyBuilder.build(serialNumber, bleFile.o)
        // recordingDate is p converted to milliseconds by TimeUtil, while createdAt keeps p as
        // given.
        return RecordFileEntity(
            id = recordId,
            filename = bleFile.o,
            serialNumber = PreferencesUtil.getInstance().getString("device_bind_sn_key"),
            recordingDate = TimeUtil.toMillis(bleFile.p),
            createdAt = bleFile.p,
            isDownloaded = false
        )
    }

}

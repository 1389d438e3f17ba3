/*
 * Builds a not-yet-downloaded RecordFileEntity from a BleFile, keying it by KeyBuilder over the
 * stored bound serial number and the file's o value.
 */
package ai.albeto.android.albeto.util

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.common.util.PreferencesUtil
import com.torsatec.penblesdk.entity.BleFile
import keys.KeyBuilder
import format.TimeUtil

class ToCHGetRecSessionsRspMapper2 : (BleFile) -> RecordFileEntity {

    override fun invoke(bleFile: BleFile): RecordFileEntity {
        // Preferences are queried on every call, so the key follows whichever serial number is
        // bound at that moment.
        val serialNumber = PreferencesUtil.getInstance().getString("device_bind_sn_key")
        val recordId = KeyBuilder.build(serialNumber, bleFile.o)
        // filename is the raw o value, recordingDate is p in milliseconds via TimeUtil, and
        // createdAt is p unchanged.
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

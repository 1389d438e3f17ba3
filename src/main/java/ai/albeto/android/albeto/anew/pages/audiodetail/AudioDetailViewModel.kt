package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The recording detail screen's model. */
class AudioDetailViewModel : ViewModel() {
    companion object {
        /** The record the detail screen shows; the managers post it again when they change it. */
        val curRecordFileEntity = MutableLiveData<RecordFileEntity?>()
    }
}

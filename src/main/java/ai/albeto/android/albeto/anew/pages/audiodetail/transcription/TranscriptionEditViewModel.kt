/*
 * Saves edited transcription segments for the record currently shown in the audio detail screen.
 * It stores them locally, notifies listeners to refresh, passes the change to cloud upload, and
 * reports progress and completion through LiveData.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.manager.sync.CloudUploadManager
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dispatchers.CoroutineDispatchers

class TranscriptionEditViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    fileRepository: FileRepository
) : BaseViewModel(coroutineDispatchers) {

    private val mutableLoading = MutableLiveData(false)
    /**
     * Has no initial value, so observers get nothing until a save succeeds. The null-record path
     * never posts here.
     */
    private val mutableSaved = MutableLiveData<Boolean>()

    val loading: LiveData<Boolean> = mutableLoading
    val saved: LiveData<Boolean> = mutableSaved

    /**
     * Uses postValue throughout, so this can run on any dispatcher.
     */
    suspend fun save(dataList: List<TranscriptionData>) {
        mutableLoading.postValue(true)
        // Reads the record shared through AudioDetailViewModel, so that screen must have set it
        // first.
        val oldEntity = AudioDetailViewModel.curRecordFileEntity.value
        if (oldEntity == null) {
            FlowEventBus.post("SHOW_TOAST_DashboardActivity", "Fail")
            mutableLoading.postValue(false)
            return
        }

        val newEntity = oldEntity.makeNew()
        newEntity.transcription = dataList
        RecordFilesRepository.INSTANCE.updateTransContent(newEntity, newEntity.transcription)
        // Carries the old entity's key, so listeners can find the record that was edited.
        FlowEventBus.post("TranscriptionViewModel-refresh", oldEntity.key)

        //上传到云端
        CloudUploadManager.updateModifyFile(
            newEntity,
            transResult = newEntity.transcription
        )

        mutableLoading.postValue(false)
        // Posted only after the local update and the upload call return.
        mutableSaved.postValue(true)
    }

}

/*
 * Keeps the list of trashed record files and a loading flag for the trash screen, exposing them as
 * read-only LiveData over private mutable holders. The list is reloaded on onResume, on each
 * "RefreshRecorderFiles" bus event collected from onCreate on, and after every clean or recover,
 * all through refreshAudioList. cleanAll deletes remotely by cloud id before removing local rows,
 * and recover clears the delete state of one file.
 */
package ai.albeto.android.albeto.anew.pages.home.drawer

import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.database.recordfile.DeleteState
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import home.HomeStatusLiveData
import logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dispatchers.CoroutineDispatchers

class TrashViewModel constructor(coroutineDispatchers: CoroutineDispatchers, val repository: FileRepository) : BaseViewModel(coroutineDispatchers) {

    private val mutableRecordFiles: MutableLiveData<MutableList<RecordFileEntity>> = MutableLiveData(mutableListOf())
    val recordFiles: LiveData<MutableList<RecordFileEntity>> = mutableRecordFiles

    private val mutableLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    val loading: LiveData<Boolean> = mutableLoading


    override fun onCreate() {
        super.onCreate()
        viewModelScope.launch {
            FlowEventBus.eventFlow<String>("RefreshRecorderFiles").collect {
                AppLog.log("fetchAudioList RefreshRecorderFiles")
                refreshAudioList()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        launchIo {
            refreshAudioList()
        }
    }

    private suspend fun refreshAudioList() {
        val recordFilesByUser = RecordFilesRepository.INSTANCE.loadTrashRecordFilesByUser()
        val fs = recordFilesByUser.toMutableList()
        // Builds an id-to-tag map so each file's first tag id is found in one lookup.
        val currentTagList = HomeStatusLiveData.allTags().associateBy {
            it.id
        }
        // Each file shows only the tag matching its first tag id.
        for (recordFile in fs) {
            // Files with no tag ids, or whose first id matches no current tag, keep their existing
            // tagEntityList.
            if (recordFile.tagIdList.isNotEmpty()) {
                val tag = currentTagList[recordFile.tagIdList[0]]
                if (tag != null) {
                    recordFile.tagEntityList = listOf(tag)
                }
            }
        }
        // Setting value directly needs the main thread, while the other updates use postValue.
        withContext(Dispatchers.Main) {
            mutableRecordFiles.value = fs
        }
    }


    fun cleanAll() {
        launchIo {
            // Works on the list currently shown; if it is null, nothing runs and loading is never
            // set.
            val files = mutableRecordFiles.value ?: return@launchIo
            mutableLoading.postValue(true)
            // Blank cloud ids are left out of the request, e.g. three files with one blank send
            // two ids.
            val ids = files.mapNotNull {
                if(!it.cloudId.isBlank()) it.cloudId else null
            }
            val response = repository.deleteFileListById(ids)
            // Local rows go only after the server succeeds; on failure they stay, an event is
            // posted, and the list refreshes either way.
            if(response.isSuccess()){
                RecordFilesRepository.INSTANCE.deleteRecordFiles(files)
            }else{
                FlowEventBus.post("TrashViewModel-CLEAN_FAIL", "clean fail")
            }
            refreshAudioList()
            mutableLoading.postValue(false)
        }
    }

    fun recover(file: RecordFileEntity) {
        launchIo {
            // The delete state is reset on the object that makeNew returns, and that object is
            // what gets stored.
            file.makeNew().apply {
                deleteState = DeleteState.NONE.value
            }.run {
                RecordFilesRepository.INSTANCE.updateDeleteState(this, DeleteState.NONE.value)
            }
            refreshAudioList()
        }
    }



}

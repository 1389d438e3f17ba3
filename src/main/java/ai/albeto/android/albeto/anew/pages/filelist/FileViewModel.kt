package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import dispatchers.CoroutineDispatchers
import home.HomeStatusLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A filter of the recordings list: the files that carry the tag [tag]. */
data class FileFilter(val tag: String)

/** The recordings list of the home screen: the files, the filters, the player and the pending rename. */
class FileViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    val fileRepository: FileRepository,
) : BaseViewModel(coroutineDispatchers) {
    val audioListLiveData = MutableLiveData<List<RecordFileEntity>>(listOf())
    val loadingLiveData = MutableLiveData(false)
    val syncTipLiveData = MutableLiveData(false)

    var isContentFiltered = false

    /** The file a rename dialog is open for. */
    var pendingEntity: RecordFileEntity? = null

    /** The file in the mini player, and whether it plays. */
    var currentAudioEntity: RecordFileEntity? = null
    var audioPlaying = false

    /** Set by ScrollToTop: the next list shown scrolls to its top. */
    var scrollToTop = false

    /** The filters of the list, by type ("FILTER_TYPE_TAG"), as the drawer sets them. */
    val filterMap: Map<String, FileFilter>
        get() = HomeStatusLiveData.filterLiveData.value.orEmpty()
            .mapNotNull { (type, filter) -> (filter as? FileFilter)?.let { type to it } }.toMap()

    private val filterObserver = Observer<MutableMap<String, Any>> {
        filterContent(filterMap.isNotEmpty())
        launchIo { filter() }
    }

    override fun onCreate() {
        super.onCreate()
        HomeStatusLiveData.filterLiveData.observeForever(filterObserver)
        viewModelScope.launch {
            FlowEventBus.eventFlow<String>("RefreshRecorderFiles").collect(RefreshRecorderFilesCollector(this@FileViewModel))
        }
        viewModelScope.launch {
            FlowEventBus.eventFlow<String>("ReFetchRecorderFiles").collect(ReFetchRecorderFilesCollector(this@FileViewModel))
        }
        viewModelScope.launch {
            FlowEventBus.eventFlow<String>("TAG_DELETE").collect(DeleteTagCollector(this@FileViewModel))
        }
        launchIo { cookAudioListAsync() }
    }

    override fun onCleared() {
        HomeStatusLiveData.filterLiveData.removeObserver(filterObserver)
        super.onCleared()
    }

    /**
     * Loads the recordings that are not in the trash, with their first tag, keeps those of the
     * tag filter, and shows them.
     */
    suspend fun cookAudioListAsync() {
        val tags = HomeStatusLiveData.allTags().associateBy { it.id }
        val tagFilter = filterMap["FILTER_TYPE_TAG"]
        val files = RecordFilesRepository.INSTANCE.loadNormalRecordFilesByUser()
            .filter { tagFilter == null || it.tagIdList.contains(tagFilter.tag) }
        for (file in files) {
            file.tagEntityList = file.tagIdList.mapNotNull { tags[it] }.take(1)
        }
        withContext(Dispatchers.Main) {
            updateAudioList(files)
        }
    }

    /** Asks the cloud for changes, then shows the list again. */
    fun fetchAudioList() {
        launchIo {
            getCloudData()
            cookAudioListAsync()
        }
    }

    /** Deletes [file] (to the trash, or off the pen when only the pen has it). */
    fun deleteFile(file: RecordFileEntity) {
        launchIo { deleteFile(this, file) }
    }

    /** Tells the home screen that a recording started ([error] says how the pen is joined). */
    fun sendRecordingJump(error: String) {
        launchIo { FlowEventBus.post("JumpRecordingInterface", error) }
    }


}

/*
 * Searches record files by content and keeps a history of search terms. search sets field at once,
 * then on an IO coroutine posts the matches to results, sets searchDone to true and updates the
 * stored history.
 */
package ai.albeto.android.albeto.anew.pages.home.drawer

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.common.util.PreferencesUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import home.HomeStatusLiveData
import dispatchers.CoroutineDispatchers
import ai.albeto.android.albeto.common.util.JsonUtils

class SearchViewModel(
    coroutineDispatchers: CoroutineDispatchers
) : BaseViewModel(coroutineDispatchers) {

    /**
     * Starts as an empty list, so observers get a non-null value before the first search.
     */
    private val mutableResults = MutableLiveData<List<RecordFileEntity>>(arrayListOf())
    val results: LiveData<List<RecordFileEntity>> = mutableResults

    /** The text of the last search. */
    private val mutableField = MutableLiveData("")
    val field: LiveData<String> = mutableField

    private val mutableSearchDone = MutableLiveData(false)
    val searchDone: LiveData<Boolean> = mutableSearchDone

    fun search(content: String) {
        // This uses value rather than postValue, so search must be called on the main thread;
        // field updates before the IO work begins.
        mutableField.value = content
        launchIo {
            val list = RecordFilesRepository.INSTANCE.searchAllRecordFilesByContent(content)
            // postValue is needed here because this block runs off the main thread.
            mutableResults.postValue(list.toMutableList())
            mutableSearchDone.postValue(true)

            // 新的搜索词插到搜索历史最前面
            val key = "search_history_list_key"
            val stringList = JsonUtils.parseList(
                PreferencesUtil.getInstance().getString(key), String::class.java
            )

            val historyList = stringList as ArrayList<String>
            // A query already in the history is neither moved nor saved again, so the history
            // holds no duplicates.
            if (!historyList.contains(content)) {
                historyList.add(0, content)
                HomeStatusLiveData.saveHistory(stringList)
            }
        }
    }
}

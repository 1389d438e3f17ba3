package ai.albeto.android.albeto.anew.pages.filelist

import home.HomeStatusLiveData
import logging.AppLog
import kotlinx.coroutines.flow.FlowCollector

// Drops the active tag filter when the deleted tag is the one being filtered on.
class  DeleteTagCollector(private val viewModel: FileViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        AppLog.log("TAG_DELETE:$value")
        // Only the tag filter is compared. Other filter entries are left alone.
        viewModel.filterMap["FILTER_TYPE_TAG"]?.let { tagFilter ->
            if (tagFilter.tag == value) {
                val filterMap = HomeStatusLiveData.filterLiveData.value
                filterMap?.let {
                    // This edits the map in place and reposts the same instance so observers
                    // rerun. A null map changes nothing.
                    it.remove("FILTER_TYPE_TAG")
                    HomeStatusLiveData.filterLiveData.postValue(filterMap)
                }
            }
        }
    }
}

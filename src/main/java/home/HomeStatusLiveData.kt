package home

import ai.albeto.android.albeto.anew.database.tag.TagEntity
import ai.albeto.android.albeto.common.util.JsonUtils
import ai.albeto.android.albeto.common.util.PreferencesUtil
import androidx.lifecycle.MutableLiveData

/**
 * The state the home screens share: update flags, the file filter, the search history and the
 * user's tags (kept in the settings as JSON, so they are there before the server answers).
 */
object HomeStatusLiveData {
    private const val TAG_LIST_KEY = "tag_list_key"
    private const val SEARCH_HISTORY_KEY = "search_history_list_key"

    val hasDeviceUpdate = MutableLiveData<Boolean>()

    val hasAppUpdate = MutableLiveData<Boolean>()

    /** The filters of the file list, by filter type. */
    val filterLiveData = MutableLiveData<MutableMap<String, Any>>(mutableMapOf())

    /** A tap on the home tab. */
    val homeClick = MutableLiveData<Unit>()

    /** Whether the bound device is connected. */
    val connectState = MutableLiveData<Boolean>()

    val searchHistory = MutableLiveData<List<String>>()

    val tagList = MutableLiveData<List<TagEntity>>()

    fun saveHistory(list: List<String>) {
        PreferencesUtil.getInstance().putString(SEARCH_HISTORY_KEY, JsonUtils.toJson(list))
        searchHistory.postValue(list)
    }

    fun clearSearchHistory() {
        PreferencesUtil.getInstance().remove(SEARCH_HISTORY_KEY)
        searchHistory.postValue(emptyList())
    }

    /** Keeps [list] as the user's tags. */
    fun setTagList(list: List<TagEntity>) {
        PreferencesUtil.getInstance().putString(TAG_LIST_KEY, JsonUtils.toJson(list))
        tagList.postValue(list)
    }

    fun allTags(): List<TagEntity> =
        JsonUtils.parseList(PreferencesUtil.getInstance().getString(TAG_LIST_KEY), TagEntity::class.java)

    fun findTagById(id: String): TagEntity? = allTags().firstOrNull { it.id == id }
}

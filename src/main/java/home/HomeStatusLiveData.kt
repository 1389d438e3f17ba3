package home

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.JsonUtils
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.graphics.Color
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

/**
 * The state the home screens share: update flags, the file filter, the search history and the
 * user's tags (kept in the settings as JSON, so they are there before the server answers) and
 * the palette a tag's colour is picked from.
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

    /**
     * The tag of a recording's scene, as the device page names the pen's scenes: the primary one
     * is scene 1 (`Constants.RecScene.NORMAL`, the meeting), the other the call.
     */
    fun primarySceneTag(): String = AppContextHolder.getContext().getString(R.string.recScene_meeting)

    fun otherSceneTag(): String = AppContextHolder.getContext().getString(R.string.recScene_call)

    /** The tag palette: each tag colour with the light colour its chip is drawn on. */
    val colors = listOf(
        R.color.tag_red to R.color.tag_red_bg,
        R.color.tag_orange to R.color.tag_orange_bg,
        R.color.tag_green to R.color.tag_green_bg,
        R.color.tag_blue to R.color.tag_blue_bg,
        R.color.tag_purple to R.color.tag_purple_bg,
    )

    /** A colour resource as the "#RRGGBB" text a tag keeps. */
    fun toHex(@ColorRes colorRes: Int): String =
        String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(AppContextHolder.getContext(), colorRes))

    /** The chip colour of the palette entry whose colour is [color]; the first entry's if none is. */
    @ColorRes
    fun colorResOf(color: String): Int =
        (colors.firstOrNull { toHex(it.first).equals(color, ignoreCase = true) } ?: colors[0]).second

    fun tintTagView(view: TextView, color: String) {
        view.setTextColor(Color.parseColor(color))
    }

    /**
     * A summary's markdown as the record keeps it: one line of text with each line break written
     * as the two characters "\n" (the summary editor reads it inside a JS string). Nothing in the
     * repository shows what the session id changes, so it changes nothing here.
     */
    /**
     * The stored summary as the text of a JS string in double quotes (the three editors' and the
     * preview's setContent, the mind map's data), so that it arrives whole: its "\n" (the line
     * breaks as [markdown2PlainText] stores them) stay, every other backslash, the quotes and real
     * line breaks are escaped. The session id changes nothing, as in [markdown2PlainText].
     */
    @Suppress("UNUSED_PARAMETER")
    fun formatSummary(summary: String, sessionId: Long): String =
        summary.replace(Regex("\\\\(?!n)"), "\\\\\\\\").replace("\"", "\\\"").replace("\r\n", "\n")
            .replace("\n", "\\n").replace("\r", "\\r")

    /**
     * A generated summary's markdown as the editor appends it (its real line breaks, sent through
     * JSONObject.quote). No rule shows what the session id changes, so it changes nothing.
     */
    @Suppress("UNUSED_PARAMETER")
    fun resolveMarkdown(markdown: String, sessionId: Long): String = markdown.replace("\r\n", "\n")

    @Suppress("UNUSED_PARAMETER")
    fun markdown2PlainText(markdown: String, sessionId: Long): String =
        markdown.replace("\r\n", "\n").replace("\n", "\\n")

    /** The picture of a pen by its serial: the app knows one kind of pen, so one picture. */
    @Suppress("UNUSED_PARAMETER")
    @DrawableRes
    fun deviceImageRes(sn: String): Int = R.drawable.device_recorder

    /** The battery icon of (charging, level): the app tells charging from on battery. */
    @DrawableRes
    fun batteryIconRes(battery: Pair<Boolean, Int>): Int =
        if (battery.first) R.drawable.battery_charging else R.drawable.battery_discharging
}

/*
 * Bottom-sheet dialog where the user picks a transcription language and a recording scene. The
 * dialog is its own LifecycleOwner. onCreate first builds a registry that is already RESUMED. It
 * then fills six quick-pick languages, moves the detected system language to the front, applies
 * any saved choice, and finally wires the click listeners and the LiveData observers.
 * showLanguageItems redraws the quick-pick row from a list and highlights the selected language.
 * dismiss clears the callback and the scene so the next showing starts with no scene chosen.
 */
package ai.albeto.android.albeto.component.dialog

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.databinding.DialogTranscriptionConfirmBinding

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.view.LayoutInflater

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData

import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

import com.lihang.ShadowLayout

import dialoglisteners.TranscriptionClickListener
import dialoglisteners.TranscriptionObserver

import dimens.dp

import languageitem.LanguageClickListener

import logging.AppLog

import views.visible

/**
 * Implements LifecycleOwner itself so the LiveData fields can be observed with the dialog as
 * owner.
 */
class TranscriptionConfirmDialog(  context: Context): BaseBottomSheetDialog<DialogTranscriptionConfirmBinding >(
    context,
    inflate = DialogTranscriptionConfirmBinding::inflate
),
    LifecycleOwner {

    /**
     * Cleared in dismiss, so a dismissed dialog keeps no reference to the caller's lambda.
     */
    var onSelected: ((Pair<String, FileBean.ChatLLMType>) -> Unit)? = null

    lateinit var lifecycleRegistry: LifecycleRegistry

    /**
     * Maps display name to language code. mapOf keeps insertion order, so detection checks "zh-cn"
     * before "zh-tw". The saved preference is matched against the display-name keys.
     */
    val languageCodes: Map<String, String> = mapOf(
        Pair("English", "en"),
        Pair("中文（简体）", "zh-cn"),
        Pair("中文（繁體）", "zh-tw"),
        Pair("日本語", "ja"),
        Pair("한국어", "ko"),
        Pair("Deutsch", "de"),
        Pair("Français", "fr"),
        Pair("Italiano", "it"),
        Pair("Español", "es"),
        Pair("Afrikaans", "af"),
        Pair("العربية", "ar"),
        Pair("Հայերեն", "hy"),
        Pair("Azərbaycan dili", "az"),
        Pair("Беларуская", "be"),
        Pair("Bosanski", "bs"),
        Pair("Български", "bg"),
        Pair("Català", "ca"),
        Pair("Hrvatski", "hr"),
        Pair("Čeština", "cs"),
        Pair("Dansk", "da"),
        Pair("Nederlands", "nl"),
        Pair("Eesti", "et"),
        Pair("Suomi", "fi"),
        Pair("Galego", "gl"),
        Pair("Ελληνικά", "el"),
        Pair("עברית", "he"),
        Pair("हिन्दी", "hi"),
        Pair("Magyar", "hu"),
        Pair("Íslenska", "is"),
        Pair("Bahasa Indonesia", "id"),
        Pair("ಕನ್ನಡ", "kn"),
        Pair("Қазақ тілі", "kk"),
        Pair("Latviešu", "lv"),
        Pair("Lietuvių", "lt"),
        Pair("Македонски", "mk"),
        Pair("Bahasa Melayu", "ms"),
        Pair("मराठी", "mr"),
        Pair("Te reo Māori", "mi"),
        Pair("नेपाली", "ne"),
        Pair("Norsk", "no"),
        Pair("فارسی", "fa"),
        Pair("Polski", "pl"),
        Pair("Português", "pt"),
        Pair("Română", "ro"),
        Pair("Русский", "ru"),
        Pair("Српски", "sr"),
        Pair("Slovenčina", "sk"),
        Pair("Slovenščina", "sl"),
        Pair("Kiswahili", "sw"),
        Pair("Svenska", "sv"),
        Pair("Tagalog", "tl"),
        Pair("தமிழ்", "ta"),
        Pair("ไทย", "th"),
        Pair("Türkçe", "tr"),
        Pair("Українська", "uk"),
        Pair("اردو", "ur"),
        Pair("Tiếng Việt", "vi"),
        Pair("Cymraeg", "cy")
    )

    /**
     * Holds a (display name, code) pair. It starts as English, may be replaced by the detected
     * system language, and is then replaced by the saved choice if one is found.
     */
    val selectedLanguage: MutableLiveData<Pair<String, String>> = MutableLiveData(
        Pair(
            "English","en"
        )
    )
    /**
     * Null means no recording scene is chosen; dismiss resets it to null.
     */
    val selectedChatType: MutableLiveData<FileBean.ChatLLMType?> = MutableLiveData(null)
    val languageOptions: MutableLiveData<List<Pair<String, String>>> = MutableLiveData()

    /**
     * Quick-pick slots. onCreate leaves exactly six, and the "more" entry stays last.
     */
    val recentLanguages = mutableListOf<Pair<String, String>>()

    fun showLanguageItems(list: List<Pair<String, String>>) {
        // An empty list leaves the current row untouched.
        if (list.isEmpty()) return
        binding.lanListContainer.removeAllViews()
        var checkedIndex = -1
        // Reads only the first six entries, so the list must hold at least six.
        for (index in 0 until 6) {
            val langPair = list[index]
            val item = LayoutInflater.from(context)
                .inflate(R.layout.tans_language_item, binding.lanListContainer, false)
            val shadowLayout = item as ShadowLayout
            val textView = shadowLayout.findViewById<AppCompatTextView>(R.id.text)
            val checkView = shadowLayout.findViewById<AppCompatImageView>(R.id.choose)
            val moreView = shadowLayout.findViewById<AppCompatImageView>(R.id.more_icon)

            textView.text = langPair.first
            // The listener gets the slot's own pair. In the fallback case below, the last slot
            // shows another name but still carries its original pair, such as "more".
            shadowLayout.setOnClickListener(LanguageClickListener(langPair, this))
            if (langPair.second == "more") {
                moreView.visible()
            }

            // Matching is by display name, not by code.
            if (langPair.first == selectedLanguage.value?.first) {
                checkView.visible()
                shadowLayout.setLayoutBackground(context.resources.getColor(R.color.ck_f2f4f7))
                shadowLayout.setStrokeColor(context.resources.getColor(R.color.ck_475467))
                shadowLayout.setStrokeWidth(2.dp)
                checkedIndex = index
            }

            // The last slot shows the selected language when it is not among the shown ones
            if (index == 5 && checkedIndex == -1) {
                textView.text = selectedLanguage.value?.first
                checkView.visible()
                shadowLayout.setLayoutBackground(context.resources.getColor(R.color.ck_f2f4f7))
                shadowLayout.setStrokeColor(context.resources.getColor(R.color.ck_475467))
                shadowLayout.setStrokeWidth(2.dp)
            }

            binding.lanListContainer.addView(shadowLayout)
        }
    }

    /**
     * The callback and scene are cleared before super.dismiss, so a later show starts with no
     * scene selected.
     */
    override fun dismiss() {
        onSelected = null
        selectedChatType.value = null
        super.dismiss()
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry = LifecycleRegistry(this)
        // Being RESUMED at once makes every observer registered below active immediately. Each one
        // receives the current value as soon as it is registered.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        recentLanguages.add(Pair("English", "en"))
        recentLanguages.add(Pair("中文（简体）", "zh-cn"))
        recentLanguages.add(Pair("中文（繁體）", "zh-tw"))
        recentLanguages.add(Pair("日本語", "ja"))
        recentLanguages.add(Pair("한국어", "ko"))
        // The "more" code marks the entry that shows the more icon in showLanguageItems.
        recentLanguages.add(Pair(context.resources.getString(ai.albeto.android.albeto.R.string.More), "more"))

        var sysLang: Pair<String, String> = Pair("", "")

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val locales: LocaleList = context.resources.configuration.locales
                // Only the first tag of the locale list is used; for example, "zh-Hans-CN,en-US"
                // gives "zh-Hans-CN".
                val language = locales.toLanguageTags().split(",").get(0)
                AppLog.debug("language:[$language]")

                // Picks the first language whose primary code equals the system tag's and whose code
                // characters all occur in the system language tag
                outer@ for (entry in languageCodes) {
                    if (language.lowercase().substringBefore("-") != entry.value.substringBefore("-")) {
                        continue@outer
                    }
                    for (i in entry.value.toCharArray()) {
                        if (!language.lowercase().contains("$i")) {
                            continue@outer
                        }
                    }
                    AppLog.debug("找到了:[$language] [${entry.value}]")
                    sysLang = Pair(entry.key, entry.value)
                    selectedLanguage.value = Pair(entry.key, entry.value)
                    break
                }
            }
        } catch (e: Exception) {
        }

        // Removes the system language if it is already a quick pick, so re-adding it at the front
        // makes no duplicate. When sysLang is empty, no entry matches.
        for (index in recentLanguages.size - 1 downTo 0) {
            if (recentLanguages[index].first == sysLang.first) {
                recentLanguages.removeAt(index)
                break
            }
        }

        if (sysLang.first != "") {
            recentLanguages.add(0, sysLang)
        }

        // Only reached when the system language was not already listed (7 entries). Index 5 is
        // removed, which is the entry just before "More", and the list is back to six.
        if (recentLanguages.size > 6) {
            recentLanguages.removeAt(recentLanguages.size - 2)
        }

        // Holds the same list instance that is later passed to the options observer.
        languageOptions.value = recentLanguages

        // A saved display name overrides the detected language. If the name is absent or unknown,
        // nothing changes.
        val preLang = PreferencesUtil.getInstance().getString("TRANS_LAN")
        for (entry in languageCodes) {
            if (entry.key == preLang) {
                selectedLanguage.value = Pair(
                    entry.key,
                    entry.value
                )
                break
            }
        }

        binding.close.setOnClickListener(TranscriptionClickListener(this, 0))
        // Observers are attached after all values are set, so each one first sees only the final
        // value.
        selectedLanguage.observe(this, TranscriptionObserver(this, 1))
        selectedChatType.observe(this, TranscriptionObserver(this, 2))

        binding.closeChooseLan.setOnClickListener(TranscriptionClickListener(this, 1))
        binding.callLayout.setOnClickListener(TranscriptionClickListener(this, 2))
        binding.meetingLayout.setOnClickListener(TranscriptionClickListener(this, 3))
        binding.classLayout.setOnClickListener(TranscriptionClickListener(this, 4))
        binding.interviewLayout.setOnClickListener(TranscriptionClickListener(this, 5))
        binding.othersLayout.setOnClickListener(TranscriptionClickListener(this, 6))
        binding.startTranscribe.setOnClickListener(TranscriptionClickListener(this, 7))

        // Registered last, so the selected-language observer has already fired before the options
        // observer runs.
        languageOptions.observe(this, TranscriptionObserver(this, 0))
    }

    /**
     *  Shows a toast telling that no recording scene is chosen.
     */

    suspend fun postSceneNotChosenToast() {
        // The message text is read from resources at call time and posted as the payload under a
        // fixed event key.
        FlowEventBus.post(
            "SHOW_TOAST_DashboardActivity",
            context.resources.getString(R.string.trans_recording_scene_choose_nothing)
        )
    }

}

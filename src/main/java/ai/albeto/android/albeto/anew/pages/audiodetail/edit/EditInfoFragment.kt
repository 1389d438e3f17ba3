/*
 * Lets the user edit a recording's file name, keywords and tag, and hands the result to
 * EditInfoViewModel. onViewCreated pre-fills the name, keyword chips and tag from
 * AudioDetailViewModel.curRecordFileEntity, and builds the tag PopupWindow once. Keywords live
 * only as TextView chips in keywordLayout, always inserted before its last child, the input field.
 * keywordsShown reads them back when Done is tapped. The activity finishes with RESULT_OK once the
 * view model reports success.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.edit

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import analytics.Analytics
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import ai.albeto.android.albeto.base.ui.BaseFragment
import com.google.android.flexbox.FlexboxLayout
import ai.albeto.android.albeto.databinding.FragmentEditInfoBinding
import dimens.dp
import dimens.sp
import views.gone
import extensions.setRoundBackground
import views.visible
import home.HomeStatusLiveData
import logging.AppLog
import bundle.BundleBuilder

/**
 * Reads keyword state from the view tree rather than from a separate list, so chips added or
 * removed by any path are what get saved.
 */
class EditInfoFragment : BaseFragment<FragmentEditInfoBinding>(FragmentEditInfoBinding::inflate) {

    companion object {
        /**
         * Serves as the floor for the chip insertion index and as the popup's vertical offset.
         */
        const val ZERO = 0
    }

    val viewModel: EditInfoViewModel by viewModels()
    /**
     * Stays null when there is no current record, and showTagPopup then does nothing.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Holds the most recently shown delete-confirmation dialog.
     */
    private var tipsOptionalButtonDialog: TipsOptionalButtonDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)

        binding.back.setOnClickListener {
            requireNotNull(activity).finish()
        }
        // The name and chips are read at tap time, so every edit made before the tap is included.
        binding.done.setOnClickListener {
            viewModel.save(binding.inputFileName.text.toString(), keywordsShown())
        }
        binding.curTagLayout.setOnClickListener {
            showTagPopup()
        }
        // Only a true value closes the screen; false leaves it open for another try.
        viewModel.saveSucceeded.observe(viewLifecycleOwner) {
            if (it) {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        }

        // A disabled button ignores taps, so no second save can start while one is running.
        viewModel.saving.observe(viewLifecycleOwner) {
            binding.done.isEnabled = !it
        }

        // Pre-fills the name only when a current record exists.
        AudioDetailViewModel.curRecordFileEntity.value?.apply {
            binding.inputFileName.setText(fileName)
        }
        binding.keywordLayout.setOnClickListener {
            submitKeyword()
        }
        // Returning false in every branch leaves the key event to the field's default handling.
        binding.inputKeywords.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                return@setOnKeyListener false
            }
            if (keyEvent == null) {
                return@setOnKeyListener false
            }
            // Acting only on ACTION_UP means one Enter press, which sends both down and up, adds
            // one keyword.
            if (keyEvent.action == KeyEvent.ACTION_UP) {
                submitKeyword()
            }
            false
        }

        binding.inputKeywords.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // The dashed border shows only while the field holds text.
                if (charSequence.toString().isEmpty()) {
                    binding.inputKeywords.background = null
                } else {
                    binding.inputKeywords.background = resources.getDrawable(R.drawable.shape_corner_4_dash_d0d5dd)
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        // With no current record this whole block is skipped: no popup, no saved keywords and no
        // tag are shown.
        AudioDetailViewModel.curRecordFileEntity.value?.run {
            // 创建 PopupWindow
            val popupView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.popwindow_tag_choose, null, false)
            val tagContainer = popupView.findViewById<FlexboxLayout>(R.id.tag_container)
            // Adds one chip per known tag. Tapping one records it in the view model, shows it as
            // the current tag and closes the popup.
            HomeStatusLiveData.allTags().forEach { tagEntity ->
                val textView = AppCompatTextView(AppContextHolder.getContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        28.dp.toInt()
                    ).apply {
                        setMargins(0, 2.dp.toInt(), 8.dp.toInt(), 2.dp.toInt())
                    }
                    setPadding(6.dp.toInt(), 0, 6.dp.toInt(), 0)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.sp)
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    HomeStatusLiveData.tintTagView(this, tagEntity.color)
                    text = "#${tagEntity.name}"
                    gravity = Gravity.CENTER
                    val colorRes = HomeStatusLiveData.colorResOf(tagEntity.color)
                    setRoundBackground(this@EditInfoFragment.resources.getColor(colorRes))
                    setOnClickListener {
                        viewModel.updateTag(tagEntity)
                        showCurTag(tagEntity)
                        popupWindow?.dismiss()
                    }
                }
                tagContainer.addView(textView)
            }
            // The final true makes the popup focusable.
            popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow?.isTouchable = true
            // Returning false lets touches reach the popup's own views as usual.
            popupWindow?.setTouchInterceptor { _, _ -> false }
            popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Undoes the 0.8 alpha set in showTagPopup.
            popupWindow?.setOnDismissListener { // 恢复背景透明度
                val window = requireActivity().window
                val layoutParams: WindowManager.LayoutParams = window.attributes
                layoutParams.alpha = 1f
                window.attributes = layoutParams
            }

            // Saved keywords go through the same path as typed ones, so they too sit before the
            // input field.
            keywords.forEach {
                addKeywordView(it)
            }

            // With no tags the scene label is shown instead. Otherwise only the first id is looked
            // up, and if no tag matches it, nothing is shown.
            if (tagIdList.isEmpty()) {
                binding.curTagLayout.gone()
                showSceneTag()
            } else {
                val id = tagIdList.get(0)
                val findTagById = HomeStatusLiveData.findTagById(id)
                if (findTagById != null) {
                    showCurTag(findTagById)
                }
            }
        }
        binding.tagLayout.setOnClickListener {
            showTagPopup()
        }

        // Logged every time this view is created.
        Analytics.firebaseAnalytics.logEvent("edit_filename", BundleBuilder(7).bundle)
    }

    /**
     * A blank entry, including whitespace only, is ignored; otherwise a chip is added and the
     * field is cleared.
     */
    fun submitKeyword() {
        val keyword = binding.inputKeywords.text.toString()
        if (keyword.isBlank()) {
            return
        }
        AppLog.info("输入 $keyword")
        addKeywordView(keyword)
        binding.inputKeywords.setText("")
    }

    fun addKeywordView(keyword: String) {
        val addedChild = AppCompatTextView(AppContextHolder.getContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                28.dp.toInt()
            ).apply {
                setMargins(0, 2.dp.toInt(), 8.dp.toInt(), 2.dp.toInt())
            }
            setPadding(6.dp.toInt(), 0, 6.dp.toInt(), 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.sp)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            setTextColor(this@EditInfoFragment.resources.getColor(R.color.ck_344054))
            text = keyword
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.MIDDLE
            gravity = Gravity.CENTER
            background = this@EditInfoFragment.resources.getDrawable(R.drawable.shape_corner_4_e4e7ec)
            setOnClickListener { showKeywordDelDialog(this) }
        }
        // Keywords go in front of the last child of the layout
        var index = (binding.keywordLayout.childCount) - 1
        // The floor matters only for an empty layout: childCount 0 gives -1, which becomes 0. With
        // two chips and the field, childCount 3 gives index 2, placing the new chip just before
        // the field.
        if (index < 0) {
            index = ZERO
        }
        binding.keywordLayout.addView(addedChild, index)
    }

    /** The keywords shown, in order (the keyword field is the layout's last child). */
    private fun keywordsShown(): ArrayList<String> =
        (0 until binding.keywordLayout.childCount - 1).mapTo(ArrayList()) {
            (binding.keywordLayout.getChildAt(it) as AppCompatTextView).text.toString()
        }

    /**
     * Stores the tag id as the layout's view tag and hides the scene label, so the two labels are
     * not shown together.
     */
    fun showCurTag(tagEntity: TagEntity) {
        binding.curTagText.text = "#${tagEntity.name}"
        binding.curTagText.setTextColor(Color.parseColor(tagEntity.color))
        // 设置背景
        val colorRes = HomeStatusLiveData.colorResOf(tagEntity.color)
        binding.curTagLayout.setLayoutBackground(resources.getColor(colorRes))
        binding.curTagLayout.tag = tagEntity.id
        binding.curTagLayout.visible()

        binding.sceneTagLayout.gone()
    }

    /**
     * Scene 1 shows the primary scene tag; any other value, such as 2, shows the other scene tag.
     * Nothing happens without a current record.
     */
    fun showSceneTag() {
        AudioDetailViewModel.curRecordFileEntity.value?.run {
            binding.curSceneText.text =
                "#${if (scene == 1) HomeStatusLiveData.primarySceneTag() else HomeStatusLiveData.otherSceneTag()}"

            binding.sceneTagLayout.visible()
        }
    }

    /**
     * The chip is removed only on confirm; otherwise it stays and is still saved.
     */
    private fun showKeywordDelDialog(item: AppCompatTextView) {
        tipsOptionalButtonDialog = TipsOptionalButtonDialog(requireContext()).apply {
            setOnSureListener {
                this@EditInfoFragment.binding.keywordLayout.removeView(item)
            }
            show()
        }
    }

    /**
     * Drops below curTagLayout, aligned to its end edge, then dims the window to 0.8. The dismiss
     * listener restores it.
     */
    private fun showTagPopup() {
        if (popupWindow == null) return
        popupWindow?.showAsDropDown(binding.curTagLayout, 0, ZERO, Gravity.END)

        // 设置背景透明度
        val window = requireActivity().window
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.alpha = 0.8f
        window.attributes = layoutParams
    }
}

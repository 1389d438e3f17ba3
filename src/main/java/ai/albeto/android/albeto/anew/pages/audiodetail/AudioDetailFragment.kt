/*
 * Shows one recording's detail screen: a three-page pager (transcription, summary, mind map), a
 * player bar, and edit, copy, download, share and rename actions. The record comes from the shared
 * LiveData AudioDetailViewModel.curRecordFileEntity. Playback state comes from LiveData in
 * PlayAudioManager and AudioPlayUtils. Observers and click handlers are helper objects that each
 * get this fragment and an int code. Tab clicks move the pager; onPageSelected restyles the tabs
 * and shows or hides buttons, then updateActionButtons decides which of them respond. Methods that
 * use the binding or the lateinit fields only work after onViewCreated has run for the current
 * view.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.components.ExportDialog
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import ai.albeto.android.albeto.anew.player.AudioPlayUtils
import ai.albeto.android.albeto.anew.player.PlayAudioManager
import ai.albeto.android.albeto.anew.player.PlayState
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.dialog.InformationButtonDialog
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import analytics.Analytics
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.pages.audiodetail.edit.EditInfoActivity
import ai.albeto.android.albeto.base.util.FlowEventBus
import kotlinx.coroutines.Dispatchers
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import androidx.navigation.fragment.NavHostFragment
import navigation.ToTranscriptionDetailAction
import bundle.BundleBuilder
import ai.albeto.android.albeto.databinding.FragmentAudioDetailBinding
import io.reactivex.rxjava3.kotlin.addTo
import dimens.dp
import com.jakewharton.rxbinding4.view.clicks
import kotlinx.coroutines.launch
import logging.AppLog
import ui.AudioDetailObserver
import ai.albeto.android.albeto.base.ui.BaseFragment
import ui.ClickConsumer
import ui.ClickListener
import ui.PopupClickListener
import ui.PopupTouchInterceptor
import ui.SeekBarListener
import q1.FileShareUtil
import format.formatDuration
import views.gone
import views.invisible
import views.visible

/**
 * BaseFragment is given the binding's inflate function, and every view method here goes through
 * the binding it exposes, so those methods only work while the view exists.
 */
class AudioDetailFragment : BaseFragment<FragmentAudioDetailBinding>(FragmentAudioDetailBinding::inflate) {

    val viewModel: AudioDetailViewModel by viewModels()

    /**
     * Both lateinit fields are first assigned in onViewCreated, so reading them earlier throws
     * UninitializedPropertyAccessException; each new view replaces them with fresh instances.
     */
    lateinit var chooseShareBottomSheetFragment: ChooseShareBottomSheetFragment
    lateinit var exportDialog: ExportDialog
    var tipsOptionalButtonDialog: TipsOptionalButtonDialog? = null
    var informationButtonDialog: InformationButtonDialog? = null

    companion object {
        const val DEFAULT_TAB = 0

        /**
         * Passes filePath to FileShareUtil in three argument positions for the given platform. Any
         * exception, including one from requireContext when the fragment is detached, is logged
         * and shown as a toast with its message instead of escaping.
         */
        fun shareFile(fragment: AudioDetailFragment, platform: String, filePath: String) {
            try {
                FileShareUtil.shareFile(fragment.requireContext(), platform, filePath, filePath, filePath)
            } catch (e: Exception) {
                AppLog.log("shareFile error:[$e]")
                fragment.showToast("Share error, please try again later:[${e.message}]")
            }
        }
    }

    // Enables or disables the action buttons depending on the selected tab and the record's state.
    fun updateActionButtons() {
        // Nothing changes while no record is loaded or the page index is outside 0..2. A disabled
        // button is dimmed to half alpha and made neither clickable nor focusable; an enabled one
        // gets full alpha and both flags back.
        with(binding) {
            AudioDetailViewModel.curRecordFileEntity.value?.let { recordFileEntity ->
                when (viewPager.currentItem) {
                    0 -> {
                        // On the transcription page, edit and copy both depend only on the
                        // transcription being non-empty; null counts as empty.
                        if (recordFileEntity.transcription.isNullOrEmpty()) {
                            editBtn.alpha = 0.5f
                            copyBtn.alpha = 0.5f
                            editBtn.isClickable = false
                            editBtn.isFocusable = false
                            copyBtn.isClickable = false
                            copyBtn.isFocusable = false
                        } else {
                            editBtn.alpha = 1f
                            copyBtn.alpha = 1f
                            editBtn.isClickable = true
                            editBtn.isFocusable = true
                            copyBtn.isClickable = true
                            copyBtn.isFocusable = true
                        }
                    }

                    1 -> {
                        // On the summary page, edit is locked while the state equals the
                        // CLOUD_SUMMARY or CLOUD_ING value. Copy is decided separately, by whether
                        // the summary has any non-blank text.
                        if (recordFileEntity.transcriptionState == TranscriptionState.CLOUD_SUMMARY.value || recordFileEntity.transcriptionState == TranscriptionState.CLOUD_ING.value) {
                            editBtn.alpha = 0.5f
                            editBtn.isClickable = false
                            editBtn.isFocusable = false
                        } else {
                            editBtn.alpha = 1f
                            editBtn.isClickable = true
                            editBtn.isFocusable = true
                        }
                        if (recordFileEntity.summary.isNullOrBlank()) {
                            copyBtn.alpha = 0.5f
                            copyBtn.isClickable = false
                            copyBtn.isFocusable = false
                        } else {
                            copyBtn.alpha = 1f
                            copyBtn.isClickable = true
                            copyBtn.isFocusable = true
                        }
                    }

                    2 -> {
                        // On the mind map page only the download button is touched. It is enabled
                        // only when the summary is non-blank and AudioDetailViewModel.isExporting
                        // is true; for example, a non-blank summary with isExporting false leaves
                        // it dimmed.
                        if (recordFileEntity.summary.isNullOrBlank() || !AudioDetailViewModel.isExporting) {
                            downloadBtn.alpha = 0.5f
                            downloadBtn.isClickable = false
                            downloadBtn.isFocusable = false
                        } else {
                            downloadBtn.alpha = 1f
                            downloadBtn.isClickable = true
                            downloadBtn.isFocusable = true
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each subscription runs in its own coroutine, so one call that keeps suspending cannot
        // stop the next from starting. repeatOnLifecycle on the fragment's own lifecycle starts
        // the block each time the fragment reaches RESUMED and cancels it when the fragment drops
        // below that state.
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                subscribeShareImageUri()
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                subscribeShareMsg()
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                subscribeShareSimpleFile()
            }
        }

        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                OnCreateSeekSubscriber(this@AudioDetailFragment).run()
            }
        }

        // Logged once per fragment creation, not once per view recreation.
        Analytics.firebaseAnalytics.logEvent("view_detail_page", BundleBuilder(7).bundle as Bundle)
    }

    override fun onDestroy() {
        // Playback is stopped on destroy only when the view model reports PlayState.END; in any
        // other state the shared PlayAudioManager is left running as it is.
        if (viewModel.playState == PlayState.END) {
            PlayAudioManager.stop(true)
        }
        super.onDestroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        // A new sheet and dialog are made for every view, and later users of these fields, such as
        // showShareSheet, rely on this having run first.
        chooseShareBottomSheetFragment = ChooseShareBottomSheetFragment()
        exportDialog = ExportDialog(requireContext())
        // Swiping is turned off, so pages change only through code such as the tab listeners. A
        // limit of 2 on a three-page pager keeps every page alive once it has been created.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.offscreenPageLimit = 2
        // Without a record no adapter is set and the pager stays empty; this method does not check
        // for a record again later.
        if (AudioDetailViewModel.curRecordFileEntity.value != null) {
            binding.viewPager.adapter = AudioDetailPagerAdapter(this)
        }
        binding.transcriptionTab.setOnClickListener(ClickListener(this, 0))
        binding.summaryTab.setOnClickListener(ClickListener(this, 1))
        binding.mindmapTab.setOnClickListener(ClickListener(this, 2))
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The selected tab gets the white background and dark text, and the other two get the
            // grey background and grey text.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        Analytics.firebaseAnalytics.logEvent("view_transcription", BundleBuilder(7).bundle as Bundle)
                        binding.editBtn.visible()
                        binding.copyBtn.visible()
                        binding.downloadBtn.gone()
                        binding.transcriptionTab.background =
                            resources.getDrawable(R.drawable.shape_corner_8_white)
                        binding.summaryTab.background =
                            resources.getDrawable(R.drawable.shape_corner_8_f2f4f7)
                        binding.mindmapTab.background =
                            resources.getDrawable(R.drawable.shape_corner_8_f2f4f7)
                        binding.transcriptionTab.setTextColor(resources.getColor(R.color.ck_1f1f1f))
                        binding.summaryTab.setTextColor(resources.getColor(R.color.ck_667085))
                        binding.mindmapTab.setTextColor(resources.getColor(R.color.ck_667085))
                    }

                    1 -> {
                        Analytics.firebaseAnalytics.logEvent("view_summary", BundleBuilder(7).bundle as Bundle)
                        binding.editBtn.visible()
                        binding.copyBtn.visible()
                        binding.downloadBtn.gone()
                        binding.transcriptionTab.background =
                            resources.getDrawable(R.drawable.shape_corner_8_f2f4f7)
                        binding.summaryTab.background =
                            resources.getDrawable(R.drawable.shape_corner_8_white)
                        binding.mindmapTab.background =
                            resources.getDrawable(R.drawable.shape_corner_8_f2f4f7)
                        binding.transcriptionTab.setTextColor(resources.getColor(R.color.ck_667085))
                        binding.summaryTab.setTextColor(resources.getColor(R.color.ck_1f1f1f))
                        binding.mindmapTab.setTextColor(resources.getColor(R.color.ck_667085))
                    }

                    2 -> {
                        Analytics.firebaseAnalytics.logEvent("view_mindmap", BundleBuilder(7).bundle as Bundle)
                        // On the mind map page edit is gone but copy is only invisible, so copy
                        // still takes its space in the layout while download is shown.
                        binding.editBtn.gone()
                        binding.copyBtn.invisible()
                        binding.downloadBtn.visible()
                        binding.transcriptionTab.background =
                            resources.getDrawable(R.drawable.shape_corner_8_f2f4f7)
                        binding.summaryTab.background =
                            resources.getDrawable(R.drawable.shape_corner_8_f2f4f7)
                        binding.mindmapTab.background =
                            resources.getDrawable(R.drawable.shape_corner_8_white)
                        binding.transcriptionTab.setTextColor(resources.getColor(R.color.ck_667085))
                        binding.summaryTab.setTextColor(resources.getColor(R.color.ck_667085))
                        binding.mindmapTab.setTextColor(resources.getColor(R.color.ck_1f1f1f))
                    }
                }
                // Visibility is set first, then updateActionButtons sets alpha and clickability
                // for the new page from the current record.
                updateActionButtons()
            }
        })

        binding.backBtn.setOnClickListener(ClickListener(this, 3))

        val currentEntity = AudioDetailViewModel.curRecordFileEntity.value
        currentEntity?.let { entity ->
            AppLog.log(entity.transcription.toString())
            // The seek bar range comes from the record's duration converted to Int. For example, a
            // duration of 65000 gives max 65000, and the total-time text is formatDuration of that
            // same value.
            binding.playSeekBar.max = entity.duration.toInt()
            binding.totalTimeText.text = entity.duration.formatDuration()
        }

        // These are observed with viewLifecycleOwner, so the observers are removed when the view
        // is destroyed and added again for a new view. The second argument of AudioDetailObserver
        // differs for each source.
        PlayAudioManager.progressLiveData.observe(viewLifecycleOwner, AudioDetailObserver(this, 1))
        PlayAudioManager.playStateLiveData.observe(viewLifecycleOwner, AudioDetailObserver(this, 2))
        PlayAudioManager.timeTextLiveData.observe(viewLifecycleOwner, AudioDetailObserver(this, 3))
        binding.playBtn.setOnClickListener(ClickListener(this, 7))
        binding.playSeekBar.setOnSeekBarChangeListener(SeekBarListener(binding.playSeekBar, this))

        AudioPlayUtils.soundPlusModeLiveData.observe(viewLifecycleOwner, AudioDetailObserver(this, 4))
        AudioPlayUtils.curSpeed.observe(viewLifecycleOwner, AudioDetailObserver(this, 5))
        binding.backwardBtn.setOnClickListener(ClickListener(this, 8))
        binding.forwardBtn.setOnClickListener(ClickListener(this, 9))
        binding.speedBtn.setOnClickListener(ClickListener(this, 10))
        binding.soundPlusBtn.setOnClickListener(ClickListener(this, 11))

        binding.editBtn.setOnClickListener(ClickListener(this, 4))
        binding.copyBtn.setOnClickListener(ClickListener(this, 5))
        binding.downloadBtn.setOnClickListener(ClickListener(this, 6))

        // Rx clicks pass through clickThrottle, and their subscriptions are added to
        // compositeDisposable, which holds them for disposal.
        binding.more.clicks().compose(clickThrottle()).subscribe(ClickConsumer(this, 0)).addTo(compositeDisposable)
        // The handler is set again on each new sheet instance, because onViewCreated replaces the
        // sheet.
        chooseShareBottomSheetFragment.onShareTypesChosen = ConfigDialogShareHandler(this)
        binding.audioTitle.clicks().compose(clickThrottle()).subscribe(ClickConsumer(this, 1)).addTo(compositeDisposable)
        // This observer is registered last. LiveData gives a new observer the current value once
        // the view lifecycle is at least STARTED, so a record set before this view existed is
        // delivered too.
        AudioDetailViewModel.curRecordFileEntity.observe(viewLifecycleOwner, AudioDetailObserver(this, 0))
    }

    fun showSoundPlusModePopup() {
        val view = LayoutInflater.from(AppContextHolder.getContext())
            .inflate(R.layout.item_sound_plus_mode, null, false)
        val intenseLayout = view.findViewById<LinearLayoutCompat>(R.id.intense_layout)
        val moderateLayout = view.findViewById<LinearLayoutCompat>(R.id.moderate_layout)
        val lightLayout = view.findViewById<LinearLayoutCompat>(R.id.light_layout)
        val offLayout = view.findViewById<LinearLayoutCompat>(R.id.off_layout)

        val intenseText = view.findViewById<AppCompatTextView>(R.id.intense_text)
        val moderateText = view.findViewById<AppCompatTextView>(R.id.moderate_text)
        val lightText = view.findViewById<AppCompatTextView>(R.id.light_text)
        val offText = view.findViewById<AppCompatTextView>(R.id.off_text)

        val intenseCheck = view.findViewById<AppCompatImageView>(R.id.intense_check)
        val moderateCheck = view.findViewById<AppCompatImageView>(R.id.moderate_check)
        val lightCheck = view.findViewById<AppCompatImageView>(R.id.light_check)
        val offCheck = view.findViewById<AppCompatImageView>(R.id.off_check)

        // Marks the row that matches the current mode: 40 the intense row, 30 moderate, 15 light,
        // 0 off. Any other value, or null, marks no row here.
        when (AudioPlayUtils.soundPlusModeLiveData.value) {
            40 -> {
                intenseCheck.visible()
                intenseText.setTextColor(resources.getColor(R.color.ck_1f1f1f))
            }

            30 -> {
                moderateCheck.visible()
                moderateText.setTextColor(resources.getColor(R.color.ck_1f1f1f))
            }

            15 -> {
                lightCheck.visible()
                lightText.setTextColor(resources.getColor(R.color.ck_1f1f1f))
            }

            0 -> {
                offCheck.visible()
                offText.setTextColor(resources.getColor(R.color.ck_1f1f1f))
            }
        }

        // The popup is 254dp wide, wraps its content in height and is focusable. The transparent
        // background is set before it is shown, and the -280dp y offset moves it up by that amount
        // from its drop-down spot below the button.
        PopupWindow(view, 254.dp.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isTouchable = true
            setTouchInterceptor(PopupTouchInterceptor)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            showAsDropDown(binding.soundPlusBtn, 0, -280.dp.toInt())
            // Inside apply, this is the PopupWindow, so each row's listener gets the window itself
            // plus an index: 0 off, 1 light, 2 moderate, 3 intense. That is the reverse of the
            // order checked above.
            offLayout.setOnClickListener(PopupClickListener(this, 0))
            lightLayout.setOnClickListener(PopupClickListener(this, 1))
            moderateLayout.setOnClickListener(PopupClickListener(this, 2))
            intenseLayout.setOnClickListener(PopupClickListener(this, 3))
        }
    }

    /** Shows the sheet of what to share (its choice goes to the view model's share link). */
    fun showShareSheet() {
        // The sheet reads the record from its own field, so that field is refreshed on every call.
        // The isAdded check avoids adding the sheet again while it is already showing.
        chooseShareBottomSheetFragment.recordFile = AudioDetailViewModel.curRecordFileEntity.value
        if (!chooseShareBottomSheetFragment.isAdded) {
            chooseShareBottomSheetFragment.show(childFragmentManager, "share")
        }
    }

    /** The edit button: the first segment of the transcript, or the summary in its editor. */
    fun openEditor() {
        // Returns quietly when there is no record. On the transcription page, an empty
        // transcription also means no navigation happens.
        val entity = AudioDetailViewModel.curRecordFileEntity.value ?: return
        if (binding.viewPager.currentItem == 0) {
            entity.transcription.firstOrNull()?.let { NavHostFragment.findNavController(this).navigate(ToTranscriptionDetailAction(it)) }
        } else {
            // the editor the debug page picked, read as the summary tab reads it: 2 Milkdown, 1 Vditor, else the old one
            val type = PreferencesUtil.getInstance().getInt("DEFAULT_EDITOR_TYPE")
            NavHostFragment.findNavController(this).navigate(
                when (type) {
                    2 -> R.id.editSummaryMilkdownFragment
                    1 -> R.id.editSummaryVditorFragment
                    else -> R.id.editSummaryOldFragment
                }
            )
        }
    }

    /** The edit-info screen's answer: saved, the record is read again and the list refreshed. */
    private val editInfoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The launcher is registered as a property initializer, during fragment construction, as
        // the Activity Result API requires. Any result other than RESULT_OK, or a missing record
        // key, does nothing.
        if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val key = AudioDetailViewModel.curRecordFileEntity.value?.key ?: return@registerForActivityResult
        // The lookup runs on Dispatchers.IO, hence postValue rather than setValue. If no record
        // matches the key, the old value stays, but the refresh event is still posted.
        lifecycleScope.launch(Dispatchers.IO) {
            RecordFilesRepository.INSTANCE.getFileByKey(key).firstOrNull()?.let { AudioDetailViewModel.curRecordFileEntity.postValue(it) }
            FlowEventBus.post("RefreshRecorderFiles", "")
        }
    }

    /** The title: rename and tag the record in its own screen. */
    fun openEditInfo() {
        // Starts EditInfoActivity with no extras; only its result is handled here, through
        // editInfoLauncher.
        editInfoLauncher.launch(Intent(requireContext(), EditInfoActivity::class.java))
    }
}

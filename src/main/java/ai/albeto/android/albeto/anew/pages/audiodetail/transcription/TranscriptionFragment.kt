package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.player.PlayAudioManager
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.component.dialog.TranscriptionConfirmDialog
import analytics.Analytics
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ai.albeto.android.albeto.databinding.FragmentTranscriptionBinding
import bundle.BundleBuilder
import kotlinx.coroutines.launch
import androidx.navigation.fragment.NavHostFragment
import navigation.ToTranscriptionDetailAction
import ai.albeto.android.albeto.base.ui.BaseFragment
import transcription.TranscriptionClickListener
import transcription.TranscriptionListAdapter
import transcription.TranscriptionObserver
import transcription.TranscriptionRunnable
import dimens.dp
import widget.SpacingItemDecoration
import views.gone
import views.visible

class TranscriptionFragment : BaseFragment<FragmentTranscriptionBinding>(FragmentTranscriptionBinding::inflate) {

    val viewModel: TranscriptionViewModel by viewModels()

    lateinit var transcriptionListAdapter: TranscriptionListAdapter
    lateinit var tipsButtonDialog: TipsButtonDialog
    lateinit var tipsOptionalDialog: TipsOptionalButtonDialog
    lateinit var transcriptionConfirmDialog: TranscriptionConfirmDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                observeGetUserInfoFail()
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                observeNeedNetwork()
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                observeShowNotMembership()
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                observeShowSecNotEnough(this@TranscriptionFragment)
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeReTranscription()
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeTranscriptionProgress()
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                observeShowConfirm(this@TranscriptionFragment)
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                observeShowToast(this@TranscriptionFragment)
            }
        }
        Analytics.firebaseAnalytics.logEvent("view_transcription", BundleBuilder(7).bundle as Bundle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViewModel(viewModel)
        transcriptionListAdapter = TranscriptionListAdapter()
        tipsButtonDialog = TipsButtonDialog(requireContext())
        tipsOptionalDialog = TipsOptionalButtonDialog(requireContext())
        transcriptionConfirmDialog = TranscriptionConfirmDialog(requireContext())
        binding.transcriptBtn.setOnClickListener(TranscriptionClickListener(this, 5))
        binding.tryAgainBtn.setOnClickListener(TranscriptionClickListener(this, 6))
        binding.cancelBtn.setOnClickListener(TranscriptionClickListener(this, 7))
        if (TranscriptionViewModel.shownScrollTips) {
            binding.trTime.gone()
            binding.trTagImg.gone()
            binding.trNext.gone()
        }
        // No item animations, so resubmitting the list on each highlight change does not animate
        // the rows.
        binding.rvTranscription.itemAnimator = null
        binding.rvTranscription.adapter = transcriptionListAdapter

        binding.rvTranscription.addItemDecoration(SpacingItemDecoration(16.dp.toInt(), false, true, 2))

        binding.rvTranscription.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = binding.rvTranscription.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val firstPos = layoutManager.findFirstVisibleItemPosition()
                    val lastPos = layoutManager.findLastVisibleItemPosition()

                    // The "back to playing item" button is shown only while the playing item is scrolled out of view
                    val outOfView = viewModel.curPlayIndex != -1 &&
                            viewModel.curPlayIndex !in (firstPos..lastPos)
                    if (outOfView) binding.backPlay.visible() else binding.backPlay.gone()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // A manual drag stops the list following playback, so it is not pulled back while
                // the user scrolls.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    viewModel.isPlayAutoScroll = false
                    viewModel.timeResetAutoScroll()
                }
            }
        })

        binding.backPlay.setOnClickListener(TranscriptionClickListener(this, 0))
        binding.trTime.setOnClickListener(TranscriptionClickListener(this, 1))
        binding.trTagImg.setOnClickListener(TranscriptionClickListener(this, 2))
        binding.trNext.setOnClickListener(TranscriptionClickListener(this, 3))

        // Opens the detail page only once a record file is loaded.
        transcriptionListAdapter.onItemClick = {
            if (AudioDetailViewModel.curRecordFileEntity.value != null) {
                NavHostFragment.findNavController(this).navigate(ToTranscriptionDetailAction(it))
            }
        }

        transcriptionListAdapter.onPlayClick = {
            lifecycleScope.launchWhenResumed {
                seekPlayFromTranscript(it)
            }
        }

        binding.exportSoundplusAudio.apply {
            if (TranscriptionViewModel.shownScrollTips) {
                visible()
            } else {
                gone()
            }
        }
        binding.exportSoundplusAudio.setOnClickListener(TranscriptionClickListener(this, 4))

        AudioDetailViewModel.curRecordFileEntity.observe(viewLifecycleOwner, TranscriptionObserver(this, 0))

        viewModel.loading.observe(viewLifecycleOwner, TranscriptionObserver(this, 1))

        // Reset so the first position update after the view is created always runs the highlight.
        viewModel.lastPlayTime = -1L

        PlayAudioManager.progressLiveData.observe(viewLifecycleOwner, TranscriptionObserver(this, 2))
    }

    // Marks the segment that contains the playback position as selected and follows it while auto-scroll is on
    fun highlightCurrentTranscription(item: RecordFileEntity, current: Long, force: Boolean) {
        // Recomputes at most once per whole second of playback unless forced. For example, last
        // 12,400 ms and current 12,950 ms both give 12, so it returns early. -1 means nothing has
        // been highlighted yet.
        if (!force && viewModel.lastPlayTime != -1L && (viewModel.lastPlayTime / 1000) == (current / 1000)) {
            return
        }

        // A new list, so the selection only shows in what is submitted to the adapter, not in the
        // entity's own list.
        val transcriptionList = item.transcription.toMutableList()
        viewModel.lastPlayTime = current

        // An empty transcription, or a time past every range, leaves the list as it is, but
        // lastPlayTime has already moved to current.
        for (index in transcriptionList.indices) {
            val tr = transcriptionList[index]
            // A segment runs until the next one starts, and the last one runs to the recording's
            // duration. Both ends are inclusive, so a time on a boundary matches the earlier
            // segment, because of the break below.
            val end = if (index + 1 < transcriptionList.size) {
                transcriptionList[index + 1].start_time
            } else {
                item.duration
            }
            if (viewModel.lastPlayTime !in tr.start_time..end) {
                continue
            }
            // The selected flag goes on a new instance, so the original entry stays unselected.
            item.transcription.getOrNull(index)?.let { transcriptionData ->
                TranscriptionData(
                    transcriptionData.content,
                    transcriptionData.end_time,
                    transcriptionData.start_time
                ).apply {
                    setSelected(true)
                }
            }?.also { selectedItem ->
                transcriptionList[index] = selectedItem
            }

            // Submits only when the playing segment changes, or when forced, so ordinary playback
            // ticks don't resubmit the list.
            if (force || viewModel.curPlayIndex != index) {
                viewModel.curPlayIndex = index
                transcriptionListAdapter.submitList(transcriptionList)
            }

            if (viewModel.isPlayAutoScroll) {
                binding.rvTranscription.post(TranscriptionRunnable(this, 1))
            }

            // At most one segment is selected per call.
            break
        }
    }
}

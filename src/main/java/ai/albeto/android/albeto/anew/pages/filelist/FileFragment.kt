/*
 * Runs the home screen's recordings list. It shows FileViewModel's list through HomeFileAdapter,
 * follows the shared tag filter in HomeStatusLiveData, shows the pen's sync progress from
 * DeviceSyncManager, and keeps a mini player for the last opened file. Event collectors start in
 * onCreate on the fragment's lifecycle; views, dialogs and LiveData observers are set up in
 * onViewCreated against the view's lifecycle. A rename passes through viewModel.pendingEntity: a
 * row's rename click stores the file, then the dialog's confirm handler acts on it. Opening a file
 * sets AudioDetailViewModel.curRecordFileEntity before navigating.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager
import ai.albeto.android.albeto.base.ui.BaseFragment
import ai.albeto.android.albeto.component.dialog.GuideStep1Dialog
import ai.albeto.android.albeto.component.dialog.TextInputDialog
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.databinding.FragmentFileBinding
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import dimens.dp
import format.formatDuration
import home.HomeStatusLiveData
import kotlinx.coroutines.launch
import navigation.navigateTo
import v.HomeFileAdapter
import widget.SpacingItemDecoration

/**
 * The recordings list of the home screen (a child of HomeFragment): the files, the tag filter,
 * the pen's sync progress, the mini player, and each file's open, rename and delete.
 */
class FileFragment : BaseFragment<FragmentFileBinding>(FragmentFileBinding::inflate) {
    val viewModel: FileViewModel by viewModels()

    val homeFileAdapter = HomeFileAdapter()
    val fileConflictBottomSheetFragment = FileConflictBottomSheetFragment()
    val wifiSyncBottomSheetFragment = WifiSyncBottomSheetFragment()
    /**
     * These dialogs need the fragment's context, so they are created in onViewCreated, and any use
     * before then throws.
     */
    lateinit var guideStep1Dialog: GuideStep1Dialog
    lateinit var tipsOptionalButtonDialog: TipsOptionalButtonDialog
    private lateinit var renameDialog: TextInputDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViewModel(viewModel)
        // These collectors run on the fragment's lifecycle scope, not the view's, so they last
        // from onCreate until the fragment is destroyed, across view recreations.
        lifecycleScope.launch { subscribeForceAudioDetail(this@FileFragment) }
        lifecycleScope.launch { subscribeJumpRecording(this@FileFragment) }
        lifecycleScope.launch { subscribeRenameFailed(this@FileFragment) }
        lifecycleScope.launch { subscribeResetNotification(this@FileFragment) }
        lifecycleScope.launch { observeConflictCloudData() }
        lifecycleScope.launch { observeGuide1Dialog() }
        lifecycleScope.launch { observeScrollToTop() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        guideStep1Dialog = GuideStep1Dialog(requireContext())
        // the first-run guide's way in to the connect screen: the dialog only dismisses itself
        guideStep1Dialog.setOnDismissListener { onDeviceConnection() }
        tipsOptionalButtonDialog = TipsOptionalButtonDialog(requireContext())
        renameDialog = TextInputDialog(requireContext())
        renameDialog.onConfirm = OnConfigDialogConfirm(this)
        with(binding) {
            rvFile.adapter = homeFileAdapter
            // A change duration of zero stops rows from cross-fading each time their content is
            // updated.
            rvFile.itemAnimator?.changeDuration = 0
            rvFile.addItemDecoration(SpacingItemDecoration(spacing = 12.dp.toInt(), vertical = true))
            slideBarBtn.setOnClickListener {
                lifecycleScope.launch { actionOpenDrawerLayout() }
            }
            filterClose.setOnClickListener {
                // The map in filterLiveData is changed in place and then assigned back, because
                // only the assignment notifies observers. When no map exists yet, a new empty one
                // is used.
                val filters = HomeStatusLiveData.filterLiveData.value ?: mutableMapOf()
                filters.remove("FILTER_TYPE_TAG")
                HomeStatusLiveData.filterLiveData.value = filters
            }
            wifiBtn.setOnClickListener(View.OnClickListener { WiFiSyncBottomSheetAction(this@FileFragment, childFragmentManager)() })
            playerClose.setOnClickListener {
                resetNotificationHeight("player_close")
            }
        }
        // openFile is called without force here, so a cloud file with edits is first checked
        // against its cloud version.
        homeFileAdapter.onItemClick = { openFile(it, false) }
        homeFileAdapter.onDeleteClick = { DeleteFileAction(this, it).invoke() }
        homeFileAdapter.onRenameClick = {
            viewModel.pendingEntity = it
            renameDialog.show()
        }

        viewModel.audioListLiveData.observe(viewLifecycleOwner) { files ->
            binding.homeEmpty.visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
            // The callback runs after the diff is applied, so the scroll sees the new list. The
            // flag is cleared first so later lists keep their scroll position.
            homeFileAdapter.submitList(files) {
                if (viewModel.scrollToTop) {
                    viewModel.scrollToTop = false
                    viewLifecycleOwner.lifecycleScope.launch { scrollListToTop() }
                }
            }
        }
        // the pen's transfer: its progress above the list and on the file's row; the Wi-Fi button opens its sheet
        viewLifecycleOwner.lifecycleScope.launch { subscribeDeviceSync(this@FileFragment) }
        DeviceSyncManager.syncCountLiveData.observe(viewLifecycleOwner) {
            // The Wi-Fi button shows and hides with the sync bar, which is visible only while the
            // count of files in transfer is above zero.
            binding.syncLayout.visibility = if (it > 0) View.VISIBLE else View.GONE
            binding.wifiBtn.visibility = binding.syncLayout.visibility
        }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            // Loading is shown by the dashboard activity, which is reached through the event bus
            // rather than by a direct call.
            lifecycleScope.launch { ai.albeto.android.albeto.base.util.FlowEventBus.post("SHOW_LOADING_DashboardActivity", it) }
        }
        HomeStatusLiveData.filterLiveData.observe(viewLifecycleOwner) {
            // The tag is looked up by id among the known tags. Both no tag filter and a filter
            // whose tag is not found hide the filter bar.
            val tag = viewModel.filterMap["FILTER_TYPE_TAG"]?.let { HomeStatusLiveData.findTagById(it.tag) }
            binding.filterLayout.visibility = if (tag != null) View.VISIBLE else View.GONE
            binding.filterText.text = tag?.name ?: ""
        }
    }

    /**
     * Opens a recording: a file of the cloud is checked against its cloud version first (which
     * may ask which one to keep), unless [force]; a recording still on the pen opens the
     * recording screen.
     */
    fun openFile(entity: RecordFileEntity, force: Boolean) {
        // A file still being recorded opens the recording screen instead of the player, whatever
        // force is.
        if (entity.isRecording) {
            navigateToRecording(false)
            return
        }
        // For a file with a non-blank cloudId and hasEdit true, and force false, loading is posted
        // on the main thread and checkCloudData runs on IO; nothing opens here.
        if (!force && entity.cloudId.isNotBlank() && entity.hasEdit) {
            viewModel.launchUi { viewModel.deleteFileLoading() }
            viewModel.launchIo { viewModel.checkCloudData(entity) }
            return
        }
        // The mini player and curRecordFileEntity are set before navigating, so the detail screen
        // opens with the current file already set.
        lifecycleScope.launch { enterThisFile(entity) }
        showPlayer(entity)
        AudioDetailViewModel.curRecordFileEntity.value = entity
        navigateTo(R.id.action_homeFragment_to_playAudioFragment, findNavController())
    }

    /** The mini player shows the opened file. */
    private fun showPlayer(entity: RecordFileEntity) {
        viewModel.currentAudioEntity = entity
        binding.playerLayout.visibility = View.VISIBLE
        // The played time starts at zero each time a file is opened, and the total shows the
        // entity's duration.
        binding.playedTime.text = 0L.formatDuration()
        binding.playableTime.text = entity.duration.formatDuration()
    }

    fun navigateToRecording(force: Boolean) {
        navigateTo(R.id.action_homeFragment_to_recordingFragment, findNavController())
    }

    /** The file in the player went away: the mini player closes. */
    fun resetNotificationHeight(reason: String) {
        // The current file and the playing flag are cleared along with the view, so the model
        // stops pointing at a file the player no longer shows.
        viewModel.currentAudioEntity = null
        viewModel.audioPlaying = false
        binding.playerLayout.visibility = View.GONE
    }

    internal fun onConflictCloudData() = ConflictDialogHandler(this)
}

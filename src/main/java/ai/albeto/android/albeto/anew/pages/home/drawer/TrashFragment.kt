/*
 * Lists the record files in the trash, lets each one be recovered, and empties the whole trash
 * after confirmation in a bottom sheet. Data comes from TrashViewModel's recordFiles and loading,
 * which drive the adapter and the clean button. Failed cleans arrive through FlowEventBus under
 * the TrashViewModel-CLEAN_FAIL key and are shown in a reused information dialog.
 */
package ai.albeto.android.albeto.anew.pages.home.drawer

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.component.dialog.InformationButtonDialog
import ai.albeto.android.albeto.databinding.FragmentTrashBinding
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import logging.AppLog
import kotlinx.coroutines.launch
import widget.SpacingItemDecoration
import dimens.dp
import v.HomeFileAdapter
import ai.albeto.android.albeto.base.ui.BaseFragment

class TrashFragment() :
    BaseFragment<FragmentTrashBinding>(FragmentTrashBinding::inflate) {
    private val viewModel: TrashViewModel by viewModels()

    /**
     * Created once in onCreate and reused for every failure event.
     */
    private lateinit var informationButtonDialog: InformationButtonDialog

    private lateinit var homeFileAdapter: HomeFileAdapter
    /**
     * Created on the first tap and kept, so later taps reuse the same sheet.
     */
    private var cleanTrashSheet: CleanTrashBottomSheetFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        informationButtonDialog = InformationButtonDialog(requireContext())
        lifecycleScope.launch {
            // Collection runs only while the fragment is resumed and restarts each time it resumes
            // again.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                FlowEventBus.subscribe<String>("TrashViewModel-CLEAN_FAIL") {
                    AppLog.log("SHOW_TOAST:[$it]")
                    informationButtonDialog.setTitleText(R.string.Cleaning_failed)
                    informationButtonDialog.setInformationText(R.string.network_badNetwork)
                    informationButtonDialog.setCloseText(R.string.GuidePage_GotIt)
                    // The texts are reset on every event, but the dialog is shown only if it is
                    // not already visible.
                    if (informationButtonDialog.isShowing.not()) {
                        informationButtonDialog.show()
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeFileAdapter = HomeFileAdapter()
        bindViewModel(viewModel)

        with(binding) {
            back.setOnClickListener {
                findNavController().navigateUp()
            }
            clean.setOnClickListener {
                // Covers both an empty list and one that has not loaded yet.
                if (viewModel.recordFiles.value.isNullOrEmpty()) {
                    showMessage(getString(R.string.Site_Message_NoFile))
                    return@setOnClickListener
                }
                if (cleanTrashSheet == null) {
                    cleanTrashSheet = CleanTrashBottomSheetFragment()
                }
                cleanTrashSheet?.apply {
                    // The listener is set again on each tap before the sheet is shown.
                    onSelectionListener = { type ->
                        // 1 为确认清空
                        if (type == 1) {
                            // This is qualified so the call reaches the fragment's view model and
                            // not a member of the sheet.
                            this@TrashFragment.viewModel.cleanAll()
                        }
                    }
                    // A tap while the sheet is attached dismisses it instead of adding it to the
                    // fragment manager a second time.
                    if (isAdded) {
                        dismiss()
                    } else {
                        show(this@TrashFragment.parentFragmentManager, "CleanTrashBottomSheetFragment")
                    }
                }
            }
            rvFile.apply {
                adapter = homeFileAdapter
                // A zero change duration stops items from cross-fading when they are rebound.
                itemAnimator?.changeDuration = 0
                addItemDecoration(
                    SpacingItemDecoration(
                        spacing = 16.dp.toInt(),
                        vertical = true
                    )
                )
            }

            homeFileAdapter.isTrashMode = true

            homeFileAdapter.onRecoverClick = {
                viewModel.recover(it)
                showMessage(getString(R.string.Recovery_success))
            }
        }

        viewModel.recordFiles.observe(viewLifecycleOwner) {
            // The clean button is hidden whenever the trash is empty.
            binding.clean.isVisible = it.isNotEmpty()
            homeFileAdapter.setDataList(it)
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            // A null loading value counts as not loading, so the button is disabled only while
            // loading is true.
            binding.clean.isEnabled = it != true
        }
    }
}

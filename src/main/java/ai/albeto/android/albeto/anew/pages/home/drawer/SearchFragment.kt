/*
 * Runs a search screen for recorded files. The search key on the keyboard sends the typed text to
 * SearchViewModel, whose results fill a HomeFileAdapter set to search mode; a no-result toast
 * shows only once searchDone is true and the results are empty. Tapping a result picks a target by
 * the file's state: a recording opens the recording screen, and an existing file is marked not new
 * in the background, published to AudioDetailViewModel and opened for playback. Search history
 * lives in the shared HomeStatusLiveData: the screen observes it, then loads the saved JSON list
 * from preferences into it.
 */
package ai.albeto.android.albeto.anew.pages.home.drawer

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import navigation.navigateTo
import home.HomeStatusLiveData
import ai.albeto.android.albeto.databinding.FragmentSearchBinding
import logging.AppLog
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import widget.SpacingItemDecoration
import dimens.dp
import ai.albeto.android.albeto.common.util.JsonUtils
import v.HomeFileAdapter
import ai.albeto.android.albeto.base.ui.BaseFragment

class SearchFragment : BaseFragment<FragmentSearchBinding>(FragmentSearchBinding::inflate) {
    companion object {
        const val defaultValue = 0
    }

    val homeFileAdapter = HomeFileAdapter()

    val viewModel: SearchViewModel by viewModels()

    /**
     * 进入这个文件 改为非新增
     */
    private fun enterThisFile(file: RecordFileEntity) {
        // Works on the entity returned by makeNew rather than on the passed file, and stores isNew
        // as false through the repository.
        val runnable: suspend () -> Unit = {
            val newFile = file.makeNew()
            newFile.isNew = false
            RecordFilesRepository.INSTANCE.updateIsNew(newFile, false)
        }
        // Run the update on a named coroutine in the IO pool
        GlobalScope.launch(CoroutineName("asynchronousRun-pool-" + runnable.hashCode()) + Dispatchers.IO) {
            runnable()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        homeFileAdapter.isSearchMode = true
        homeFileAdapter.isSearchResult = true
        binding.rvFile.adapter = homeFileAdapter
        // A zero change duration lets changed rows redraw at once instead of cross-fading.
        binding.rvFile.itemAnimator?.apply {
            this.changeDuration = 0
        }
        binding.rvFile.addItemDecoration(
            SpacingItemDecoration(
                16.dp.toInt(),
                false,
                true,
                2
            )
        )

        binding.cancel.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        binding.etText.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel.search(v.text.toString())
                return@setOnEditorActionListener true
            }
            false
        }

        binding.clearHistory.setOnClickListener {
            HomeStatusLiveData.clearSearchHistory()
        }

        viewModel.results.observe(viewLifecycleOwner) {
            // The query is set before submitList so rows bound from the new list already have the
            // search text.
            homeFileAdapter.searchString = viewModel.field.value
            homeFileAdapter.submitList(it)
        }
        viewModel.searchDone.observe(viewLifecycleOwner) {
            // A null result list counts as not empty, so no toast shows before any results arrive.
            if (it && viewModel.results.value?.isEmpty() == true) {
                Toast.makeText(requireContext(), R.string.no_result, Toast.LENGTH_SHORT).show()
            }
        }

        homeFileAdapter.onItemClick = { recordFile ->
            val isRecording = recordFile.isRecording
            val curSn = PreferencesUtil.getInstance().getLong("recording_session_key")
            AppLog.d("CHBleFile $recordFile  isRecording $isRecording 正在录音的 SN 号 $curSn")
            when {
                // Recording is checked first, so a file that is both recording and existing goes
                // to the recording screen; files that are neither are ignored.
                recordFile.isRecording -> {
                    AppLog.d("跳转录音界面")
                    navigateTo(R.id.action_searchFragment_to_recordingFragment, findNavController())
                }

                recordFile.isExisting -> {
                    enterThisFile(recordFile)
                    // Set before navigating so the playback screen can read the chosen file.
                    AudioDetailViewModel.curRecordFileEntity.value = recordFile
                    navigateTo(R.id.action_searchFragment_to_playAudioFragment, findNavController())
                }
            }
        }

        HomeStatusLiveData.searchHistory
            .observe(viewLifecycleOwner) {
                // A null history shows as empty text, and entries are joined by two spaces, so
                // ["a","b"] becomes "a  b".
                binding.historyText.text = it.orEmpty().joinToString("  ")
            }

        // The observer above is registered first, so the loaded list is shown once it is posted.
        HomeStatusLiveData.searchHistory
            .postValue(
                JsonUtils.parseList(
                    PreferencesUtil.getInstance().getString("search_history_list_key"),
                    String::class.java
                )
            )
    }
}

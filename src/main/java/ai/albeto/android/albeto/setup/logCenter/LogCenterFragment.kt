/*
 * Shows the log center screen and keeps it in step with the view model's state. The back icon
 * returns to the home screen, and the two buttons feed click flows that run in the fragment's
 * scope. The delete button's flow passes a ClickAction tagged 0 and the export button's passes one
 * tagged 1. Two observers each follow one property of the state: the loading flag and the log size
 * text.
 */
package ai.albeto.android.albeto.setup.logCenter

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import ai.albeto.android.albeto.R
import clicks.ViewClickFlow
import ai.albeto.android.albeto.databinding.FragmentLogCenterBinding
import androidx.navigation.fragment.NavHostFragment
import ai.albeto.android.albeto.base.ui.BaseFragment
import o1.ClickAction
import o1.LogCenterState
import kotlinx.coroutines.flow.launchIn
import livedata.observeState

class LogCenterFragment: BaseFragment<FragmentLogCenterBinding>(FragmentLogCenterBinding::inflate) {

    private val viewModel: LogCenterViewModel by viewModels()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViewModel(viewModel)

        // Because inclusive is false, this pops every entry above homeFragment but leaves
        // homeFragment itself showing.
        binding.appBar.onClickLeftIconListener = { NavHostFragment.findNavController(this).popBackStack(R.id.homeFragment, false) }
        // Taps are throttled by clickInterval() before they reach the action.
        ViewClickFlow(binding.mbDeleteLogFile).throttle(clickInterval())
            .onClick(ClickAction(this, 0)).launchIn(scope)


        ViewClickFlow(binding.mbExportLogFile).throttle(clickInterval())
            .onClick(ClickAction(this, 1)).launchIn(scope)

        viewModel.state.observeState(this, LogCenterState::isLoading) { isLoading ->
            if (isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }

        viewModel.state.observeState(this, LogCenterState::logFileSize) { logSize ->
            binding.sbLogFileSize.setStateInfo(logSize)
        }

    }
}

/*
 * Runs a multi-step account cancellation screen: a preparation checklist, a reason picker, a
 * password confirmation and a success page, each a view group that showStep reveals while hiding
 * the rest. The step field records which page is showing, and handleBackPress reads it to walk one
 * page back. Button clicks become CancellationAction dispatches or toggleReason calls on the view
 * model. The view model's uiState, events and selected reasons flow back through observers that
 * toggle the loading state, fill the email, enable the submit button, hand events to
 * CancellationEventObserver and redraw the reason icons.
 */
package ai.albeto.android.albeto.onboarding.cancellationAccounts

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import ai.albeto.android.albeto.databinding.FragmentCancellationAccountsBinding
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import ai.albeto.android.albeto.base.ui.BaseFragment
import cancellation.CancellationAction
import cancellation.CancellationAccountsUiState
import cancellation.CancellationEventObserver
import livedata.observeState
import io.reactivex.rxjava3.kotlin.addTo
import com.jakewharton.rxbinding4.view.clicks
import views.gone
import views.invisible
import views.visible

class CancellationAccountsFragment :
    BaseFragment<FragmentCancellationAccountsBinding>(FragmentCancellationAccountsBinding::inflate) {

    /**
     * Scoped to this fragment by viewModels(), so the typed password and chosen reasons outlive a
     * view rebuild while the fragment stays alive.
     */
    val viewModel by viewModels<CancellationAccountsViewModel>()
    /**
     * Steps 0 to 3 map to preparation, reasons, password and success; showStep and handleBackPress
     * ignore any other value.
     */
    var step: Int = 0

    var tipsDialog: TipsButtonDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner so the callback is removed with the view; system back and the
        // on-screen back button share handleBackPress.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        })

        binding.back.setOnClickListener { handleBackPress() }

        // The check box and its hint text both call toggleAccountSelection, so tapping either
        // flips the same state; neither goes through clickThrottle().
        binding.ctaCancellationAccountsSelected.clicks()
            .subscribe { toggleAccountSelection() }
            .addTo(compositeDisposable)

        binding.tvCancellationAccountsHint.clicks()
            .subscribe { toggleAccountSelection() }
            .addTo(compositeDisposable)

        // Moves from the reason page to the password page with no view model call, so the chosen
        // reasons stay only in the view model.
        binding.submitReasonsBtn.clicks()
            .subscribe { showStep(2) }
            .addTo(compositeDisposable)

        // Only dispatches FetchBoundDevices; whatever follows comes back through eventsLiveData,
        // not from this handler.
        binding.ctaPreparationCancellationAccounts.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.onDispatch(CancellationAction.FetchBoundDevices) }
            .addTo(compositeDisposable)

        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Sends on every keystroke, trimmed so surrounding spaces never count; a null text
                // is sent as an empty string.
                viewModel.onDispatch(CancellationAction.InputPassword(s?.toString()?.trim() ?: ""))
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Shows or hides the password characters in etPassword.
        binding.psibPassword.clicks()
            .compose(clickThrottle())
            .subscribe { binding.psibPassword.toggle(binding.etPassword) }
            .addTo(compositeDisposable)

        binding.ctaCancellationAccounts.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.onDispatch(CancellationAction.Submit) }
            .addTo(compositeDisposable)

        // finishAffinity closes this activity and the ones beneath it in the same task.
        binding.mbExitApp.clicks()
            .compose(clickThrottle())
            .subscribe { requireActivity().finishAffinity() }
            .addTo(compositeDisposable)

        // Each reason number has two targets, the icon and its surrounding layout, and both toggle
        // the same number.
        binding.reason1Choose.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(1) }
            .addTo(compositeDisposable)

        binding.reason2Choose.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(2) }
            .addTo(compositeDisposable)

        binding.reason3Choose.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(3) }
            .addTo(compositeDisposable)

        binding.reason4Choose.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(4) }
            .addTo(compositeDisposable)

        binding.reason5Choose.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(5) }
            .addTo(compositeDisposable)

        binding.reason6Choose.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(6) }
            .addTo(compositeDisposable)

        binding.reason7Choose.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(7) }
            .addTo(compositeDisposable)

        binding.reason1ChooseLayout.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(1) }
            .addTo(compositeDisposable)

        binding.reason2ChooseLayout.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(2) }
            .addTo(compositeDisposable)

        binding.reason3ChooseLayout.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(3) }
            .addTo(compositeDisposable)

        binding.reason4ChooseLayout.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(4) }
            .addTo(compositeDisposable)

        binding.reason5ChooseLayout.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(5) }
            .addTo(compositeDisposable)

        binding.reason6ChooseLayout.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(6) }
            .addTo(compositeDisposable)

        binding.reason7ChooseLayout.clicks()
            .compose(clickThrottle())
            .subscribe { viewModel.toggleReason(7) }
            .addTo(compositeDisposable)

        viewModel.uiState.run {
            observeState(this@CancellationAccountsFragment, CancellationAccountsUiState::isLoading) {
                if (it) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
            observeState(this@CancellationAccountsFragment, CancellationAccountsUiState::email) {
                binding.tvEmail.text = it
            }

            // The submit button is enabled only while the view model reports the current password
            // as valid.
            observeState(this@CancellationAccountsFragment, CancellationAccountsUiState::isPasswordValid) {
                if (it) {
                    binding.ctaCancellationAccounts.enable()
                } else {
                    binding.ctaCancellationAccounts.disable()
                }
            }
        }
        // Events are handed to CancellationEventObserver, which gets this fragment.
        viewModel.eventsLiveData.observe(viewLifecycleOwner, CancellationEventObserver(this))
        viewModel.selectedReasonsLiveData.observe(viewLifecycleOwner) { reasons ->
            binding.apply {
                // The list order sets each icon's reason number as index plus one, so
                // reason1Choose is 1 and reason7Choose is 7; reordering the list would mismatch
                // icons and numbers.
                listOf(
                    reason1Choose,
                    reason2Choose,
                    reason3Choose,
                    reason4Choose,
                    reason5Choose,
                    reason6Choose,
                    reason7Choose
                ).forEachIndexed { index, button ->
                    if (reasons.contains(index + 1)) {
                        button.setSelectedIcon()
                    } else {
                        button.setUnselectedIcon()
                    }
                }
            }
        }

        // Each pair passes the full tip and its lead-in; the lead-in's length decides where the
        // colour starts.
        applyRiskTip(
            getString(R.string.Please_check_for_any_devices_still_bound_to_your_account),
            getString(R.string.Please_check_for_any_ALBETO_NOTE),
            binding.riskTip1
        )
        applyRiskTip(
            getString(R.string.Have_you_transfered_all_of_your_important_cloud_files),
            getString(R.string.Please_check_for_backing_up),
            binding.riskTip2
        )
        applyRiskTip(
            getString(R.string.Cancel_any_active_subscriptions_with_ALBETO_AI),
            getString(R.string.Please_check_and_cancel_active_subscriptions),
            binding.riskTip3
        )
    }

    // Colours the part of the text that follows the highlight and its separator.
    fun applyRiskTip(fullText: String, highlight: String, tv: AppCompatTextView) {
        val spannable = SpannableString(fullText)
        // The offset counts only the highlight's length, so the colour lines up only when fullText
        // starts with the highlight and three more characters; with a 20-character highlight and a
        // 50-character text the span covers indices 23 to 49.
        val startIndex = highlight.length + 3
        // SpannableString throws IndexOutOfBoundsException if startIndex exceeds fullText.length,
        // so the full text must be at least the highlight's length plus three.
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.ck_667085)),
            startIndex,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv.text = spannable
    }

    fun handleBackPress() {
        when (step) {
            // From the first page, back pops to personalInformationFragment; false keeps that
            // destination on the stack.
            0 -> findNavController().popBackStack(R.id.personalInformationFragment, false)
            1 -> showStep(0)
            2 -> showStep(1)
            // On the success page back closes the activity rather than returning to the password
            // page.
            3 -> requireActivity().finish()
        }
    }

    fun showStep(newStep: Int) {
        // Set before the views change, so a back press at any later time walks back from this
        // page.
        step = newStep

        // Skipped when the fragment has no context; otherwise the keyboard opened by the password
        // field is closed on every page change.
        context?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view?.rootView?.windowToken, 0)
        }

        binding.apply {
            when (step) {

                0 -> {
                    binding.back.visible()
                    groupPreparationCancellationAccounts.visible()
                    groupCancellationAccounts.gone()
                    groupCancellationAccountsSuccess.gone()
                    groupSubmitReasons.gone()
                }

                1 -> {

                    binding.back.visible()
                    groupPreparationCancellationAccounts.gone()
                    groupCancellationAccounts.gone()
                    groupCancellationAccountsSuccess.gone()
                    groupSubmitReasons.visible()
                }

                2 -> {
                    binding.back.visible()
                    groupPreparationCancellationAccounts.gone()
                    groupCancellationAccounts.visible()
                    groupCancellationAccountsSuccess.gone()
                    groupSubmitReasons.gone()
                }


                3 -> {

                    // invisible rather than gone keeps the button's space in the layout while
                    // preventing a return from the success page by tapping it.
                    binding.back.invisible()
                    groupPreparationCancellationAccounts.gone()
                    groupCancellationAccounts.gone()
                    groupCancellationAccountsSuccess.visible()
                    groupSubmitReasons.gone()
                }
            }
        }
    }

    /**
     * Enables the preparation button when the box is checked and disables it when unchecked, so
     * FetchBoundDevices can only be sent after the user ticks it.
     */
    fun toggleAccountSelection() {
        binding.apply {
            val selectCta = ctaCancellationAccountsSelected
            // Branches on the box's state before the tap: an unselected box becomes selected and
            // the reverse.
            when (selectCta.selected) {
                false -> {
                    selectCta.setSelectedIcon()
                    ctaPreparationCancellationAccounts.enable()
                }

                true -> {
                    selectCta.setUnselectedIcon()
                    ctaPreparationCancellationAccounts.disable()
                }
            }
        }
    }

}

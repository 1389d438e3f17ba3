package ai.albeto.android.albeto.component.dialog

import android.content.Context
import android.os.Bundle
import ai.albeto.android.albeto.databinding.DialogInformationButtonTimerBinding
import logging.AppLog
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog
import q1.RxTimer

/***********************************************************************************
 * InformationButtonTimerDialog - Information dialog with a countdown timer
 *
 * Description: 
 * Custom dialog with title, information text and a close button that shows a countdown
 * Features:
 * - Countdown text shown on the close button
 * - When the countdown completes, the completion callback runs and the dialog is dismissed
 * - The running timer is cancelled when the dialog is dismissed
 *
 * Usage:
 * val dialog = InformationButtonTimerDialog(context)
 * dialog.apply {
 *     onActivationComplete = { /* handle completion */ }
 * }
 ***********************************************************************************/
class InformationButtonTimerDialog(context: Context) : BaseBottomSheetDialog<DialogInformationButtonTimerBinding>(
    context,
    inflate = DialogInformationButtonTimerBinding::inflate
) {
    
    /**
     * Callback when activation is complete
     */
    var onActivationComplete: (() -> Unit)? = null
    
    /**
     * Null until activationRxTimer runs, and set back to null on dismiss.
     */
    var timerDisposable: RxTimer? = null

    
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs the countdown on the close button; on completion the callback is invoked
     * and the dialog is dismissed
     */
    fun activationRxTimer(seconds: Long) {
        // The button shows one less than the tick value, so a tick of 5 reads "4s". The handle is
        // kept so that dismiss can cancel it.
        timerDisposable = RxTimer.countDown(seconds, { tick ->
            AppLog.d("$tick s")
            // Update button text with remaining time
            binding.tvClose.text = "${tick - 1}s"
        }) {
            // The callback runs before the dismiss, so it still sees the dialog open.
            onActivationComplete?.invoke()
            dismiss()
        }
    }
    
    public override fun dismiss() {
        super.dismiss()
        // The timer is cancelled on every dismissal, including the one the countdown triggers.
        // Clearing the field makes a second dismiss skip the cancel.
        timerDisposable?.cancel()
        timerDisposable = null
    }

}

/*
 * Shows a bottom-sheet tip with a title, a message and two buttons, built on BaseBottomSheetDialog
 * with a DialogTipsOptionalButtonBinding. Callers fill texts and the cancelListener and
 * sureListener fields through setters or setDialogInfo, which routes both buttons to one Boolean
 * callback. onCreate styles annotated ranges of the message in R.color.blue_a400 and bold, then
 * binds tvCancel and tvSure to OptionalDialogClickListener with 0 and 1. dismiss can be swallowed
 * once through skipDismiss; otherwise it clears both listeners before closing.
 */
package ai.albeto.android.albeto.component.dialog

import androidx.annotation.DrawableRes
import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.DialogTipsOptionalButtonBinding
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog
import listener.OptionalDialogClickListener
import span.ActionClickableSpan

class TipsOptionalButtonDialog(context: Context) :
    BaseBottomSheetDialog<DialogTipsOptionalButtonBinding>(context, inflate = {
        DialogTipsOptionalButtonBinding.inflate(it)
    }) {
    var cancelListener: (() -> Unit)? = null
    var sureListener: (() -> Unit)? = null

    // When set, the next dismiss() call is swallowed and the flag is reset
    var skipDismiss = false

    fun setTitleRes(@StringRes textRes: Int) {
        binding.tvTitle.setText(textRes)
    }

    fun setMessageRes(@StringRes textRes: Int) {
        binding.tvMessage.setText(textRes)
    }

    fun setMessageText(str: String) {
        binding.tvMessage.text = str
    }

    fun setCancelTextRes(@StringRes textRes: Int) {
        binding.tvCancel.setText(textRes)
    }

    fun setOnCancelListener(listener: (() -> Unit)) {
        this.cancelListener = listener
    }

    fun setSureTextRes(@StringRes textRes: Int) {
        binding.tvSure.setText(textRes)
    }

    fun setOnSureListener(listener: (() -> Unit)) {
        this.sureListener = listener
    }

    override fun dismiss() {
        // Only one call is swallowed: with the flag set, the first dismiss leaves the dialog open
        // and the listeners kept, and the second closes it.
        if (skipDismiss) {
            skipDismiss = false
            return
        }
        // Cleared before super.dismiss(), so the caller's lambdas are not held once the dialog
        // closes.
        cancelListener = null
        sureListener = null
        super.dismiss()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mTextView = binding.tvMessage

        // Read once at creation, so only annotations in a message set before the first show, e.g.
        // through setMessageRes, are styled.
        val text = mTextView.text
        val spannableString = SpannableString(text)

        // Keyed by annotation key, so two annotations sharing a key leave only the range seen
        // last.
        val annotations = mutableMapOf<String, Pair<Int, Int>>()

        spannableString.getSpans(0, spannableString.length, Annotation::class.java).forEach {
            val value = it.key
            val start = spannableString.getSpanStart(it)
            val end = spannableString.getSpanEnd(it)
            annotations[value] = Pair(start, end)
        }

        annotations.forEach {
            // The action span gets an empty lambda, so tapping an annotated range calls no
            // listener of this dialog; the ranges are only coloured and made bold.
            spannableString.setSpan(
                ActionClickableSpan(false) {
                },
                it.value.first,
                it.value.second,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        mTextView.context, R.color.blue_a400
                    )
                ), it.value.first, it.value.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                it.value.first,
                it.value.second,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        }

        mTextView.movementMethod = LinkMovementMethod.getInstance()
        mTextView.text = spannableString
        // A transparent highlight hides the tint LinkMovementMethod would draw over a tapped
        // range.
        mTextView.setHighlightColor(ContextCompat.getColor(mTextView.context, R.color.transparent))

        binding.tvCancel.setOnClickListener(OptionalDialogClickListener(this, 0))
        binding.tvSure.setOnClickListener(OptionalDialogClickListener(this, 1))
    }

    /**
     * Fills the dialog at once: its picture (above the title), title, the two descriptions as one
     * message, and the two buttons, which answer the callback with false (left) or true (right).
     */
    fun setDialogInfo(
        context: Context,
        @DrawableRes imgId: Int,
        title: String,
        desc1: String,
        desc2: String,
        leftBtnStr: String,
        rightBtnStr: String,
        optionalCtaCallBack: (Boolean) -> Unit,
    ) {
        binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, imgId), null, null)
        binding.tvTitle.text = title
        // Joined with a blank line, e.g. "A" and "B" give "A\n\nB"; as a plain String it carries
        // no annotations for onCreate to style.
        binding.tvMessage.text = desc1 + "\n\n" + desc2
        binding.tvCancel.text = leftBtnStr
        binding.tvSure.text = rightBtnStr
        // Each wrapper fixes the Boolean, so one callback serves both buttons; any listeners set
        // earlier through setOnCancelListener or setOnSureListener are replaced.
        cancelListener = { optionalCtaCallBack(false) }
        sureListener = { optionalCtaCallBack(true) }
    }
}

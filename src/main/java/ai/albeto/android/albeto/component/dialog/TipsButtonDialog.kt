/*
 * Shows a bottom-sheet tip with a title, a message and one button, built on BaseBottomSheetDialog
 * with a DialogTipsButtonBinding. Callers set texts and listeners through the setters or
 * setDialogInfo before the dialog is first shown, because onCreate reads the message once and
 * turns its Annotation spans into bold, coloured ranges that call linkClickListener. The button
 * and key events go to CellActionClickListener and DialogKeyListener, each given this dialog.
 * dismiss drops all three listeners before closing.
 */
package ai.albeto.android.albeto.component.dialog

import androidx.annotation.DrawableRes
import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.databinding.DialogTipsButtonBinding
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
import click.CellActionClickListener
import listener.DialogKeyListener
import span.ActionClickableSpan

class TipsButtonDialog(context: Context) :
    BaseBottomSheetDialog<DialogTipsButtonBinding>(context, inflate = {
        DialogTipsButtonBinding.inflate(it)
    }) {
    var completeListener: (() -> Unit)? = null
    var linkClickListener: (() -> Unit)? = null
    var cancelListener: (() -> Unit)? = null

    fun setTitleRes(@StringRes titleRes: Int) {
        binding.tvTitle.setText(titleRes)
    }

    fun setMessageRes(@StringRes messageRes: Int) {
        // A string resource keeps its Annotation spans here for onCreate to style; plain text from
        // setMessageText carries none.
        binding.tvTipsMessage.setText(messageRes)
    }

    fun setMessageText(text: String) {
        binding.tvTipsMessage.text = text
    }

    fun setCompleteTextRes(@StringRes completeTextRes: Int) {
        binding.mbComplete.setText(completeTextRes)
    }

    fun setOnCompleteListener(listener: (() -> Unit)) {
        this.completeListener = listener
    }

    fun setOnLinkClickListener(listener: (() -> Unit)) {
        this.linkClickListener = listener
    }

    override fun dismiss() {
        // Cleared before super.dismiss(), so the dialog no longer holds the caller's lambdas once
        // closed; anything still needing a listener must read it before dismiss.
        completeListener = null
        linkClickListener = null
        cancelListener = null
        super.dismiss()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.mbComplete.setOnClickListener(CellActionClickListener(this))

        val tipsTextView = binding.tvTipsMessage
        // Read once at creation, so a message set after the first show is not scanned for
        // annotations.
        val text = tipsTextView.text
        val spannableString = SpannableString(text)
        // Keyed by annotation key, so two annotations with one key leave only the range seen last;
        // e.g. "Read the <annotation key="link">terms</annotation>" yields link -> (9, 14).
        val annotations = mutableMapOf<String, Pair<Int, Int>>()

        spannableString.getSpans(
            0, spannableString.length,
            Annotation::class.java
        ).forEach { annotation ->
            val value = annotation.key
            val start = spannableString.getSpanStart(annotation)
            val end = spannableString.getSpanEnd(annotation)
            annotations[value] = Pair(start, end)
        }

        // The action span's lambda reads linkClickListener at click time, so a listener set after
        // onCreate is still used.
        annotations.forEach { annotation ->
            spannableString.setSpan(
                ActionClickableSpan(false) {
                    linkClickListener?.invoke()
                },
                annotation.value.first,
                annotation.value.second,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        tipsTextView.context, R.color.ck_1f1f1f
                    )
                ), annotation.value.first, annotation.value.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                annotation.value.first,
                annotation.value.second,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        }
        // LinkMovementMethod routes touches to ClickableSpan ranges; the transparent highlight set
        // below hides the tint it draws over a tapped range.
        tipsTextView.movementMethod = LinkMovementMethod.getInstance()
        // Needed because the spans were added to a new SpannableString, not to the view's own
        // text.
        tipsTextView.text = spannableString
        tipsTextView.setHighlightColor(
            ContextCompat.getColor(
                tipsTextView.context,
                R.color.transparent
            )
        )
        setOnKeyListener(DialogKeyListener(this))
    }

    companion object {
        const val DEFAULT_THEME = 0
    }

    /** Fills the dialog at once: its picture (above the title), texts, button and listeners. */
    fun setDialogInfo(
        context: Context,
        @DrawableRes imgId: Int,
        title: String,
        desc1: String,
        btnStr: String,
        onCancelListener: () -> Unit,
        onConfirmListener: () -> Unit,
    ) {
        // Passing null for start, end and bottom removes any other compound drawables on the
        // title.
        binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, imgId), null, null)
        binding.tvTitle.text = title
        // A plain String, so onCreate finds no annotations to style in it.
        binding.tvTipsMessage.text = desc1
        binding.mbComplete.text = btnStr
        cancelListener = onCancelListener
        completeListener = onConfirmListener
    }
}

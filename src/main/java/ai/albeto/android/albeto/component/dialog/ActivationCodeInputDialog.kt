/*
 * A bottom sheet dialog with one text input, a close button and a confirm button. A TextWatcher
 * keeps a trimmed copy of the input in code on every edit. Confirm dismisses the dialog and then
 * passes that copy to onConfirmListener. onStart clears both the field and code each time the
 * dialog is shown, so a previous entry is not carried over.
 */
package ai.albeto.android.albeto.component.dialog

import ai.albeto.android.albeto.R
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import ai.albeto.android.albeto.databinding.DialogActivationcodeInputBinding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

class ActivationCodeInputDialog(context: Context) :
    BaseBottomSheetDialog<DialogActivationcodeInputBinding>(
        context,
        R.style.BaseDialog_keyboard,
        DialogActivationcodeInputBinding::inflate,
    ) {

    private var code = ""

    public var onConfirmListener:((String)->Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence becomes an empty string, and surrounding whitespace is trimmed
                // before storing.
                code = (s?.toString() ?: "").trim()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        binding.close.setOnClickListener {
            dismiss()
        }
        binding.confirmBtn.setOnClickListener {
            // The listener runs after dismiss is requested, and it gets the code as it was at that
            // moment; if no listener is set, confirming only closes the dialog.
            dismiss()
            onConfirmListener?.let { it1 -> it1(code) }
        }
        binding.input.apply {
            setFocusable(true)
            setFocusableInTouchMode(true);
            // Focus is requested once, when the dialog is created.
            requestFocus()
        }
    }

    override fun onStart() {
        super.onStart()
        code = ""
        binding.input.setText("")
    }
}

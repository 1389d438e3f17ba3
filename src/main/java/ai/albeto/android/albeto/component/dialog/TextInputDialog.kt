/*
 * Collects one line of text in a bottom sheet that uses a keyboard style. As the user types, a
 * text watcher copies the trimmed field content into inputText, so code can read the current value
 * without touching the view. Cancel and confirm clicks go to TextInputClickListener with codes 0
 * and 1, and the input field takes focus when the dialog is created.
 */
package ai.albeto.android.albeto.component.dialog

import ai.albeto.android.albeto.R
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import b1.TextInputClickListener
import ai.albeto.android.albeto.databinding.DialogTextinputBinding
import ai.albeto.android.albeto.base.ui.BaseBottomSheetDialog

class TextInputDialog(context: Context) : BaseBottomSheetDialog<DialogTextinputBinding>(
    context,
    R.style.BaseDialog_keyboard,
    inflate = DialogTextinputBinding::inflate
) {

    // Enhanced dialog with title and action buttons

    var onConfirm: ((String) -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    /**
     * Holds the trimmed input, so typing "  hi " stores "hi"; it stays empty until the user types.
     */
    var inputText : String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set EditText hint color
        binding.etText.setHintTextColor(context.resources.getColor(R.color.ck_101828_30))


        binding.etText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

                // A null sequence becomes an empty string, so clearing the field resets inputText
                // to "".
                val context = s?.toString() ?: ""
                val cleanText = context.trim()
                // Adding only outer whitespace, such as "hi" becoming "hi ", trims to the same
                // value and leaves inputText unchanged.
                if(cleanText != inputText) {
                    inputText = cleanText
                }
            }
        })
        
        // Configure Cancel button
        binding.tvCancel.setOnClickListener(TextInputClickListener(this@TextInputDialog,0))
        
        // Configure Confirm button
        binding.tvSure.setOnClickListener(TextInputClickListener(this@TextInputDialog,1))

        // Request focus for the EditText when the dialog opens
        val editText = binding.etText
        // Both focus flags are set before requestFocus so the field can take focus even in touch
        // mode.
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }
}

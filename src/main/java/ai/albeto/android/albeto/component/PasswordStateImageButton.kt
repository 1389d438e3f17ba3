/*
 * An eye icon that tracks whether a password field shows its text. setShow switches between a
 * black and a grey icon, and toggle flips the state and the field's masking together.
 */
package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.R
import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

class PasswordStateImageButton(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    /**
     * Assigning this directly does not change the icon; setShow and toggle keep the icon and the
     * flag in step.
     */
    var showPassword: Boolean = false

    fun setShow(show: Boolean){
        // Only a real change swaps the icon. Calling setShow(false) at the start does nothing,
        // because the flag already starts false.
        if(showPassword != show){
            showPassword = show
            if (show) this.setImageDrawable(ContextCompat.getDrawable(this.context,R.drawable.eye_black))
            else this.setImageDrawable(ContextCompat.getDrawable(this.context,R.drawable.eye_gray))
        }
    }

    /** Flips the state and shows or hides [field]'s text to match, the cursor kept at its end. */
    fun toggle(field: EditText) {
        setShow(!showPassword)
        // HideReturnsTransformationMethod shows the text in plain form, and
        // PasswordTransformationMethod masks it.
        field.transformationMethod = if (showPassword) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        // For a field holding 8 characters, the cursor goes to index 8, the end of the text.
        field.setSelection(field.text.length)
    }

    init {
        this.setBackgroundColor(this.resources.getColor(R.color.transparent))
        // The grey icon matches showPassword starting as false.
        this.setImageDrawable(ContextCompat.getDrawable(this.context,R.drawable.eye_gray))
    }
}

package ai.albeto.android.albeto.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The screens' call-to-action button: a text button that is dimmed and ignores taps while
 * disabled.
 */
class CtaButton(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun enable() {
        isEnabled = true
        alpha = 1f
    }

    fun disable() {
        isEnabled = false
        alpha = 0.4f
    }
}

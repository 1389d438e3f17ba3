/*
 * A single-line text view that scrolls overflowing text as a marquee. Always reporting itself
 * focused, and being selected, lets the marquee run without real focus. On detach, ellipsize
 * switches to END; on reattach, it returns to MARQUEE.
 */
package ai.albeto.android.albeto.component

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TextViewMarquee : AppCompatTextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        isFocusable = true
        isFocusableInTouchMode = true
        // -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1)
        isSingleLine = true
        isSelected = true
    }

    override fun isFocused(): Boolean {
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ellipsize = TextUtils.TruncateAt.MARQUEE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ellipsize = TextUtils.TruncateAt.END
    }

}

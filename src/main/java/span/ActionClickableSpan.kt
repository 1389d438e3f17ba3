package span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** A link in a text that runs [action] when tapped; underlined only when [underline] is set. */
class ActionClickableSpan(private val underline: Boolean, private val action: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        action()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = underline
    }
}

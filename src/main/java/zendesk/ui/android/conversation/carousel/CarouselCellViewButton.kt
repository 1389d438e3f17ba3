/*
 * Builds one action button for a carousel cell: init inflates the button layout into this frame,
 * and bind then fills its text view with the action's label, text color, background, enabled state
 * and click listener. The text view comes from a Lazy created with the button's id, so reading it
 * must follow the inflation in init.
 */
package zendesk.ui.android.conversation.carousel

import ai.albeto.android.albeto.R
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import i.CellActionClickListener
import kl.CellAction
import lh.Lazy
import zendesk.ui.android.internal.lazyView

internal class CarouselCellViewButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = DEFAULT_STYLE
) : FrameLayout(context, attrs, defStyleAttr) {

    private val actionButtonLazy: Lazy<View> = lazyView(R.id.zuia_carousel_list_item_article_button)
    /**
     * The cast throws ClassCastException if that id resolves to a view that is not a TextView.
     */
    private val actionButton: TextView
        get() = actionButtonLazy.value as TextView

    init {
        inflate(context, R.layout.zuia_view_carousel_item_button, this)
    }

    fun bind(cellAction: CellAction, color: Int, isEnabled: Boolean, isBottom: Boolean) {
        actionButton.text = cellAction.label
        actionButton.setTextColor(color)

        // isBottom picks the bottom ripple drawable instead of the standard one.
        if (isBottom) {
            actionButton.setBackgroundResource(R.drawable.zuia_ic_carousel_cell_action_ripple_bottom)
        } else {
            actionButton.setBackgroundResource(R.drawable.zuia_ic_carousel_cell_action_ripple)
        }

        actionButton.isEnabled = isEnabled
        // Each bind sets a new listener for the given action, replacing the previous one.
        actionButton.setOnClickListener(CellActionClickListener(cellAction))
    }

    companion object {
        /**
         * A style attribute of 0 means no default style is applied.
         */
        const val DEFAULT_STYLE = 0
    }
}

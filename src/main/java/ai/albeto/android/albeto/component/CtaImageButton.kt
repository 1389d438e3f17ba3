/*
 * An image button that starts unselected and switches between a selected and an unselected privacy
 * icon, recording the choice in its own selected field.
 */
package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.R
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

class CtaImageButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {
    /**
     * With JvmField this is a plain field with no generated getter or setter, so it does not clash
     * with the View's own setSelected and isSelected. It is separate from the view's selected
     * state.
     */
    @JvmField
    var selected: Boolean = false

    fun setSelectedIcon(){
        this.selected = true
        setImageResource(R.drawable.icon_privacy_selected)
    }

    fun setUnselectedIcon(){
        this.selected = false
        setImageResource(R.drawable.icon_privacy_unselected)
    }

    init {
        this.setUnselectedIcon()
    }
}

/*
 * An image view that shows the switch_off drawable from construction. It keeps no on/off state of
 * its own, so callers set another image to show other states.
 */
package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.R
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SwitchButton : AppCompatImageView {
    constructor(context: Context) : this(context, null)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(context, attrs, defStyle) {
        super.setImageResource(R.drawable.switch_off)
    }

}

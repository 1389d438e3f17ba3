/*
 * A settings row: a title text on the start side and an on/off switch image on the end side, both
 * vertically centred in a RelativeLayout. The constructor reads the text, size, colour, initial
 * state and enabled flag from the layout attributes, builds both child views, then applies the
 * enabled flag last. After that, switchState swaps the switch image, and setClickableAndFocusable
 * moves the row between its normal look and a greyed, disabled one.
 */
package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.R
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import dimens.dp

class AlbetoSwitchButton : RelativeLayout {

    /**
     * Read once from the layout in the constructor; later assignments do not reach the title view,
     * and setTitle changes the shown text instead.
     */
    var title: String = ""

    var titleSize: Float = 16f

    private val titleView = AppCompatTextView(context)

    private val switchView = SwitchButton(context)

    /**
     * The normal title colour, kept so that re-enabling the row can restore it after the greyed
     * colour.
     */
    var titleColor = ContextCompat.getColor(context, R.color.ck_1f1f1f)

    /**
     * Every assignment, including the one in the constructor, swaps the switch image between its
     * on and off drawables.
     */
    var switchState: Boolean = false
        set(value) {
            field = value
            if (value){
                switchView.setImageResource(R.drawable.switch_on)
            }else{
                switchView.setImageResource(R.drawable.switch_off)
            }
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Attributes are read by position within the styleable, so the indices follow its
        // declaration order. The defaults are an empty title, 16, the current colour, off and
        // enabled.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SubmenuSwtichButton)
        title = typedArray.getString(6) ?: ""
        titleSize = typedArray.getDimension(8, titleSize)
        titleColor = typedArray.getColor(7, titleColor)
        switchState = typedArray.getBoolean(2, false)
        val enabled = typedArray.getBoolean(0, true)
        typedArray.recycle()

        // title
        val titleViewLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        titleView.id = generateViewId()
        titleView.setTextColor(titleColor)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize)

        titleViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        titleViewLayoutParams.marginStart = 16.dp.toInt()
        titleView.text = title
        titleView.layoutParams = titleViewLayoutParams

        addView(titleView)

        // The width is fixed at 38dp; with adjustViewBounds the height follows the drawable's
        // aspect ratio.
        val switchViewLayoutParams = LayoutParams(38.dp.toInt(), LayoutParams.WRAP_CONTENT)
        switchView.id = generateViewId()
        switchView.adjustViewBounds = true

        switchViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        switchViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        switchViewLayoutParams.marginEnd = 10.dp.toInt()

        switchView.layoutParams = switchViewLayoutParams

        // The switchState assignment above already set this image through its setter, and this
        // sets the same image again.
        if (switchState){
            switchView.setImageResource(R.drawable.switch_on)
        }else{
            switchView.setImageResource(R.drawable.switch_off)
        }
        addView(switchView)
        // Applied after the image is chosen, so a disabled row replaces the on/off image with the
        // disabled one.
        setClickableAndFocusable(enabled)
    }

    /**
     * Changes only the shown text; the title property keeps its old value.
     */
    fun setTitle(@StringRes title: Int) {
        titleView.setText(title)
    }

    fun showUsbIcon(show: Boolean){
        if (show) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.disable_usb_icon)
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // a 23dp square. The icon sits after the text.
            drawable?.setBounds(0, 0, 23.dp.toInt(), 23.dp.toInt())
            titleView.setCompoundDrawables(null,null, drawable, null)
        } else {
            titleView.setCompoundDrawables(null,null, null, null)
        }
    }

    fun setClickableAndFocusable(boolean: Boolean){
        isClickable = boolean
        isFocusable = boolean
        if (boolean){
            titleView.setTextColor(titleColor)
            // Reassigning the state to itself runs its setter, which puts back the on or off image
            // that the disabled branch replaced.
            this.switchState = switchState
        }else{
            titleView.setTextColor(this.resources.getColor(R.color.ck_101828_30))
            // switchState keeps its value, so enabling the row again restores the matching image.
            switchView.setImageResource(R.drawable.ic_switch_disable)
        }
    }

}

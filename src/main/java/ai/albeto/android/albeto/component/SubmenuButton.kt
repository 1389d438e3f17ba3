/*
 * Builds a settings-style row in code inside a RelativeLayout: a title, a smaller subtitle below
 * it, a state text on the right and an optional trailing arrow. The XML constructor first reads
 * texts, sizes, colors and flags from the SubmenuButton styleable. It then creates each child and
 * positions it with rules that refer to earlier children's generated ids, so the title must exist
 * before the subtitle and state views are placed. setClickableAndFocusable also swaps the title
 * and state colors, and the remaining setters change text after construction.
 */
package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.R
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import dimens.dp
import dimens.sp
import androidx.core.content.ContextCompat

class SubmenuButton : RelativeLayout {

    val titleView: AppCompatTextView = AppCompatTextView(context)
    /**
     * A TextViewMarquee, so long state text scrolls within one line instead of wrapping.
     */
    val stateView: TextViewMarquee = TextViewMarquee(context)
    var titleText: String = ""
    var titleSize: Float = 16.sp
    private var titleColor: Int = ContextCompat.getColor(context, R.color.ck_1f1f1f)
    var subtitleText: String = ""
    var subtitleSize: Float = 8.sp
    var subtitleColor: Int = ContextCompat.getColor(context, R.color.indigo_900_alpha_60)
    var stateText: String = ""
    var stateSize: Float = 14.sp
    var stateColor: Int = ContextCompat.getColor(context, R.color.ck_101828_70)
    var showArrow: Boolean = true

    constructor(context:Context, attrs: AttributeSet?): super(context, attrs){
        val array = context.obtainStyledAttributes(attrs, R.styleable.SubmenuButton)
        // The numbers are positions within the SubmenuButton styleable array; a missing string
        // becomes empty.
        titleText = array.getString(9) ?: ""
        // getDimension returns pixels, which is why every size is applied later with
        // COMPLEX_UNIT_PX.
        titleSize = array.getDimension(11, titleSize)
        titleColor = array.getColor(10, ContextCompat.getColor(context, R.color.ck_1f1f1f))
        subtitleText = array.getString(6) ?: ""
        subtitleSize = array.getDimension(8, subtitleSize)
        subtitleColor = array.getColor(7, ContextCompat.getColor(context, R.color.indigo_900_alpha_60))
        stateText = array.getString(3) ?: ""
        stateSize = array.getDimension(5, stateSize)
        stateColor = array.getColor(4, ContextCompat.getColor(context, R.color.ck_101828_70))
        showArrow = array.getBoolean(1, true)
        // The colors this call sets are overwritten below by titleColor and stateColor, so at
        // construction only clickability and focusability take effect; later calls do recolor.
        setClickableAndFocusable(array.getBoolean(0, true))
        array.recycle()

        var layoutParams =  LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleView.id = generateViewId()
        titleView.setTextColor(titleColor)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParams.marginStart = 16.dp.toInt()
        titleView.text = titleText
        titleView.layoutParams = layoutParams
        this.addView(titleView)

        // The same params variable is reused with a fresh object; reusing the title's object would
        // carry its CENTER_VERTICAL rule over.
        layoutParams =  LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        var subtitleView = AppCompatTextView(context)
        subtitleView.id = generateViewId()
        subtitleView.setTextColor(subtitleColor)
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize)
        // Placing the subtitle BELOW the title needs titleView's generated id, which is set above.
        layoutParams.addRule(RelativeLayout.BELOW, titleView.id)
        layoutParams.marginStart = 16.dp.toInt()
        subtitleView.text = subtitleText
        subtitleView.layoutParams = layoutParams
        this.addView(subtitleView)

        val layoutParamsArrow = LayoutParams(20.dp.toInt(), 20.dp.toInt())

        val arrowRight = AppCompatImageView(context, null)
        arrowRight.id = generateViewId()
        layoutParamsArrow.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParamsArrow.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParamsArrow.marginEnd = 6.dp.toInt()
        layoutParamsArrow.marginStart = 5.dp.toInt()
        arrowRight.setImageResource(R.drawable.arrow_right)
        arrowRight.layoutParams = layoutParamsArrow
        this.addView(arrowRight)

        // showArrow is read only here, so changing it after construction neither hides the arrow
        // nor re-anchors the state text.
        if(showArrow){
            arrowRight.visibility = VISIBLE
        }else{
            arrowRight.visibility = GONE
        }

        val layoutParamsTV = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        stateView.id = generateViewId()
        layoutParamsTV.addRule(RelativeLayout.CENTER_VERTICAL)
        // Anchored after the title with MATCH_PARENT width and Gravity.END, the state text fills
        // the gap and hugs its right edge.
        layoutParamsTV.addRule(RelativeLayout.END_OF, titleView.id)
        // With the arrow shown, the state text ends at the arrow's start; otherwise it runs to the
        // parent end with 12dp end padding as spacing.
        if(arrowRight.visibility == VISIBLE){
            layoutParamsTV.addRule(RelativeLayout.START_OF, arrowRight.id)
        }else{
            layoutParamsTV.addRule(RelativeLayout.ALIGN_PARENT_END)
            stateView.setPadding(0, 0, 12.dp.toInt(), 0)
        }
        stateView.gravity = Gravity.END
        stateView.setTextColor(stateColor)
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, stateSize)
        stateView.text = stateText
        stateView.layoutParams = layoutParamsTV
        this.addView(stateView)
    }

    fun setClickableAndFocusable(enable: Boolean) {
        isClickable = enable
        isFocusable = enable
        // Uses fixed colors: enabling restores the defaults, not colors from attributes or
        // setTitleColor, and disabling greys both texts.
        if(enable){
            titleView.setTextColor(resources.getColor(R.color.ck_1f1f1f))
            stateView.setTextColor(resources.getColor(R.color.ck_101828_70))
        }else{
            titleView.setTextColor(resources.getColor(R.color.ck_101828_30))
            stateView.setTextColor(resources.getColor(R.color.ck_101828_30))
        }
    }

    fun setStateInfo(@StringRes resId: Int) {
        stateView.setText(resId)
    }

    fun setTitle(@StringRes resId: Int) {
        titleView.setText(resId)
    }

    /**
     * Takes a color resource id and resolves it, so titleColor now holds an id rather than the
     * resolved color read from attributes.
     */
    fun setTitleColor(color: Int){
        this.titleColor = color
        titleView.setTextColor(ContextCompat.getColor(context, color))
    }

    fun setStateInfo(info: String) {
        stateView.setText(info)
    }

    fun setTitle(title: String) {
        titleView.setText(title)
    }

}

/*
 * A clickable rounded container that holds one white text label and serves as the button for
 * requesting a verification code. Each of the three state methods sets isSelected and the label
 * text, then builds a new background with a 20 dp corner radius. resetState and
 * showResendCountdown use the ck_101828_50 color with isSelected false, while setActiveState uses
 * ck_101828 with isSelected true. init adds the label and gives it the same starting background as
 * resetState.
 */
package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.R
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import q1.ShapeBuilder
import dimens.dp

class VerificationCodeImageButton @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?) :
    RelativeLayout(context, attributeSet) {

    /**
     * Public so callers can restyle or read the text; it is the only child view.
     */
    val label = AppCompatTextView(context)

    fun resetState() {
        isSelected = false
        label.text = resources.getString(R.string.register_GetVerificationCode)
        val builder = ShapeBuilder.create()
        builder.setSolidColor(ContextCompat.getColor(context, R.color.ck_101828_50))
        // The dp value is converted to pixels and truncated to Int, because the builder's radius
        // takes whole pixels.
        builder.radius = 20.dp.toInt()
        background = builder.build()
    }
    fun setActiveState() {
        isSelected = true
        label.text = resources.getString(R.string.register_GetVerificationCode)
        val builder = ShapeBuilder.create()
        builder.setSolidColor(ContextCompat.getColor(context, R.color.ck_101828))
        builder.radius = 20.dp.toInt()
        background = builder.build()
    }
    fun showResendCountdown(delta:Int) {
        isSelected = false
        // delta fills the placeholder in the resend string, so showResendCountdown(30) shows that
        // string with 30 in it while the button stays unselected.
        label.text = resources.getString(R.string.Android_register_resend,delta)
        val builder = ShapeBuilder.create()
        builder.setSolidColor(ContextCompat.getColor(context, R.color.ck_101828_50))
        builder.radius = 20.dp.toInt()
        background = builder.build()
    }

    init {
        isClickable = true
        isFocusable = true
        label.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply {
            // The 11 dp side and 9 dp top and bottom margins set the button's padding around the
            // text, since the container wraps the label.
            setMargins(11.dp.toInt(), 9.dp.toInt(), 11.dp.toInt(), 9.dp.toInt())
        }
        label.text = label.resources.getString(R.string.register_GetVerificationCode)

        label.setTextColor(ContextCompat.getColor(context, R.color.white))
        addView(label)

        val builder = ShapeBuilder.create()
        builder.color = ContextCompat.getColor(context, R.color.ck_101828_50)
        builder.radius = 20.dp.toInt()
        background = builder.build()
    }

}

package ai.albeto.android.albeto.component

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import dimens.dp

/** A plan button of the membership page: rounded, filled with a left-to-right gradient. */
class GradientButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun setBackground(startColor: Int, endColor: Int) {
        background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor)).apply {
            cornerRadius = 8.dp
        }
    }
}

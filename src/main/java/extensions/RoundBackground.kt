package extensions

import android.graphics.drawable.GradientDrawable
import android.view.View
import dimens.dp

/** A rounded (4 dp) background of [color] behind the view, as the tag chips have. */
fun View.setRoundBackground(color: Int) {
    background = GradientDrawable().apply {
        setColor(color)
        cornerRadius = 4.dp
    }
}

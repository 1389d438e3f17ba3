/*
 * An image view holding an animator that turns the view a full 360 degrees each second and repeats
 * indefinitely.
 */
package ai.albeto.android.albeto.component

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Rotate ImageView
 */
class RotateImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val objectAnimator: ObjectAnimator? = ObjectAnimator.ofFloat(
        this,
        "rotation", 0f, 360f
    ).apply {
        this.duration = 1000
        this.repeatCount = ValueAnimator.INFINITE
        // RESTART jumps from 360 back to 0, which looks the same on screen, so the spin appears
        // continuous.
        this.repeatMode = ValueAnimator.RESTART
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}

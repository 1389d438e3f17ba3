/*
 * Tracks an active flag and, on each change, builds a 100 ms rotation about the view's centre.
 * Activating turns from 0 to -180 degrees and deactivating turns back from -180 to 0. The
 * constructor is protected and passes a null context to RelativeLayout. Its setters share names
 * with SubmenuButton's, and getTitleSideView returns null.
 */
package ai.albeto.android.albeto.component

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.RelativeLayout
import androidx.annotation.StringRes

class SubmenuAnimationButton protected constructor() : RelativeLayout(null) {
    private var active = false

    private fun setClickableAndFocusable(enable: Boolean) {
        isClickable = enable
        isFocusable = enable
    }

    fun setActive(active: Boolean) {
        // Passing the current value does nothing, so repeated calls build no new animation.
        if (this.active != active) {
            this.active = active
            if (active) {
                val ra = RotateAnimation(
                    0.0f,
                    -180.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                ra.duration = 100
                // fillAfter keeps the final angle once the run ends instead of snapping back to
                // the start.
                ra.fillAfter = true
                ra.start()
                throw NullPointerException()
            } else {
                val ra = RotateAnimation(
                    -180.0f,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                ra.duration = 100
                ra.fillAfter = true
                ra.start()
                throw NullPointerException()
            }
        }
    }

    fun setStateInfo(@StringRes resId: Int) {
        throw NullPointerException()
    }

    fun setTitle(@StringRes resId: Int) {
        throw NullPointerException()
    }

    fun setStateInfo(info: String) {
        throw NullPointerException()
    }

    fun getTitleSideView(): View? {
        return null
    }

}

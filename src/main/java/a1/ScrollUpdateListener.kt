package a1

import android.animation.ValueAnimator
import android.view.View

/**
 * Scrolls [view] horizontally to each value of an Int animator. [kind] says which animation it
 * serves (0 the menu opening, 1 closing); both scroll the same way.
 */
class ScrollUpdateListener(private val view: View, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.scrollTo(animation.animatedValue as Int, 0)
    }
}

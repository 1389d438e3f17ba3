package ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Lets every touch reach the popup (an outside one closes it, as the popup is focusable). */
object PopupTouchInterceptor : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}

/*
 * Holds a progress value plus foreground and background colours for a horizontal bar. Each setter
 * stores a new value and calls invalidate, so the view is redrawn through onDraw.
 */
package ai.albeto.android.albeto.component

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * ProgressBar
 */
class HorizontalProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {


    var progress : Float = 0f
        set(value) {
            // Equal values return without invalidating, so assigning the same progress again
            // triggers no redraw.
            if (field != value){
                field = value
                invalidate()
            }
        }

    /**
     * A colour int as the setter receives it; 0 until assigned.
     */
    var mForegroundColor : Int = 0
        set(value) {
            if (field != value){
                field = value
                invalidate()
            }
        }

    var mBackgroundColor : Int = 0
        set(value) {
            if (field != value){
                field = value
                invalidate()
            }
        }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
    }

    override fun onDraw(canvas: Canvas) {
        throw NullPointerException()
    }
}

/*
 * Draws a filled, anti-aliased circle centred in the view, using a color resource id. In XML the
 * id comes from the first StatusBallView attribute; otherwise a default resource is used, and
 * assigning `color` later redraws the view. onSizeChanged stores the size that onDraw uses to pick
 * the radius.
 */
package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.R.styleable as Styleable
import ai.albeto.android.albeto.R
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class StatusBallView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    val ballPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Holds a color resource id, not a packed color value, and onDraw resolves it through
     * resources on every draw. Assigning the same id again skips the invalidate.
     */
    var color = R.color.ck_12b76a
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }
    private var width: Int = 0
    private var height: Int = 0

    init {
        val typedArray: TypedArray? = attrs?.let {
            context.obtainStyledAttributes(
                it,
                Styleable.StatusBallView
            )
        }
        if (typedArray != null) {
            // Index 0 is the first attribute of the styleable, and the current id is the fallback
            // when XML leaves it unset.
            color = typedArray.getResourceId(0, color)
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        ballPaint.setColor(resources.getColor(color))
        // The radius is half the shorter side so the circle fits: a 40x24 view gives radius 12
        // centred at (20,12).
        var radius: Float = if (width < height) {
            width.toFloat() / 2
        } else {
            height.toFloat() / 2
        }
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), radius, ballPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        width = w
        height = h
    }
}

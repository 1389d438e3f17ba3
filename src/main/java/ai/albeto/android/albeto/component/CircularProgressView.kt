package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * The progress dialog's ring: a track circle and an arc of the progress over it, the arc's
 * stroke width and its inset from the view's edge as the dialog sets them.
 */
class CircularProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.ck_f2f4f7)
    }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.ck_12b76a)
    }
    private var offset = 0f
    private var progress = 0

    fun setMArcStrokeWidth(width: Float) {
        trackPaint.strokeWidth = width
        arcPaint.strokeWidth = width
        invalidate()
    }

    fun setMOffset(offset: Float) {
        this.offset = offset
        invalidate()
    }

    /** The progress, 0..100. */
    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val oval = RectF(offset, offset, width - offset, height - offset)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        canvas.drawArc(oval, -90f, progress * 3.6f, false, arcPaint)
    }
}

/*
 * Draws a recording waveform. Amplitudes are pushed newest-first into a shared list, and onDraw
 * lays them out as rounded bars that start at the vertical centre line and step leftwards until
 * they pass the left edge. A centre line with a dot at each end marks the current position. Bars,
 * line and dots take the record or idle colour according to setRecording, and in idle mode the
 * left half of the waveform area is also shaded. Both pushAmplitudes and setRecording use
 * postInvalidate, so either can be called off the UI thread.
 */
package ai.albeto.android.albeto.anew.components

import ai.albeto.android.albeto.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import dimens.dp
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

class RecordWaveLineView constructor(context: Context, attributeSet: AttributeSet?) :
    View(context, attributeSet, 0) {
    private var isRecording = false

    private val barRect = RectF()
    private val backgroundPaint = Paint()
    private val secondaryPaint = Paint()
    private val recordLinePaint = Paint()
    private val idleLinePaint = Paint()
    private val gridPaint = Paint()
    private val timePaint = Paint()
    private val recordBarPaint = Paint()
    private val idleBarPaint = Paint()
    private val recordDotPaint = Paint()
    private val idleDotPaint = Paint()

    private val backgroundColor = this.getResources().getColor(R.color.ck_f9fafb)
    private val secondaryColor = this.getResources().getColor(R.color.ck_f2f4f7)
    private val gridColor = this.getResources().getColor(R.color.ck_d0d5dd)
    private val recordColor = this.getResources().getColor(R.color.ck_fd443a)
    private val idleColor = this.getResources().getColor(R.color.ck_101828)

    private val unitSize = 1.2.dp
    private val timeTextSize = 12.dp
    private val barWidth = 2.dp
    private val barGap = 3.dp
    /**
     * Scales the bar width in the step between bars, so at 1 each bar moves left by one bar width
     * plus barGap.
     */
    private val stepMultiplier = 1L
    private val strokeWidth = 2.dp
    private val dotRadius = 4.dp

    /**
     * -1 means unset. The first onDraw sets it to half the width, and it is not recomputed after
     * that.
     */
    private var centerX = -1f

    /**
     * Index 0 holds the newest sample, which is drawn right next to the centre line.
     */
    val amplitudes = Collections.synchronizedList(CopyOnWriteArrayList<Double>())

    init {
        backgroundPaint.color = backgroundColor
        secondaryPaint.color = secondaryColor
        recordLinePaint.color = recordColor
        idleLinePaint.color = idleColor
        gridPaint.color = gridColor
        timePaint.color = gridColor
        recordBarPaint.color = recordColor
        idleBarPaint.color = idleColor
        recordDotPaint.color = recordColor
        idleDotPaint.color = idleColor
        backgroundPaint.isAntiAlias = true
        secondaryPaint.isAntiAlias = true
        recordLinePaint.isAntiAlias = true
        idleLinePaint.isAntiAlias = true
        idleDotPaint.isAntiAlias = true
        gridPaint.isAntiAlias = true
        timePaint.isAntiAlias = true
        recordBarPaint.isAntiAlias = true
        idleBarPaint.isAntiAlias = true
        recordDotPaint.isAntiAlias = true
        backgroundPaint.style = Paint.Style.FILL
        secondaryPaint.style = Paint.Style.FILL
        recordLinePaint.style = Paint.Style.FILL
        idleLinePaint.style = Paint.Style.FILL
        idleDotPaint.style = Paint.Style.FILL
        gridPaint.style = Paint.Style.FILL
        timePaint.style = Paint.Style.FILL
        recordBarPaint.style = Paint.Style.FILL
        idleBarPaint.style = Paint.Style.FILL
        recordDotPaint.style = Paint.Style.FILL
        recordLinePaint.strokeWidth = strokeWidth
        idleLinePaint.strokeWidth = strokeWidth
        gridPaint.strokeWidth = unitSize
        timePaint.textSize = timeTextSize
        recordBarPaint.textSize = barWidth
        idleBarPaint.textSize = barWidth
    }

    fun pushAmplitudes(amplitudes: List<Double>) {
        for (amplitude in amplitudes) {
            // Inserting at the front reverses each batch, so pushing [a, b] onto [x] leaves [b, a,
            // x].
            this.amplitudes.add(0, amplitude)
        }
        val count = this.amplitudes.size
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = this.width
        val height = this.height
        if (centerX == -1f) {
            centerX = (width shr 1).toFloat()
        }

        // Height of the bottom band kept free of bars. With the given sizes textTop is 12dp +
        // 1.2dp × 6 = 19.2dp, so bottomTotal is 39.2dp.
        val textTop = timePaint.textSize + unitSize * 4.0f * 1.5f
        val bottomTotal = 20.dp + textTop
        // The waveform area runs from two dot radii below the top down to bottomTotal above the
        // bottom, which leaves room for the top dot and the band.
        if (isRecording) {
            canvas.drawRect(
                0.0f, dotRadius * 2, width.toFloat(), (height.toFloat() - bottomTotal), backgroundPaint
            )
        } else {
            canvas.drawRect(
                0.0f,
                dotRadius.toFloat() * 2,
                width.toFloat(),
                (height.toFloat() - bottomTotal),
                backgroundPaint
            )
            canvas.drawRect(
                0.0f,
                dotRadius.toFloat() * 2,
                width.toFloat() / 2,
                (height.toFloat() - bottomTotal),
                secondaryPaint
            )
        }
        var currentX = centerX
        val y = (height / 2).toFloat()

        for (idx in amplitudes.indices) {
            val amplitude = amplitudes[idx].toFloat()
            // Negative amplitudes draw at zero height, and heights above the area minus 20px are
            // capped.
            val distance = max(amplitude, 0.0f)
            val maxAmplitudeHeight = height.toFloat() - bottomTotal - 20.0f
            val finalAmplitude = if (distance > maxAmplitudeHeight) maxAmplitudeHeight else distance
            barRect.left = currentX - barWidth
            // Bars are centred on half the height, shifted up by half of bottomTotal so they sit
            // over the area above the band.
            barRect.top = y - finalAmplitude / 2.0f - bottomTotal / 2.0f
            barRect.right = currentX
            barRect.bottom = y + finalAmplitude / 2.0f - bottomTotal / 2.0f
            canvas.drawRoundRect(
                barRect,
                barRect.width() / 2.0f,
                barRect.width() / 2.0f,
                if (this.isRecording) this.recordBarPaint else this.idleBarPaint
            )
            // With the default sizes, each bar sits barWidth + barGap = 5dp to the left of the
            // previous one.
            currentX -= barWidth * stepMultiplier + barGap
            // The loop ends once the next bar would start left of the view, so samples beyond the
            // width are not drawn.
            if (currentX < 0.0f) {
                break
            }
        }

        canvas.drawLine(
            centerX,
            unitSize,
            centerX,
            height.toFloat() - bottomTotal + dotRadius,
            if (this.isRecording) this.recordLinePaint else this.idleLinePaint
        )
        // The top dot is centred one radius below the line's start so that it rests against it,
        // and the bottom dot below is centred on the line's end.
        canvas.drawCircle(
            centerX, unitSize + dotRadius, dotRadius, if (this.isRecording) this.recordDotPaint else this.idleDotPaint
        )
        canvas.drawCircle(
            centerX,
            height.toFloat() - bottomTotal + dotRadius,
            dotRadius,
            if (this.isRecording) this.recordDotPaint else this.idleDotPaint
        )
    }

    fun setRecording(recording: Boolean) {
        isRecording = recording
        postInvalidate()
    }
}

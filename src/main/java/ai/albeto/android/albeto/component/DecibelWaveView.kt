package ai.albeto.android.albeto.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import dimens.dp
import java.util.concurrent.ThreadLocalRandom

class DecibelWaveView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Updated by onSizeChanged. It stays 0 until the first layout, so until then the lines use
     * only the random part.
     */
    var viewHeight = 0
    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        val dx = 3.dp
        // save and restore undo the six translations, so later drawing on this canvas starts at
        // the original origin.
        canvas.save()
        for (i in 1..6) {
            // The length is half the height in whole pixels plus a random 5 to 69 dp. For example,
            // a height of 101 px gives 101 / 2 = 50 px before the random part is added.
            canvas.drawLine(0f, 0f, 0f, viewHeight / 2 + ThreadLocalRandom.current().nextInt(5, 70).dp, paint)
            canvas.translate(dx, 0f)
        }
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        viewHeight = h
    }
}

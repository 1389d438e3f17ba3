/*
 * Draws circles that spread out from a fixed center circle, with a drawable stretched to 30 by 58
 * dp over the center. Setting isRunning to true posts rippleRunnable, which adds a Ripple every
 * speed ms and reposts itself while animating. onDraw fades each ripple as it grows and drops it
 * once its duration has passed. It keeps redrawing every 10 ms while any ripple remains. Ripple
 * computes its radius from elapsed time on each read, using the view's current duration,
 * interpolator and radius bounds. init loads these bounds from styled attributes, and
 * onSizeChanged fixes the center and, unless set by hand, maxRadius.
 */
package ai.albeto.android.albeto.component

import ai.albeto.android.albeto.R
import a1.Lerp
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import dimens.dp

class WaveView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private var centerX = 0f
    private var centerY = 0f
    private var baseRadius = 0f  // 中心圆半径，同时作为波纹半径的基数
    private var maxRadius = 0f
    private var maxRadiusSet = false  // 是否已手动设置最大波纹半径
    private var maxRadiusRate = 0.85f  // 最大波纹半径比例（以控件宽高中较小者为参考）
    private var initialRadius = 0f  // 初始波纹半径
    private var duration: Long = 0  // 波纹从内到外扩散的时间（毫秒）
    private var speed = 0  // 新波纹产生的间隔（毫秒）
    private var interpolator: Interpolator = LinearInterpolator()  // 波纹扩散的插值器
    private var color = 0
    private var ripplePaint: Paint
    private var circlePaint:Paint
    private var animating = false
    /**
     * The runnable appends to this list and onDraw removes from it; both run on the UI thread
     * through post and invalidate.
     */
    private var ripples: MutableList<Ripple> = ArrayList()
    private var rippleRunnable: Runnable
    private var lastRippleTime: Long = 0
    private var drawable:Drawable? = null
    private var cachedBitmap:Bitmap?=null

    /** Whether new ripples are made; set true, they start coming every speed ms. */
    var isRunning: Boolean
        get() = animating
        set(value) {
            // A new runnable chain is posted only on a false-to-true change, so setting true twice
            // does not double the chain; setting false lets the pending run end the chain.
            val start = value && !animating
            animating = value
            if (start) post(rippleRunnable)
        }

    /** The ripples now spreading. */
    val waveList: MutableList<Ripple>
        get() = ripples

    fun setMaxRadius(radius: Float) {
        maxRadius = radius
        // Marking the radius as set stops onSizeChanged from replacing it with the rate-based
        // value.
        maxRadiusSet = true
    }

    fun setMaxRadiusRate(maxRadiusRate: Float) {
        this.maxRadiusRate = maxRadiusRate
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setInitialRadius(initialRadius: Float) {
        this.initialRadius = initialRadius
    }

    fun setInterpolator(interpolator: Interpolator) {
        this.interpolator = interpolator
    }

    fun setSpeed(speed: Int) {
        this.speed = speed
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (!maxRadiusSet) {
            // For a 400 by 300 px view with rate 0.85, maxRadius becomes 300 * 0.85 / 2 = 127.5
            // px.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2f
        }
        centerX = w / 2f
        centerY = h / 2f
    }


    fun setColor(color: Int) {
        ripplePaint.color = color
        circlePaint.color = color
    }

    fun setStyle(style: Paint.Style) {
        ripplePaint.style = style
        circlePaint.style = style
        // The 1.2 dp stroke width is applied on every style change, so it also applies to FILL,
        // where it has no visible effect.
        ripplePaint.strokeWidth = 1.2.dp
        circlePaint.strokeWidth = 1.2.dp
    }

    override fun onDraw(canvas: Canvas) {
        val iterator = ripples.iterator()
        while (iterator.hasNext()) {
            val ripple = iterator.next()
            // baseRadius is added so each ripple is drawn outside the center circle; ripple.radius
            // alone is only the growth.
            val radius = ripple.radius+baseRadius
            val elapsedTime = System.currentTimeMillis() - ripple.startTime
            // Because this check comes before any radius is read, progress stays below 1 whenever
            // a ripple is drawn.
            if (elapsedTime < duration) {
                // 根据波纹半径确定透明度
                val alpha = 255 -
                        255 * interpolator.getInterpolation(
                    (ripple.radius - initialRadius) / (maxRadius - initialRadius)
                )
                // With a linear interpolator, a ripple halfway between initialRadius and maxRadius
                // gets 255 - 127.5 = 127.5, truncated to 127.
                ripplePaint!!.alpha = alpha.toInt()
                canvas.drawCircle(centerX, centerY, radius, ripplePaint!!)
            } else {
                // 移除完成的波纹
                iterator.remove()
            }
        }

        if (ripples.size > 0) {
            // The redraw loop is driven only by this call, so it stops once the list empties; the
            // runnable's invalidate starts it again.
            postInvalidateDelayed(10)
        }
        // The center circle is drawn after the ripples, so it sits on top of their inner edges.
        canvas.drawCircle(centerX, centerY,baseRadius,circlePaint)
        if(cachedBitmap == null) {
            // The drawable is rasterized once at its intrinsic size and reused on later frames.
            val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth,drawable!!.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canv = Canvas(bitmap)
            drawable!!.setBounds(0,0,canv.width,canv.height)
            drawable!!.draw(canv)
            cachedBitmap = bitmap
        }
        cachedBitmap?.let { bitmap ->

            val width = bitmap.width
            val height = bitmap.height

            // 创建新的缩放比例
            val scaleWidth = 30.dp*1.0f / width
            // The two axes are scaled separately, so the image fills 30 by 58 dp whatever its
            // aspect ratio; a 60 px wide bitmap at density 2 gets a width scale of 1.
            val scaleHeight = 58.dp*1.0f /height

            // 创建一个矩阵用于缩放位图
            val matrix = Matrix()
            matrix.postScale(scaleWidth, scaleHeight)

            // 创建缩放后的新位图
            val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)

            // 将缩放后的位图绘制到画布上
            canvas.drawBitmap(scaledBitmap, centerX-30.dp/2, centerY-58.dp/2, null)

        }

    }

    inner class Ripple {
        /**
         * Set when the runnable creates the ripple, and later used by both the radius and the
         * expiry check in onDraw.
         */
        var startTime = System.currentTimeMillis()

        val radius: Float
            get() {
                // Elapsed time over duration gives the progress fraction that the interpolator
                // reshapes before the lerp between the radius bounds.
                val elapsedTime1 = (System.currentTimeMillis() - startTime) * 1.0f
                return Lerp.lerp(
                    maxRadius, initialRadius, interpolator.getInterpolation(
                        elapsedTime1 / duration
                    ), initialRadius
                )
            }
    }

    init {
        val typedArray = context!!.obtainStyledAttributes(attrs!!, R.styleable.WaveView)
        color = typedArray.getColor(7, resources.getColor(R.color.ck_e4e7ec))
        duration = typedArray.getInt(8, 2000).toLong()
        initialRadius = typedArray.getFloat(9, 0f)
        maxRadius = typedArray.getFloat(10, 0f)
        // maxRadiusSet is true only when the attribute exists, so without it onSizeChanged derives
        // maxRadius from maxRadiusRate.
        maxRadiusSet = typedArray.hasValue(10)
        speed = typedArray.getInt(11, 1000)
        // Without the attribute, the center circle radius defaults to 150 dp converted to pixels.
        baseRadius = typedArray.getDimension(2,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,150f,resources.displayMetrics))
        drawable = typedArray.getDrawable(3)
        typedArray.recycle()
        ripplePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        ripplePaint.isAntiAlias = true
        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        circlePaint.isAntiAlias = true
        setColor(color)
        setDuration(duration)
        setStyle(Paint.Style.STROKE)
        rippleRunnable = object : Runnable {
            override fun run() {
                if (animating) {
                    val currentTime = System.currentTimeMillis()
                    // lastRippleTime starts at 0, so the first run adds a ripple at once; the
                    // check also keeps extra chains from adding more than one ripple per interval.
                    if (currentTime - lastRippleTime >= speed) {
                        ripples.add(Ripple())
                        invalidate()
                        lastRippleTime = currentTime
                    }
                    // Reposting happens only inside the animating branch, so once animating is
                    // false the chain ends at its next run.
                    postDelayed(this, speed.toLong())
                }
            }
        }
    }
}

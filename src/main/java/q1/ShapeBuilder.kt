package q1

import android.graphics.drawable.GradientDrawable

/** Builds a rounded rectangle filled with one colour. */
class ShapeBuilder private constructor() {

    /** The fill colour (ARGB). */
    var color: Int = 0

    /** The corner radius, in pixels. */
    var radius: Int = 0

    fun setSolidColor(color: Int) {
        this.color = color
    }

    fun build(): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(this@ShapeBuilder.color)
        cornerRadius = radius.toFloat()
    }

    companion object {
        fun create() = ShapeBuilder()
    }
}

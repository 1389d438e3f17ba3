package a1

/** Linear steps between two values. */
object Lerp {
    /** [from] moved by [fraction] of the way from [start] to [end]. */
    fun lerp(end: Float, start: Float, fraction: Float, from: Float): Float = from + (end - start) * fraction
}

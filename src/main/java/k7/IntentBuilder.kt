package k7

/** Adds a caller's own extras to an intent before it is launched. */
fun interface IntentBuilder<T> {
    fun build(intent: T)
}

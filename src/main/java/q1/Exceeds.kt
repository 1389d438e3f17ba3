package q1

/** Whether this size in bytes is over [megabytes] MB. */
fun Long.exceeds(megabytes: Int): Boolean = this > megabytes * 1024L * 1024L

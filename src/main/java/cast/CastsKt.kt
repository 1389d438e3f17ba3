package cast

import kotlin.reflect.KClass

/**
 * Casts [value] to the type this [KClass] represents, or throws
 * `ClassCastException` if the value is not an instance of it.
 */
fun <T : Any> KClass<T>.cast(value: Any?): T {
    // A null value is never an instance, so null always throws here.
    if (!isInstance(value)) {
        throw ClassCastException("Value cannot be cast to $qualifiedName")
    }
    @Suppress("UNCHECKED_CAST")
    return value as T
}

/*
 * Supplies a factory that builds a new TntManager each time it is invoked.
 */
package ai.albeto.android.albeto.util.manager

import kotlin.jvm.internal.Lambda

object TntManagerInstanceLambda : Lambda<TntManager>(0), () -> TntManager {
   override fun invoke() = TntManager()
}

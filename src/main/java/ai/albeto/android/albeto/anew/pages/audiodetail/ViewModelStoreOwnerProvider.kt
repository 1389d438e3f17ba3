/*
 * Turns any producer into a ViewModelStoreOwner producer by casting its result, so a result that
 * is not an owner makes the cast throw.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider<out T : Any?>(
    private val ownerProducer: () -> T,
) : (() -> ViewModelStoreOwner) {
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}

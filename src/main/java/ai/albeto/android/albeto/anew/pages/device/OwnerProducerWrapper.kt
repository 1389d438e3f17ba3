/*
 * Returns whatever the wrapped producer returns, calling it on every invoke; nothing is cached
 * here.
 */
package ai.albeto.android.albeto.anew.pages.device

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducerWrapper(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStoreOwner> {

    override operator fun invoke(): ViewModelStoreOwner = ownerProducer.invoke()
}

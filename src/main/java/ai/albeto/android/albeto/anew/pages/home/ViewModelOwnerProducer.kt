package ai.albeto.android.albeto.anew.pages.home

import androidx.lifecycle.ViewModelStoreOwner

/**
 * @param ownerProducer a lambda for the `ViewModelStoreOwner` instance that scopes the view models
 */
internal class ViewModelOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : Function0<ViewModelStoreOwner> {
    /**
     * Calls the lambda on every invocation; nothing is cached here.
     */
    override operator fun invoke(): ViewModelStoreOwner = ownerProducer()
}

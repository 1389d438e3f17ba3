/*
 * Supplies the CreationExtras used when a view model is created, preferring the explicit producer
 * and otherwise taking them from the owner.
 */
package ai.albeto.android.albeto.anew.pages.device

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
    ): Function0<CreationExtras> {

    override operator fun invoke(): CreationExtras {
        // The fallback runs only when extrasProducer itself is null, since its result type is
        // non-null; owners without default factories yield CreationExtras.Empty.
        return extrasProducer?.invoke() ?: ownerDelegate.value.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        }
    }
}

/*
 * Supplies the creation extras for a view model, in order of precedence: the caller's producer,
 * then the owner's defaults, then empty extras.
 */
package ai.albeto.android.albeto.anew.pages.home

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    ownerDelegate: Lazy<ViewModelStoreOwner>,
) : Function0<CreationExtras> {
    private val ownerDelegate by ownerDelegate
    override operator fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: (ownerDelegate as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}

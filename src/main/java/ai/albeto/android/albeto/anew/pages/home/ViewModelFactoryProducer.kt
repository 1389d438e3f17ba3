/*
 * Picks the view model factory: the owner's default factory when the owner provides one, otherwise
 * the fragment's default factory.
 */
package ai.albeto.android.albeto.anew.pages.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelFactoryProducer(
    private val fragment: Fragment,
    ownerDelegate: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelProvider.Factory> {
    /**
     * Delegating to the Lazy defers resolving the owner until the first invoke, so construction
     * does not touch the owner.
     */
    private val ownerDelegate: ViewModelStoreOwner by ownerDelegate

    override operator fun invoke(): ViewModelProvider.Factory = ownerDelegate.let { delegateOwner ->
        (delegateOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory

    }
}

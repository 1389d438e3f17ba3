/*
 * Chooses the ViewModelProvider.Factory for a view model. The lazily resolved owner's default
 * factory is used when the owner provides one; otherwise the fragment's own default factory is
 * used.
 */
package ai.albeto.android.albeto.anew.pages.device

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProvider(
    private val viewModelFragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {

    override operator fun invoke(): ViewModelProvider.Factory = ownerDelegate.value.let { owner ->
        if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelProviderFactory
        } else {
            viewModelFragment.defaultViewModelProviderFactory
        }
    }
}

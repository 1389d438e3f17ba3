/*
 * Returns the view model store of the owner; the lazy owner is resolved on first use.
 */
package ai.albeto.android.albeto.anew.pages.home

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(
    ownerDelegate: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelStore> {

    private val ownerDelegate by ownerDelegate

    override operator fun invoke(): ViewModelStore =
        ownerDelegate.viewModelStore
}

/*
 * Returns the ViewModelStore of the owner, reading the Lazy's value on each call.
 */
package ai.albeto.android.albeto.anew.pages.device

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
    ): Function0<ViewModelStore> {

    override operator fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}

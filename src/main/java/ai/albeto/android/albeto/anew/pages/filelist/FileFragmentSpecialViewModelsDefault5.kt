/*
 * Chooses the ViewModelProvider.Factory for a view model, preferring the lazily resolved owner's
 * default factory over the fragment's own.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

/**
 * @Description  Lambda
 */

class FileFragmentSpecialViewModelsDefault5(private val thisViewModels: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
    /**
     * An owner that is only a ViewModelStoreOwner fails the cast, so the fragment's default
     * factory is used and some factory is returned either way.
     */
    override fun invoke(): ViewModelProvider.Factory
     = ((ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        ?: thisViewModels.defaultViewModelProviderFactory)
}

/*
 * Returns, on each invoke, the ViewModelStore of an owner held in a Lazy.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

/**
 * @Description  Lambda
 */
class FileFragmentSpecialViewModelsDefault3(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    /**
     * Reading value resolves the Lazy at this point if it has not been resolved already.
     */
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}

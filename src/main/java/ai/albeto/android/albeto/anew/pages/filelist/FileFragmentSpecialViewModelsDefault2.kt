/*
 * Wraps an owner-producing function as a zero-argument function object; each invoke calls the
 * wrapped producer again, with no caching.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

/**
 * @Description  Lambda
 */
class FileFragmentSpecialViewModelsDefault2(private val ownerProducer: () -> ViewModelStoreOwner) :
    Lambda<ViewModelStoreOwner>(0), Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}

/*
 * Adapts an untyped producer into a ViewModelStoreOwner supplier; each call casts the producer's
 * result and throws on null or a non-owner.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(private val ownerProducer: () -> Any?):
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }

}

/*
 * Supplies a ViewModelStore on each call from h_2.a, given the lazy owner and a fixed string.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import androidx.lifecycle.ViewModelStore
import m.h_2

class ViewModelStoreProvider(private val owner : Lazy<*>): () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return h_2.a(owner, "owner.viewModelStore")
    }

}

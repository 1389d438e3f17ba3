/*
 * Supplies CreationExtras for view model creation by falling back in order: the given producer's
 * result, then the default extras of g0_2.a's result for owner, then CreationExtras.Empty.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import androidx.fragment.app.g0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<*>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The producer's result type is non-null, so the fallbacks run only when no producer was
        // given.
        return extrasProducer?.invoke()
            ?: (g0_2.a(owner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }

}

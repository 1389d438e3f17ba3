/*
 * Supplies CreationExtras for view model creation: the caller's producer wins, else the lazily
 * resolved owner's defaults, with empty extras as the last resort.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

// Uses the supplied extras, else the owner's default extras, else empty extras.
class GetPremiumExtrasLambda(
    private val extrasProducer: kotlin.jvm.functions.Function0<androidx.lifecycle.viewmodel.CreationExtras>?,
    private val ownerDelegate: Lazy<androidx.lifecycle.ViewModelStoreOwner>
) : kotlin.jvm.functions.Function0<androidx.lifecycle.viewmodel.CreationExtras> {
    /**
     * A non-null producer result short-circuits the elvis, so the lazy owner is not forced.
     */
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras =
        extrasProducer?.invoke() ?: ownerDelegate.value
            .let { owner ->
                (owner as? androidx.lifecycle.HasDefaultViewModelProviderFactory)
                    ?.defaultViewModelCreationExtras
                    ?: androidx.lifecycle.viewmodel.CreationExtras.Empty
            }
}

/*
 * Picks the view model factory from the lazily resolved owner, falling back to the fragment's
 * default factory.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

// Uses the owner's default factory, falling back to the fragment's own.
class GetPremiumFactoryLambda(
    private val fragment: androidx.fragment.app.Fragment,
    private val ownerDelegate: Lazy<androidx.lifecycle.ViewModelStoreOwner>
) : kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelProvider.Factory> {
    /**
     * Reading the value forces the lazy owner; an owner without HasDefaultViewModelProviderFactory
     * yields null, so the fragment's factory is used.
     */
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory =
        ownerDelegate.value
            .let { owner ->
                (owner as? androidx.lifecycle.HasDefaultViewModelProviderFactory)
                    ?.defaultViewModelProviderFactory
            } ?: fragment.defaultViewModelProviderFactory
}

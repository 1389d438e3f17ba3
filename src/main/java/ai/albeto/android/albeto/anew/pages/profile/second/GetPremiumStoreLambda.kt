package ai.albeto.android.albeto.anew.pages.profile.second

// Resolves the view model store from the lazily created owner.
class GetPremiumStoreLambda(
    private val ownerDelegate: Lazy<androidx.lifecycle.ViewModelStoreOwner>
) : kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelStore> {
    /**
     * The first call creates the owner through the lazy delegate; later calls reuse it.
     */
    override fun invoke(): androidx.lifecycle.ViewModelStore =
        ownerDelegate.value.viewModelStore
}

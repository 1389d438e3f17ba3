package ai.albeto.android.albeto.anew.pages.profile.second

// Hands the owner producer's result on as the view model store owner.
class GetPremiumOwnerLambda(
    private val ownerProducer: kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelStoreOwner>
) : kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelStoreOwner> {
    /**
     * Calls the producer each time it is invoked; nothing is cached here.
     */
    override fun invoke(): androidx.lifecycle.ViewModelStoreOwner = ownerProducer()
}

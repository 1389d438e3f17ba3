package core

/** Whether the store is connected, so the membership products can be offered. */
object BillingState {
    @Volatile
    var productsLoaded = false
}

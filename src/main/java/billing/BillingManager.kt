package billing

import ai.albeto.android.albeto.common.util.AppContextHolder
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import core.BillingState
import logging.AppLog

/** What the membership screen hears of a finished purchase. */
interface PurchasesUpdatedListener {
    fun onPurchasesChange(billingResult: BillingResult, purchases: List<Purchase>?)
}

/**
 * The app's one Play Billing connection: opened on first use, it hands each purchase update to the
 * one listener set at the time ([purchasesUpdatedListener]) and tells whether the store is ready.
 */
object BillingManager {

    var purchasesUpdatedListener: PurchasesUpdatedListener? = null

    @Volatile
    var isReady = false
        private set

    val billingClient: BillingClient = BillingClient.newBuilder(AppContextHolder.getContext())
        .setListener { billingResult, purchases ->
            purchasesUpdatedListener?.onPurchasesChange(billingResult, purchases)
        }
        .enablePendingPurchases()
        .build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                AppLog.i("billing setup:[$billingResult]")
                isReady = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                BillingState.productsLoaded = isReady
            }

            override fun onBillingServiceDisconnected() {
                isReady = false
            }
        })
    }
}

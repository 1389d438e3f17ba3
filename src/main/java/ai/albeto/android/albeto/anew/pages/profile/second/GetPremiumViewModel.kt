/*
 * Loads Google Play product details for one-time packs and a subscription, publishes them through
 * LiveData, and drives purchases and code redemption, reporting outcomes to the UI as FlowEventBus
 * events. onCreate registers a purchase-update listener on the shared BillingManager, and
 * onDestroy removes it. Completed purchases reach that listener, which confirms the first purchase
 * with UserRepository and then posts a success event. The subscription's event key comes from
 * setSuccessEvent, so it must be set before a purchase completes. Each onResume sends any
 * unacknowledged purchases to the repository again and refreshes the user.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.common.util.PreferencesUtil

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import analytics.Analytics
import billing.BillingManager
import billing.PurchasesUpdatedListener

import bundle.BundleBuilder

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList

import dispatchers.CoroutineDispatchers

import logging.AppLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class GetPremiumViewModel(
    coroutineDispatchers: CoroutineDispatchers,
    val userRepository: UserRepository,
) : BaseViewModel(coroutineDispatchers){

    /**
     * Set once, on the main thread, after every query has finished; it holds an empty list when
     * billing is not ready or every query fails.
     */
    val productsLiveData = MutableLiveData<List<ProductDetails>>() // 时长包
    val subscriptionsLiveData = MutableLiveData<List<ProductDetails>>()  // 会员
    private var pendingProductQueries = 0
    private var pendingSubscriptionQueries = 0
    /**
     * Queried one id per request as type "inapp", in this order, so results keep this order.
     */
    private val productIds = listOf(
        "ai.albeto.iap.hourlypacket",
        "ai.albeto.iap.hourlypacket2",
        "ai.albeto.iap.hourlypacket3",
        "ai.albeto.iap.hourlypacket4",
    )

    /**
     * Queried the same way, but as type "subs".
     */
    private val subscriptionIds = listOf(
        "ai.albeto.iap.subscribe",
    )

    /**
     * BillingManager holds a single listener slot, and this sets it to null whichever listener is
     * registered at the time.
     */
    override fun onDestroy() {
        BillingManager.purchasesUpdatedListener = null
        super.onDestroy()
    }


    override fun onCreate() {
        super.onCreate()

        // Registered before any query so that purchase updates reach this instance; it replaces
        // any listener already in the slot.
        BillingManager.purchasesUpdatedListener = onPurchasesUpdatedListener
        launchIo {
            FlowEventBus.post("SHOW_LOADING_DashboardActivity",true)
            val hasProductsResult = ArrayList<ProductDetails>()
            val subscriptionResult = ArrayList<ProductDetails>()
            // Each suspendCancellableCoroutine waits for its callback before the next id is sent,
            // so the four product queries and then the subscription query run one after another.
            productIds.forEach { pid ->
                suspendCancellableCoroutine<Pair<BillingResult, List<ProductDetails>>?> { continuation ->
                    if (!BillingManager.isReady) {
                        // Resuming with null makes the following ?.let skip this id, so a product
                        // is silently missing when billing is not ready.
                        continuation.resume(null)
                        return@suspendCancellableCoroutine
                    }
                    BillingManager.billingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                ImmutableList.of(
                                    QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(pid)
                                        .setProductType("inapp")
                                        .build()
                                )
                            )
                            .build()
                    ) { billingResult, productDetailsList ->
                        continuation.resume(Pair(billingResult, productDetailsList))
                    }
                }?.let { response ->
                    if (response.first.responseCode == 0) {
                        AppLog.i("获取应用内商品信息成功")
                        hasProductsResult.addAll(response.second)
                    }
                }
            }

            subscriptionIds.forEach { sid ->
                suspendCancellableCoroutine<Pair<BillingResult, List<ProductDetails>>?> { continuation ->
                    if (!BillingManager.isReady) {
                        continuation.resume(null)
                        return@suspendCancellableCoroutine
                    }
                    BillingManager.billingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                ImmutableList.of(
                                    QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(sid)
                                        .setProductType("subs")
                                        .build()
                                )
                            )
                            .build()
                    ) { billingResult, productDetailsList ->
                        continuation.resume(Pair(billingResult, productDetailsList))
                    }
                }?.let { response ->
                    if (response.first.responseCode == 0) {
                        AppLog.i("获取订阅商品信息成功")
                        subscriptionResult.addAll(response.second)
                    }
                }
            }

            // Hides the loading overlay before publishing, even when both lists are empty.
            FlowEventBus.post("SHOW_LOADING_DashboardActivity",false)
            AppLog.i("查询商品完毕 --> [${hasProductsResult.size}] [${subscriptionResult.size}]")
            // LiveData.value may only be set on the main thread, so both lists are switched there
            // together.
            withContext(Dispatchers.Main){
                productsLiveData.value = hasProductsResult
                subscriptionsLiveData.value = subscriptionResult
            }
        }
    }

    /**
     * Unlike onCreate, these purchase queries are made without checking BillingManager.isReady.
     */
    override fun onResume() {
        super.onResume()
        launchIo {
            // Collects unacknowledged purchases of both types: subscriptions first, then in-app
            // items.
            val unacknowledgedSubscription = ArrayList<Purchase>()
            suspendCancellableCoroutine<Pair<BillingResult, List<Purchase>?>?> { continuation ->
                BillingManager.billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                        .setProductType("subs")
                        .build()
                ) { billingResult, purchases ->
                    continuation.resume(Pair(billingResult, purchases))
                }
            }.let { result ->
                AppLog.i("querySubsPurchasesAsync")
                // The callback always yields a Pair, but its purchase list may be null, which
                // skips the loop; the response code is not checked.
                val listSubscribes = result?.second
                listSubscribes?.forEach { purchase ->
                    if (!purchase.isAcknowledged) {
                        unacknowledgedSubscription.add(purchase)
                    }
                }
            }
            suspendCancellableCoroutine<Pair<BillingResult, List<Purchase>?>?> { continuation ->
                BillingManager.billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build()
                ) { billingResult, purchases ->
                    continuation.resume(Pair(billingResult, purchases))
                }
            }.let { result ->
                AppLog.i("queryProductsPurchasesAsync")
                val listProducts = result?.second
                listProducts?.forEach { purchase ->
                    if (!purchase.isAcknowledged) {
                        unacknowledgedSubscription.add(purchase)
                    }
                }
            }
            AppLog.i("未确认购买:[${unacknowledgedSubscription}]")
            // With no unacknowledged purchases, nothing is sent to the repository.
            if (unacknowledgedSubscription.isEmpty()) {
                return@launchIo
            }
            // Each purchase is confirmed in sequence using its first product id, the platform
            // "android" and its token; the results are ignored.
            unacknowledgedSubscription.forEach { purchase ->
                userRepository.confirmTransaction(purchase.products[0], "android", purchase.purchaseToken)
            }
        }

        // Runs in a separate coroutine alongside the confirmations, so the user refresh may finish
        // before they do.
        launchIo {
            userRepository.getUser()
        }
    }

    /**
     * Called by BillingManager after a billing flow ends; this is the only place where a fresh
     * purchase is confirmed and success is announced.
     */
    private val onPurchasesUpdatedListener = object : PurchasesUpdatedListener {
        override fun onPurchasesChange(billingResult: BillingResult, purchases: List<Purchase>?) {
            AppLog.i("purchasesUpdatedListener:[${billingResult}] [$purchases]")
            // Any other response code, or a null list, is ignored without showing anything to the
            // user.
            if (billingResult.responseCode == 0 && purchases != null) {
                launchIo {
                    userRepository.getUser()
                    // Only the first purchase and its first product id are used; the user is
                    // refreshed before confirming, not after.
                    val purchase = purchases[0]
                    FlowEventBus.post("SHOW_LOADING_DashboardActivity",true)
                    val result = userRepository.confirmTransaction(purchase.products[0], "android", purchase.purchaseToken)
                    FlowEventBus.post("SHOW_LOADING_DashboardActivity",false)
                    if(result.isSuccess()){
                        // The event is chosen by substring. For example, "ai.albeto.iap.subscribe"
                        // posts successEvent, while "ai.albeto.iap.hourlypacket2" posts
                        // "MEMBERSHIP_DIALOG_2".
                        if(purchase.products[0].contains("subscribe")){
                            FlowEventBus.post(successEvent,"")
                        }else{
                            FlowEventBus.post("MEMBERSHIP_DIALOG_2","")
                        }
                    }
                }
            }
        }
    }

    /**
     * The event key posted after a confirmed subscription purchase; it is read when the listener
     * runs, not when the flow starts.
     */
    private var successEvent = ""
    fun setSuccessEvent(value : String){
        successEvent = value
    }

    /**
     * Redeems a code through the repository, then posts one event chosen by the response's status
     * and msg.
     */
    fun bonusCode(code : String){
        launchIo {
            FlowEventBus.post("SHOW_LOADING_DashboardActivity",true)
            val userResponse = userRepository.bonusCode(code)
            FlowEventBus.post("SHOW_LOADING_DashboardActivity",false)
            // Success needs isSuccess() and a status of exactly 0; a null status falls through to
            // the failure mapping.
            if (userResponse.isSuccess() && userResponse.status != null && userResponse.status == 0) {

                // Refreshes the user and logs the analytics event before the UI event is posted.
                userRepository.getUser()
                // 优惠码成功还需要统计，在这里埋点
                Analytics.firebaseAnalytics.logEvent("member_plan_actcode_success", BundleBuilder(7).bundle)
                // For example, msg "2" posts "OTHER_MEMBERSHIP_DELAY"; a null or unlisted msg
                // posts "NORMAL_SUCCESS".
                when(userResponse.msg){
                    "0"-> FlowEventBus.post("HOUR_PACKET_SUCCESS", "")
                    "1"-> FlowEventBus.post("NO_MEMBERSHIP_DELAY", "")
                    "2"-> FlowEventBus.post("OTHER_MEMBERSHIP_DELAY", "")
                    "3"-> FlowEventBus.post("THIS_WILL_DELAY", "")
                    else ->  FlowEventBus.post("NORMAL_SUCCESS", "")
                }
                return@launchIo
            }
            // Statuses -1 to -6 map to specific messages, and -5 opens a discount flow instead of
            // a toast. A null status, or status 0 without isSuccess(), shows the generic message.
            when(userResponse.status){
                -1 -> FlowEventBus.post("SHOW_TOAST_DashboardActivity", AppContextHolder.getContext().resources.getString(R.string.bonus_code_not_found))
                -2 -> FlowEventBus.post("SHOW_TOAST_DashboardActivity", AppContextHolder.getContext().resources.getString(R.string.bonus_code_expired))
                -3 -> FlowEventBus.post("SHOW_TOAST_DashboardActivity", AppContextHolder.getContext().resources.getString(R.string.bonus_code_already_used))
                -4 -> FlowEventBus.post("SHOW_TOAST_DashboardActivity", AppContextHolder.getContext().resources.getString(R.string.bonus_code_not_allowed))
                -5 -> FlowEventBus.post("ONE_TIME_DISCOUNT", "")
                -6 -> FlowEventBus.post("SHOW_TOAST_DashboardActivity", AppContextHolder.getContext().resources.getString(R.string.membership_not_found))
                else -> FlowEventBus.post("SHOW_TOAST_DashboardActivity", AppContextHolder.getContext().resources.getString(R.string.Conversion_code_entered_incorrectly__Please_try_again_))
            }
        }
    }

    /**
     * Runs on the UI dispatcher because the library requires launchBillingFlow to be called from
     * the main thread. The account id is the stored "username_key" preference.
     */
    fun purchaseProduct(activity: Activity, productDetails: ProductDetails){
        launchUi {
            AppLog.i("开始购买")
            val productDetailsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                    setProductDetails(productDetails)
                }.build()
            )
            val purchaseParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(PreferencesUtil.getInstance().getString("username_key"))
                .setProductDetailsParamsList(productDetailsList)
                .build()
            // Only reports whether the flow could start; the purchase result arrives later through
            // onPurchasesUpdatedListener.
            val result = BillingManager.billingClient.launchBillingFlow(activity, purchaseParams)
            AppLog.i("purchaseProduct-->[${result}] [$productDetails]")
            // A start failure is shown as a toast in the form "[code]:debugMessage"; for example,
            // code 7 gives "[7]:" followed by the library's message.
            if(result.responseCode != 0){
                FlowEventBus.post("SHOW_TOAST_DashboardActivity", "[${result.responseCode}]:${result.debugMessage}")
            }
        }
    }

    /**
     * Same as purchaseProduct, plus the offerToken, which selects one of the subscription offers
     * listed in productDetails.
     */
    fun purchaseSubscription(activity: Activity, productDetails: ProductDetails, offerToken: String){
        launchUi {
            AppLog.i("开始购买")
            val productDetailsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                    setProductDetails(productDetails)
                    // Subscriptions need an offer token to build valid flow params, while in-app
                    // products take none.
                    setOfferToken(offerToken)
                }.build()
            )
            val purchaseParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(PreferencesUtil.getInstance().getString("username_key"))
                .setProductDetailsParamsList(productDetailsList)
                .build()
            val result = BillingManager.billingClient.launchBillingFlow(activity, purchaseParams)
            AppLog.i("purchaseSubscription-->[${result}] [$productDetails]")
            if(result.responseCode != 0){
                FlowEventBus.post("SHOW_TOAST_DashboardActivity", "[${result.responseCode}]:${result.debugMessage}")
            }
        }
    }

}

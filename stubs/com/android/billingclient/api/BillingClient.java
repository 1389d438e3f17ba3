// Stand-in for Google Play Billing's client (com.android.billingclient:billing), which no registry
// here serves. There is no Play Store on this host, so it answers as an unpaid user would see it
// when billing is unavailable: the connection never becomes ready, no product details, no
// purchases, and every billing flow fails. It only keeps the purchases listener it is built with;
// nothing here fires it (a test may call it itself).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.Collections;

public class BillingClient {
    /** Response codes, as Play Billing numbers them. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    static final String UNAVAILABLE = "Play Billing is not available on this device";

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The listener given at build time. */
    public PurchasesUpdatedListener getListener() {
        return listener;
    }

    public boolean isReady() {
        return false;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(unavailable());
    }

    public void endConnection() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        responseListener.onProductDetailsResponse(unavailable(), Collections.emptyList());
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), Collections.emptyList());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return unavailable();
    }

    private static BillingResult unavailable() {
        return BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                .setDebugMessage(UNAVAILABLE)
                .build();
    }
}

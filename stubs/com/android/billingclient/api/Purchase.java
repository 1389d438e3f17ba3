// Stand-in for Play Billing's Purchase (see BillingClient.java): read from the purchase's JSON as
// Play hands it over.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final JSONObject json;

    /**
     * The signature is dropped in this stub, whereas Play Billing's Purchase keeps it and returns
     * it from getSignature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) products.add(ids.optString(i));
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", json.optString("token"));
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }
}

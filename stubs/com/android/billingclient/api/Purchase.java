// Stand-in for Google Play Billing's Purchase: a paid product, read from the JSON PlayStore wrote for it.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Less than Play Billing's Purchase: no getOriginalJson, getSignature, getPurchaseTime,
 * getQuantity or isAcknowledged, and PurchaseState lacks PENDING.
 */
public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final JSONObject json;
    final String productType;

    Purchase(JSONObject json, String productType) {
        this.json = json;
        this.productType = productType;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public List<String> getProducts() {
        return getSkus();
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> products = new ArrayList<>();
        products.add(json.optString("productId"));
        return products;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    /** Null when the flow set neither obfuscated id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = json.optString("obfuscatedAccountId", null);
        String profileId = json.optString("obfuscatedProfileId", null);
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }
}

// Stand-in for the Play Store side of Google Play Billing: the products, purchases and launched flows all clients share, changed only by tests.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PlayStore {
    /** Products the store sells; empty until addProduct. */
    public static final List<ProductDetails> products = new ArrayList<>();
    /** Purchases paid and not yet consumed. */
    public static final List<Purchase> owned = new ArrayList<>();
    /** Purchases consumed, oldest first. */
    public static final List<Purchase> consumed = new ArrayList<>();
    /** Every billing flow launched, oldest first. */
    public static final List<Flow> flows = new ArrayList<>();

    private static int orderCount;

    private PlayStore() {
    }

    public static final class Flow {
        public final String productId;
        public final String productType;
        public final String obfuscatedAccountId;
        public final String obfuscatedProfileId;
        /** The launching client's PurchasesUpdatedListener. */
        public final PurchasesUpdatedListener listener;
        /** True until payLaunchedFlow or cancelLaunchedFlow ends it. */
        public boolean open = true;
        final BillingClient client;

        Flow(BillingClient client, String productId, String productType, String accountId, String profileId) {
            this.client = client;
            this.listener = client.purchasesUpdatedListener;
            this.productId = productId;
            this.productType = productType;
            this.obfuscatedAccountId = accountId;
            this.obfuscatedProfileId = profileId;
        }
    }

    /** Adds a one-time product that product queries then answer. */
    public static synchronized ProductDetails addProduct(String productId, String title, String formattedPrice,
                                                         long priceAmountMicros, String currencyCode) {
        ProductDetails details = new ProductDetails(productId, BillingClient.ProductType.INAPP, title,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currencyCode));
        products.add(details);
        return details;
    }

    /**
     * Pays the last launched flow: the purchase becomes owned and reaches the client's listener
     * with OK. If that product is already owned the listener gets ITEM_ALREADY_OWNED and null.
     */
    public static synchronized Purchase payLaunchedFlow() {
        Flow flow = openFlow();
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(flow.productId)) {
                deliver(flow, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.", null);
                return null;
            }
        }
        orderCount++;
        Purchase purchase;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format("GPA.3300-0000-0000-%05d", orderCount))
                    .put("packageName", flow.client.packageName)
                    .put("productId", flow.productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("obfuscatedAccountId", flow.obfuscatedAccountId)
                    .put("obfuscatedProfileId", flow.obfuscatedProfileId)
                    .put("acknowledged", false);
            purchase = new Purchase(json, flow.productType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The purchase stays unacknowledged and nothing here refunds it, whereas Google Play
        // refunds a purchase not acknowledged within three days.
        owned.add(purchase);
        // A mutable list, as the real client hands out: callers keep and clear it.
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        deliver(flow, BillingClient.BillingResponseCode.OK, "", purchases);
        return purchase;
    }

    /** The user backs out of the last launched flow: USER_CANCELED with a null list. */
    public static synchronized void cancelLaunchedFlow() {
        deliver(openFlow(), BillingClient.BillingResponseCode.USER_CANCELED, "User canceled the purchase.", null);
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        consumed.clear();
        flows.clear();
        orderCount = 0;
    }

    private static Flow openFlow() {
        Flow flow = flows.isEmpty() ? null : flows.get(flows.size() - 1);
        if (flow == null || !flow.open) {
            throw new IllegalStateException("No billing flow is open");
        }
        flow.open = false;
        return flow;
    }

    private static void deliver(Flow flow, int code, String message, List<Purchase> purchases) {
        BillingResult result = BillingClient.result(code, message);
        flow.client.post(() -> flow.listener.onPurchasesUpdated(result, purchases));
    }
}

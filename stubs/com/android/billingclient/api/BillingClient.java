// Stand-in for Google Play Billing: a client that connects at once and is served by PlayStore, which sells and pays nothing until a test says so.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    final String packageName;
    final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // No purchase here is ever pending, so there is nothing to enable.
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        // The connection here only ends by endConnection, so there is nothing to reconnect.
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * There is no check that enablePendingPurchases was called, whereas Play Billing's build
         * throws IllegalArgumentException when pending purchases are not enabled.
         */
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        if (state == CLOSED) {
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Client was already closed and can't be reused.")));
            return;
        }
        if (state == DISCONNECTED) {
            state = CONNECTING;
        }
        // Setup here always succeeds and onBillingServiceDisconnected is never called, unlike Play
        // Billing, which can answer BILLING_UNAVAILABLE or report a lost connection.
        post(() -> {
            if (state == CONNECTING) {
                state = CONNECTED;
            }
            if (state == CONNECTED) {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        state = CLOSED;
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public BillingResult isFeatureSupported(String feature) {
        // The feature is ignored: any feature is OK once connected, whereas Play Billing answers
        // per feature and can return FEATURE_NOT_SUPPORTED.
        return isReady() ? result(BillingResponseCode.OK, "") : disconnected();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult result = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        if (isReady()) {
            synchronized (PlayStore.class) {
                for (QueryProductDetailsParams.Product wanted : params.productList) {
                    for (ProductDetails details : PlayStore.products) {
                        if (details.getProductId().equals(wanted.productId)
                                && details.productType.equals(wanted.productType)) {
                            found.add(details);
                        }
                    }
                }
            }
        }
        QueryProductDetailsResult answer = new QueryProductDetailsResult(found);
        post(() -> listener.onProductDetailsResponse(result, answer));
    }

    /** Only opens the flow and records it in PlayStore.flows; PlayStore completes it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored here and no purchase screen is shown.
        if (!isReady()) {
            return disconnected();
        }
        String productId = null;
        String productType = null;
        if (params.productDetailsParamsList != null && !params.productDetailsParamsList.isEmpty()) {
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            productId = details.getProductId();
            productType = details.productType;
        } else if (params.skuDetails != null) {
            productId = params.skuDetails.getSku();
            productType = params.skuDetails.getType();
        }
        if (productId == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Details of the products must be provided.");
        }
        synchronized (PlayStore.class) {
            PlayStore.flows.add(new PlayStore.Flow(this, productId, productType,
                    params.obfuscatedAccountId, params.obfuscatedProfileId));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else {
            Purchase owned = null;
            synchronized (PlayStore.class) {
                for (Purchase purchase : PlayStore.owned) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        owned = purchase;
                    }
                }
                if (owned != null) {
                    PlayStore.owned.remove(owned);
                    PlayStore.consumed.add(owned);
                }
            }
            result = owned != null ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        BillingResult result = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        if (isReady()) {
            synchronized (PlayStore.class) {
                for (Purchase purchase : PlayStore.owned) {
                    if (purchase.productType.equals(params.productType)) {
                        found.add(purchase);
                    }
                }
            }
        }
        post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    void post(Runnable callback) {
        mainHandler.post(callback);
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }
}

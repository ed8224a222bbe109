/*
 * Wraps Google Play Billing calls on the shared client held by the GoogleBillingManager singleton:
 * querying product details, launching a purchase flow with the newer ProductDetails or older
 * SkuDetails API, consuming a purchase and passing a purchase on for server confirmation. Results
 * come back through the caller's GoogleBillingListener. The manager's client must be connected
 * before querying or consuming, since those methods return silently otherwise. A successful launch
 * registers the listener on the manager so that the later purchase update reaches it.
 */
package com.belvaren.googlepay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillHelper {
    private static final String TAG = "GooglePayMain";


    /**
     * Does nothing for null or empty ids or when the client is not connected.
     */
    public void onQuerySkuDetailsAsync(GoogleBillingListener googleBillingListener, String skuProductType, String... ids) {
        if (ids == null || ids.length == 0 || !GoogleBillingManager.getInstance().isReady()) {
            return;
        }
        boolean hasNew = false;
        BillingResult billingResult;
        // Checks whether the Play Store supports the ProductDetails API; the result decides below
        // whether a query is sent.
        billingResult = GoogleBillingManager.getInstance().getBillingClient().isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            hasNew = true;
            Log.e(TAG, " " + "新版本goole    平台支持~~~");
        } else {
            Log.e(TAG, " " + "旧版本goole    平台支持~~~");
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        List<String> productIds = new ArrayList<>();
        // Each id becomes one Product entry with the same skuProductType, so ids "a" and "b" yield
        // a two-entry list of one type.
        for (String id : ids) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(skuProductType)
                    .build();
            productList.add(product);
            productIds.add(id);
        }


        // Only the ProductDetails path sends a query; when the feature is unsupported the method
        // ends after logging.
        if (hasNew) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            // Runs asynchronously; on OK the listener receives the details list, otherwise only
            // the response code and debug message are logged.
            GoogleBillingManager.getInstance().getBillingClient().queryProductDetailsAsync(params, (queryBillingResult, productDetailsResult) -> {
                if (queryBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (googleBillingListener != null) {
                        googleBillingListener.onProductDetailsSus(productDetailsResult.getProductDetailsList());
                    }
                } else {
                    Log.e(TAG, "code : " + queryBillingResult.getResponseCode() + " message : " + queryBillingResult.getDebugMessage());
                }
            });
        }


    }

    /**
     * Returns without launching when productDetails is null; it is expected to come from a prior
     * product details query.
     */
    public void onOpenGooglePlay(GoogleBillingListener googleBillingListener, Activity activity, ProductDetails productDetails, String accountId, String profileId) {
        if (productDetails == null) {
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );
        // Single-product flow; accountId and profileId are passed through unchanged to the billing
        // library.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(profileId)
                .build();


        // Launch the billing flow
        BillingResult result = GoogleBillingManager.getInstance().getBillingClient().launchBillingFlow(activity, params);
        // The listener is registered only when the flow launched; purchase results then arrive
        // through the manager's PurchasesUpdatedListener.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //setBillingListener
            GoogleBillingManager.getInstance().setBillingListener(googleBillingListener);
        }

    }

    /**
     * Same flow as onOpenGooglePlay, but built from SkuDetails for a Play Store that lacks
     * ProductDetails support.
     */
    public void onOpenGooglePlayOld(GoogleBillingListener googleBillingListener, Activity activity, SkuDetails skuDetails, String accountId, String profileId) {
        if (skuDetails == null) {
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(profileId)
                .build();


        // Launch the billing flow
        BillingResult result = GoogleBillingManager.getInstance().getBillingClient().launchBillingFlow(activity, params);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //setBillingListener
            GoogleBillingManager.getInstance().setBillingListener(googleBillingListener);
        }

    }

    public void onConsumeAsync(GoogleBillingListener googleBillingListener, Purchase purchase) {
        if (!GoogleBillingManager.getInstance().isReady()) {
            return;
        }
        Log.i(TAG, "android onConsumeAsync");

        // Consuming is keyed by the purchase token; purchase must be non-null here, as it is
        // dereferenced directly.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // The callback fires later; on OK, with a listener present, it reports the original
        // purchase object, and failures are only logged.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (googleBillingListener != null) {
                    Log.i(TAG, "android BillingResponseCode.OK");

                    googleBillingListener.onConsumeSus(purchase);
                }
            } else {
                Log.e(TAG, "消费失败 code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
            }

        };

        GoogleBillingManager.getInstance().getBillingClient().consumeAsync(consumeParams, listener);
    }

    /**
     * Does no billing work itself; it only hands the purchase to the listener's onServerconfirm,
     * and does nothing for a null listener.
     */
    public void onConfirmToServer(GoogleBillingListener googleBillingListener, Purchase purchase) {
        if (googleBillingListener != null) {
            googleBillingListener.onServerconfirm(purchase);
        }
    }

}

package com.example.indofunsdk.config;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SdkGooglePlayUtil {
    /**
     * Replaced by each new instance; used to launch the billing flow and to read and write the
     * saved order file.
     */
    public static Activity payActivity;

    /**
     * Static and replaced by every constructor, so the static consume and query helpers act on the
     * client built last.
     */
    private static BillingClient billingClient;

    private SdkLoadingDialog mmLoading;

    private static final long RETRY_DELAY = 5000;
    private static final int MAX_RETRIES = 3;
    private int currentRetry = 0;

    /**
     * Static so that the static consume callbacks can reach it; setting it on any instance
     * replaces it for all of them.
     */
    private static OnPurchaseListener onPurchaseListener;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private static int retryCount = 0;
    /**
     * Filled by the most recent product-details response and copied into each purchase payload as
     * amount and currency.
     */
    private static String googleProductPrice;
    private static String googleCurrencyCode;
    /**
     * Becomes true only after setup returns OK; while it is false, initiatePurchase does nothing.
     */
    private boolean isServiceConnected = false;

    /**
     * 谷歌充值监听
     **/
    public interface OnPurchaseListener {
        /**
         * url is "transactions/" plus the game order id; sendPoint is false when consuming the
         * purchase succeeded and true when it failed.
         */
        void onPurchaseSuccess(String url, String orderid, String purchaseToken, HashMap<String, Object> param, boolean sendPoint);

        void onPurchaseCancel();

        void onPurchaseError(int code);
    }

    public void setOnPurchaseListener(OnPurchaseListener listener) {
        onPurchaseListener = listener;
    }

    /**
     * Connects immediately, but purchases can start only after BillConnectListener marks the
     * service as connected.
     */
    public SdkGooglePlayUtil(Activity activity) {
        payActivity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(createPurchasesUpdatedListener())
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();

        connectBillPay();
    }

    private void connectBillPay() {
        billingClient.startConnection(new BillConnectListener());
    }

    private PurchasesUpdatedListener createPurchasesUpdatedListener() {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // Only an OK result with a list, or a user cancel, is handled here; any other
                // response code produces no callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        try {
                            String purchaseToken = purchase.getPurchaseToken();
                            String payOrderId = purchase.getOrderId();
                            String fpOrderId = "";
                            try {
                                // Reads back the game order id set at launch; if Play returns no
                                // account identifiers, requireNonNull throws and the current order
                                // data is used instead.
                                fpOrderId = Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId();
                            } catch (NullPointerException e) {
                                fpOrderId = INDOPlatformService.orDerData.getData().getGame_order_id();
                            }

                            // For example, game order id "G123" gives "transactions/G123".
                            String tranURL = "transactions/" + fpOrderId;
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("status", "5");
                            param.put("amount", googleProductPrice);
                            param.put("currency", googleCurrencyCode);
                            param.put("order_id", payOrderId);
                            param.put("purchase_token", purchaseToken);

                            // Written before consuming, so that reHandlePurchase can later find
                            // this payload by Play order id if the report never completes.
                            SdkTools.saveOrderDataToFile(payOrderId, tranURL, param, payActivity);

                            handlePurchase(tranURL, payOrderId, purchaseToken, param);

                        } catch (SecurityException securityException) {
                            Log.d("securityException", "onPurchasesUpdated: ==" + securityException.getMessage());
                        }

                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // 处理用户取消购买的情况
                    if (onPurchaseListener != null) {
                        onPurchaseListener.onPurchaseCancel();
                    }
                }
            }
        };
    }

    /**
     * Does nothing, with no callback, when there is no client or the service is not connected yet.
     */
    public void initiatePurchase(Activity activity, String skuId) {
        if (billingClient != null && isServiceConnected) {
            querySkuDetailsAsync(skuId);
        }
    }

    /**
     * Queries a single INAPP product; the flow is launched from the response callback, not from
     * this method.
     */
    void querySkuDetailsAsync(String skuId) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams queryDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                        // Price is in micros, so for example 2000000 micros becomes "2.0"; this is
                        // stored before the id check, so the last listed product sets it.
                        googleProductPrice = Double.toString(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1e-6);
                        googleCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        // Only the product that was asked for launches a flow, and since just one
                        // id is queried, at most one flow starts.
                        if (skuId.equals(productDetails.getProductId())) {
                            BillingFlowParams.ProductDetailsParams queryBuyPramas = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
                            List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                            params.add(queryBuyPramas);

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setObfuscatedAccountId(INDOPlatformService.orDerData.getData().getGame_order_id())
                                    .setProductDetailsParamsList(params).build();

                            billingClient.launchBillingFlow(payActivity, billingFlowParams);
                        }
                    }
                } else {
                    // 处理查询商品详情失败的情况
                    if (onPurchaseListener != null) {
                        onPurchaseListener.onPurchaseError(billingResult.getResponseCode());
                    }
                }
            }
        });
    }

    /**
     * Consumes the purchase so the product can be bought again; both outcomes report success, and
     * sendPoint tells the listener whether the consume failed.
     */
    private static void handlePurchase(String tranURL, String orderId, String purchaseToken, HashMap<String, Object> param) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 说明消耗所有权限成功
                    if (onPurchaseListener != null) {
                        onPurchaseListener.onPurchaseSuccess(tranURL, orderId, s, param, false);
                    }
                } else {
                    // 说明消耗所有权失败
                    if (onPurchaseListener != null) {
                        onPurchaseListener.onPurchaseSuccess(tranURL, orderId, s, param, true);
                    }
                }
            }
        };

        // With no client, nothing is consumed and the listener is never called.
        if (billingClient != null) {
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Lists INAPP purchases that Play still counts as owned, meaning not yet consumed, and passes
     * each one to reHandlePurchase.
     */
    private static void queryPurchasesAsync() {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                                for (Purchase purchase : list) {
                                    reHandlePurchase(purchase);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * After a successful consume, searches the saved orders. Each entry maps a Play order id to a
     * map holding "paloadData" and "tranURL". A match is sent to the server again.
     */
    private static void reHandlePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    purchase.getPurchaseToken();
                    String postBackOrderId = purchase.getOrderId();
                    ArrayList<HashMap<String, Object>> readData = SdkTools.arrayDataFile(payActivity);
                    for (int i = 0; i < readData.size(); i++) {
                        HashMap<String, Object> orderItem = readData.get(i);
                        for (String key : orderItem.keySet()) {
                            //对比Order_id
                            if (Objects.equals(key, postBackOrderId)) {
                                HashMap<String, Object> purchaseInfo = (HashMap<String, Object>) orderItem.get(postBackOrderId);
                                HashMap<String, Object> param = (HashMap<String, Object>) purchaseInfo.get("paloadData");
                                String tranURL = (String) purchaseInfo.get("tranURL");
                                if (param == null) {
                                    // This returns from the whole callback, so a matching entry
                                    // without a payload ends the search for this purchase.
                                    return;
                                }
                                // The index is captured so that the success callback removes this
                                // entry from readData before the list is rewritten to the file.
                                int finalI = i;
                                INDORequest.iosNotificationWithURL(tranURL, param, new INDORequest.ResultCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        //已经补单成功，去掉缓存对应的数据
                                        readData.remove(finalI);
                                        SdkTools.saveArrayDataToFile(readData, payActivity);
                                    }

                                    @Override
                                    public void onFailure(Exception error) {
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };
        if (billingClient != null) {
            billingClient.consumeAsync(consumeParams, listener);
        }
    }


    /**
     * Public entry for recovering purchases when the screen resumes; it uses the client built
     * last.
     */
    public static void payOnResume() {
        queryPurchasesAsync();
    }

    /**
     * An inner class so that it can update its own instance's connection flag and reconnect
     * through it.
     */
    class BillConnectListener implements BillingClientStateListener {

        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("服务", "onBillingSetupFinished: google服务已经启动");
                isServiceConnected = true;
                // Recovers purchases left over from earlier sessions as soon as the connection is
                // up.
                queryPurchasesAsync();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // retryCount is static and is not reset in this class, so there are at most 20
            // reconnects in total across all instances.
            if (retryCount < 20) {
                retryCount++;
                isServiceConnected = false;
                connectBillPay();
            }
        }
    }
}

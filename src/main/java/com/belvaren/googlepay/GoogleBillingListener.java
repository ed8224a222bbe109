/*
 * Callback interface for billing results. Every method has an empty default body, so an
 * implementer overrides only the events it handles, and unhandled events are ignored.
 */
package com.belvaren.googlepay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface GoogleBillingListener {
    //支付更新完成
    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

    //请求成功
    default void onProductDetailsSus(List<ProductDetails> productDetailsList) {
    }
    /**
     * Counterpart of onProductDetailsSus for the older SkuDetails API.
     */
    default void onProductDetailsSusOld(List<SkuDetails> skuDetailsList) {
    }
    //商品发货回调
    default void onConsumeSus(Purchase purchase) {
    }
    //历史商品消耗回调
    default void onQueryHistory(List<PurchaseHistoryRecord> purchases) {
    }
    //服务器确认
    default void onServerconfirm(Purchase purchase) {
    }


}

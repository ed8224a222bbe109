/*
 * Bridges Google Play in-app billing to a Unity scene, sending every result as a JSON string to
 * the "Msdk" object through UnityPlayer.UnitySendMessage. Two entry points share one listener:
 * OnQueryProductInfo fetches prices for several products and caches them in
 * MainActivity.activityContext.mapQuery, while onClickGooglePlay fetches one product and opens its
 * purchase flow. The IsQuery flag tells the shared details callback which of the two is running.
 * New purchases are stored in MainActivity.activityContext.purchaseList, handed to the helper for
 * server confirmation, and consumed only when onGooglePlayFinish is called. QueryProductPurseState
 * re-reports paid purchases that are still owned, pricing them from the cached query map.
 */
package com.belvaren.pnc;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.belvaren.googlepay.GoogleBillHelper;
import com.belvaren.googlepay.GoogleBillingListener;
import com.belvaren.googlepay.GoogleBillingManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePayMain {
    private  static final String TAG = "GooglePayMain";
    private GoogleBillHelper billProxy = new GoogleBillHelper();
    private GoogleBillingListenerImpl billingListenerImpl = new GoogleBillingListenerImpl();
    private String playerId;
    private String orderId;
    /**
     * Currency code and micro-unit price of the product fetched by the most recent purchase-mode
     * query; onServerconfirm reports these, so they describe the last onClickGooglePlay call
     * rather than being read from the purchase itself.
     */
    private String PayCurrency;
    private String PayAmount;
    /**
     * Set true by OnQueryProductInfo and false by onClickGooglePlay; the details callbacks read it
     * when they run, so the branch follows whichever entry point was called last.
     */
    private boolean IsQuery=false;
    /**
     * Starts a purchase by storing the player and order ids for the launch step and querying the
     * single product; the purchase flow itself opens later in the details callback.
     */
    public void onClickGooglePlay(String productid,String playerId,String orderId) {
        Log.e(TAG, "onClickGooglePlay " );
        IsQuery=false;
        this.playerId=  playerId;
        this.orderId= orderId;
        billProxy.onQuerySkuDetailsAsync(billingListenerImpl, "inapp", productid);
    }
    /**
     * Receives the async results from GoogleBillHelper; onProductDetailsSus and
     * onProductDetailsSusOld do the same work on the newer ProductDetails and the older SkuDetails
     * types.
     */
    private class GoogleBillingListenerImpl implements GoogleBillingListener {

        @Override
        public void onProductDetailsSus(List<ProductDetails> list) {
            GoogleBillingListener.super.onProductDetailsSus(list);
            if(list!=null && list.size() > 0) {
                if (IsQuery){
                // Cleared first so the cache holds only products from this query; a product left
                // out of the list loses its cached price.
                MainActivity.activityContext.mapQuery.clear();
                Map<String, Map<String, String>> dataListMap = new HashMap<>();
                for (int i = 0; i <list.size() ; i++) {
                    Map <String, String> productInfo = new HashMap<>();
                    productInfo.put("productid",list.get(i).getProductId());
                    productInfo.put("PayCurrency",list.get(i).getOneTimePurchaseOfferDetails().getPriceCurrencyCode());//货币类型
                    // Price in millionths of the currency unit, so a price of 4.99 is stored as
                    // "4990000".
                    productInfo.put("PayAmount",String.valueOf(list.get(i).getOneTimePurchaseOfferDetails().getPriceAmountMicros()));//金额
                    productInfo.put("FormattedPrice",String.valueOf(list.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice()));//格式化过的价格
                    productInfo.put("AllString",String.valueOf(list.get(i).toString()));
                    // Outer JSON keys are list positions, so two products give
                    // {"0":{...},"1":{...}}, while mapQuery is keyed by product id for later
                    // lookup.
                    dataListMap.put(String.valueOf(i),productInfo);

                    MainActivity.activityContext.mapQuery.put(list.get(i).getProductId(),productInfo);
                }
                JSONObject jsonObject = new JSONObject(dataListMap);

                    Log.e(TAG, "GoogleProductSuccessResult: "+jsonObject );
                    UnityPlayer.UnitySendMessage("Msdk", "GoogleProductSuccessResult",jsonObject.toString());
            }else {
                    // Purchase mode uses only the first returned product, because
                    // onClickGooglePlay asks for a single id.
                    ProductDetails recomProduct = list.get(0);
                    PayCurrency =recomProduct.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    PayAmount = String.valueOf(recomProduct.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                    Log.e(TAG, "onProductDetailsSusPayCurrency: "+PayCurrency );
                    Log.e(TAG, "onProductDetailsSusPayAmount: "+PayAmount );
                    billProxy.onOpenGooglePlay(GoogleBillingListenerImpl.this, MainActivity.activityContext, list.get(0),playerId,orderId);
                }


            }else{
                Log.e(TAG, "没有查询到相关产品~~~~" );
            }
        }

    @Override
    public void onProductDetailsSusOld(List<SkuDetails> list) {
        GoogleBillingListener.super.onProductDetailsSusOld(list);
        if(list!=null && list.size() > 0) {
            // Same branching as onProductDetailsSus, reading the SkuDetails getters instead.
            if (IsQuery){
                MainActivity.activityContext.mapQuery.clear();
                Map<String, Map<String, String>> dataListMap = new HashMap<>();
                for (int i = 0; i <list.size() ; i++) {
                    Map <String, String> productInfo = new HashMap<>();
                    productInfo.put("productid",list.get(i).getSku());
                    productInfo.put("PayCurrency",list.get(i).getPriceCurrencyCode());//货币类型
                    productInfo.put("PayAmount",String.valueOf(list.get(i).getPriceAmountMicros()));//金额
                    productInfo.put("FormattedPrice",String.valueOf(list.get(i).getPrice()));//格式化过的价格
                    productInfo.put("AllString",String.valueOf(list.get(i).toString()));
                    dataListMap.put(String.valueOf(i),productInfo);
                    MainActivity.activityContext.mapQuery.put(list.get(i).getSku(),productInfo);
                }
                JSONObject jsonObject = new JSONObject(dataListMap);

                Log.e(TAG, "GoogleProductSuccessResult: "+jsonObject );
                UnityPlayer.UnitySendMessage("Msdk", "GoogleProductSuccessResult",jsonObject.toString());
            }else {
                SkuDetails recomProduct = list.get(0);
                PayCurrency =recomProduct.getPriceCurrencyCode();
                PayAmount = String.valueOf(recomProduct.getPriceAmountMicros());
                Log.e(TAG, "onProductDetailsSusPayCurrency: "+PayCurrency );
                Log.e(TAG, "onProductDetailsSusPayAmount: "+PayAmount );
                billProxy.onOpenGooglePlayOld(GoogleBillingListenerImpl.this, MainActivity.activityContext, list.get(0),playerId,orderId);
            }


        }else{
            Log.e(TAG, "没有查询到相关产品~~~~" );
        }
    }
    /**
     * Handles new purchases: the list replaces MainActivity's purchaseList so that
     * onGooglePlayFinish consumes exactly these, and each purchase is passed to
     * billProxy.onConfirmToServer with this listener.
     */
    @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            GoogleBillingListener.super.onPurchasesUpdated(billingResult, list);
            // A null or empty list returns early and leaves the previous purchaseList in place.
            if (list == null || list.size() == 0) {
                return;
            }
            Log.i(TAG, "purchases: " + list.size());
            MainActivity.activityContext. purchaseList = list;
            for (Purchase purchase : list) {
                // 验证支付
                Log.i(TAG, "purchases getObfuscatedAccountId: " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                Log.i(TAG, "purchases getObfuscatedProfileId: " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                Log.i(TAG, "验证购买");
                billProxy.onConfirmToServer(this, purchase);
            }
        }

        @Override
        public void onConsumeSus(Purchase purchase) {
            GoogleBillingListener.super.onConsumeSus(purchase);
            // Only logs; nothing is sent to Unity when consumption succeeds.
            Log.e(TAG, "消费结束，处理自己的业务逻辑~~~" );

        }

        @Override
        public void onServerconfirm(Purchase purchase) {
            Log.e(TAG, "服务器验证，处理自己的业务逻辑~~~" );
            GoogleBillingListener.super.onServerconfirm(purchase);
            Map <String, String> purchaseInfo = new HashMap<>();
            purchaseInfo.put("PackageName",purchase.getPackageName());
            purchaseInfo.put("OrderId", purchase.getOrderId());
            // Only the first product id of the purchase is reported.
            purchaseInfo.put("Sku", purchase.getProducts().get(0));//商品id
            purchaseInfo.put("Num", PayAmount);//金额
            purchaseInfo.put("Token", purchase.getPurchaseToken());
            purchaseInfo.put("Code",PayCurrency);//货币类型 国际标准
            purchaseInfo.put("playerId", purchase.getAccountIdentifiers().getObfuscatedAccountId());//游戏内角色id
            purchaseInfo.put("serverOrderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());//服务器订单id
            JSONObject jsonObject = new JSONObject(purchaseInfo);
            UnityPlayer.UnitySendMessage("Msdk", "GooglePaySuccessResult",jsonObject.toString());
        }


        /**
         * Builds the same payload as onServerconfirm but sends it as GooglePaySupplyStart, with
         * prices looked up in mapQuery by product id. OnQueryProductInfo must have cached that
         * product first; otherwise mapQuery.get returns null and the lookup throws a
         * NullPointerException.
         */
        public void onServerconfirmBySupply(Purchase purchase) {
            Log.e(TAG, "补单服务器验证，处理自己的业务逻辑~~~" );
            Map <String, String> purchaseInfo = new HashMap<>();
            purchaseInfo.put("PackageName",purchase.getPackageName());
            purchaseInfo.put("OrderId", purchase.getOrderId());
            purchaseInfo.put("Sku", purchase.getProducts().get(0));//商品id
            purchaseInfo.put("Num", GetPayAmountByProductid(purchase.getProducts().get(0)));//金额
            purchaseInfo.put("Token", purchase.getPurchaseToken());
            purchaseInfo.put("Code",GetPayPayCurrencyByProductid(purchase.getProducts().get(0)));//货币类型 国际标准
            purchaseInfo.put("playerId", purchase.getAccountIdentifiers().getObfuscatedAccountId());//游戏内角色id
            purchaseInfo.put("serverOrderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());//服务器订单id
            JSONObject jsonObject = new JSONObject(purchaseInfo);
            UnityPlayer.UnitySendMessage("Msdk", "GooglePaySupplyStart",jsonObject.toString());
        }
        public String GetPayAmountByProductid(String productid){
            Log.i(TAG, "mapQuery的productid： " + productid);

            // Logs every cached product and its amount before the lookup; the loop has no effect
            // on the returned value.
            for (Map.Entry<String, Map<String, String>> entry : MainActivity.activityContext. mapQuery.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().get("PayAmount");
                System.out.println("键：" + key + "，值：" + value);
            }
            Log.i(TAG, "PayAmount1: " + MainActivity.activityContext. mapQuery.get(productid).get("PayAmount"));

        return MainActivity.activityContext. mapQuery.get(productid).get("PayAmount");
        }
        public String GetPayPayCurrencyByProductid(String productid){
            Log.i(TAG, "PayCurrency1: " + MainActivity.activityContext. mapQuery.get(productid).get("PayCurrency"));
            return  MainActivity.activityContext. mapQuery.get(productid).get("PayCurrency");
        }
    }

    /**
     * Consumes each purchase saved in purchaseList with one async call per purchase. Until this
     * runs, those purchases stay unconsumed.
     */
    public void onGooglePlayFinish(){
        Log.i(TAG, "android onGooglePlayFinish");

        Log.i(TAG, "purchases: " + MainActivity.activityContext. purchaseList.size());

        for (Purchase purchase : MainActivity.activityContext. purchaseList) {
            Log.i(TAG, "android 循环消耗商品");
            billProxy.onConsumeAsync(billingListenerImpl,purchase);
        }
    }
    /**
     * Price-query mode: results go to Unity as GoogleProductSuccessResult and into mapQuery, and
     * no purchase flow opens.
     */
    public void OnQueryProductInfo(String [] ProductIdList){
        IsQuery=true;
        billProxy.onQuerySkuDetailsAsync(billingListenerImpl, "inapp", ProductIdList);
    }
    /**
     * Asks the shared BillingClient for the account's owned in-app purchases. It rebuilds
     * purchaseList from those in the purchased state, so a later onGooglePlayFinish consumes them.
     */
    public void QueryProductPurseState(){

Log.i(TAG, "QueryProductPurseState");

        GoogleBillingManager.getInstance().getBillingClient().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("inapp").build()
                , new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                            Log.i(TAG, "billingResult.getResponseCode() ==== "+billingResult.getResponseCode()  );
                            Log.i(TAG, "purchasesList ==== "+purchasesList.size()  );
                        // Cleared before the response check, so a failed query leaves purchaseList
                        // empty.
                        MainActivity.activityContext. purchaseList.clear();
                            // Response code 0 is BillingResponseCode.OK.
                            if (billingResult.getResponseCode() == 0 && purchasesList != null) {
                            for (Purchase goodsBean : purchasesList) {

                                Log.i(TAG, "商品状态: " + goodsBean.getPurchaseState());
                                Log.i(TAG, "商品 getObfuscatedAccountId: " + goodsBean.getAccountIdentifiers().getObfuscatedAccountId());
                                Log.i(TAG, "商品 getObfuscatedProfileId: " + goodsBean.getAccountIdentifiers().getObfuscatedProfileId());
                                // State 1 is Purchase.PurchaseState.PURCHASED; pending (2) and
                                // unspecified (0) purchases are skipped and not reported.
                                int orderState = goodsBean.getPurchaseState();
                                //可根据自己的业务情况验证是否发货
                                if (1 == orderState) {
                                    //订单已支付，请先检查是否发货后再调用
                                    Log.i(TAG, "当前商品有挂起的订单: " + goodsBean.getOrderId());
                                    if (billingListenerImpl != null) {

                                        // Added before reporting so that onGooglePlayFinish also
                                        // consumes this purchase after the supply message.
                                        MainActivity.activityContext. purchaseList.add(goodsBean);
                                        billingListenerImpl.onServerconfirmBySupply(goodsBean);
                                    }
                                }
                            }
                        }
                    }
                });

    }
}

/*
 * Holds the single BillingClient and the current GoogleBillingListener for the app. createClient
 * builds the client and starts the connection. When setup succeeds, it records on
 * MainActivity.activityContext whether ProductDetails is supported. Purchase updates from the
 * library go to whichever listener was set last, which GoogleBillHelper sets after a successful
 * launch.
 */
package com.belvaren.googlepay;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.belvaren.pnc.MainActivity;

import java.util.List;

public class GoogleBillingManager {
    private static final String TAG = "GooglePayMain";
    /**
     * Lazily created by getInstance; the private constructor keeps this the only instance.
     */
    private static GoogleBillingManager instance;
    private BillingClient billingClient;
    /**
     * Replaced on each setBillingListener call; while it is null, purchase updates are dropped.
     */
    private GoogleBillingListener billingListener;

    private GoogleBillingManager() {}

    public static GoogleBillingManager getInstance() {
        if (instance == null) {
            synchronized (GoogleBillingManager.class) {
                if (instance == null) {
                    instance = new GoogleBillingManager();
                }
            }
        }
        return instance;
    }



    public void createClient(Context context){
        if(context==null)return;
        Log.e(TAG,"创建支付客户端~~~~");
        // Uses the application context rather than the passed-in one and enables pending purchases
        // for one-time products; calling again replaces any previous client.
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        if (billingListener != null) {
                            billingListener.onPurchasesUpdated(billingResult, purchases);
                        }
                    }
                })
                .build();
        startConn();
    }
    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void setBillingListener(GoogleBillingListener billingListener) {
        this.billingListener = billingListener;
    }

    /**
     * False before createClient and whenever the client reports it is not connected.
     */
    public boolean isReady(){
        return billingClient != null && billingClient.isReady();
    }
    private void startConn(){
        if(isReady())return;
        Log.e(TAG,"启动谷歌支付链接~~~~");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Non-OK setup results are ignored here, leaving the version flag unchanged and
                // the client not ready.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG,"连接成功，可以开始操作了~~~");
                    // The BillingClient is ready. You can query purchases here.
                    BillingResult featureResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                    if (featureResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, " " + "新版本goole    平台支持~~~");
                        // Requires MainActivity.activityContext to be set before setup completes,
                        // since it is dereferenced here.
                        MainActivity.activityContext.IsNewGooglePayVersion = true;
                    } else {
                        Log.e(TAG, " " + "旧版本goole    平台支持~~~");
                        MainActivity.activityContext.IsNewGooglePayVersion = false;
                    }

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; reconnecting needs another createClient call.
                Log.e(TAG,"连接失败");
            }
        });
    }

    /**
     * Ends the connection if a client exists; the client and listener references are kept.
     */
    public void endConn(){
        if(billingClient!=null){
            billingClient.endConnection();
        }
    }

}

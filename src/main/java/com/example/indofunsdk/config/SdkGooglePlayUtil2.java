/*
 * Runs Google Play Billing for one-time in-app products through a singleton. The singleton builds
 * the billing client, connects with exponential backoff, and starts purchase flows after fetching
 * product details. Each finished purchase is saved to a local file, consumed, and then reported to
 * the game server. Purchases reach handlePurchase from two places: the builder's update listener,
 * and queryPurchasesAsync at connect or resume. Prices cached by querySkuDetailsAsync are read
 * back when a purchase is handled. Listener callbacks are posted to the main thread, delayed
 * retries run on one scheduler thread, and init must run before getInstance.
 */
package com.example.indofunsdk.config;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SdkGooglePlayUtil2
 * 单例 + 内嵌 listener + 封装重试 / 重连 / 事件处理（一次性消耗商品）。
 */
public class SdkGooglePlayUtil2 {

    private static final String TAG = "SdkGPUtil";

    // Retry configuration
    private static final int MAX_CONNECT_RETRIES = 6;
    /**
     * A purchase query is retried only while the result is OK but empty, and a consume only while
     * it fails. Each gets at most five retries after its first call, so at most six calls in all.
     */
    private static final int MAX_QUERY_RETRIES = 5;
    private static final int MAX_CONSUME_RETRIES = 5;
    private static final long BASE_DELAY_MS = 1500L; // base for exponential backoff

    // Static singleton (we expose a getInstance, but also a simple init)
    private static volatile SdkGooglePlayUtil2 instance;

    // Google billing client and context
    private BillingClient billingClient;
    /**
     * The application context is the one handed to the BillingClient builder, so the client does
     * not hold onto any single activity.
     */
    private final Context appContext; // applicationContext
    private WeakReference<Activity> activityRef;
    /**
     * Every listener callback is posted through this handler, so host code always receives results
     * on the UI thread, whatever thread the billing library or network callback ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is a single thread, so every delayed reconnect, consume retry and purchase-query retry
     * runs on it, one after another.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * The cache is filled by querySkuDetailsAsync, keyed by product ID, and read in handlePurchase
     * to fill amount and currency. A product whose details were never queried in this process has
     * no entry.
     */
    private final ConcurrentHashMap<String, PriceInfo> productPriceMap = new ConcurrentHashMap<>();

    // Keeps attempted consume counts per purchase token
    private final ConcurrentHashMap<String, Integer> consumeRetryMap = new ConcurrentHashMap<>();

    // Counts reconnect attempts
    private final AtomicInteger connectRetryCounter = new AtomicInteger(0);

    // Listener to be invoked on UI thread
    private OnPurchaseListener onPurchaseListener;

    // public callback interface
    public interface OnPurchaseListener {
        // server notification result path
        void onPurchaseSuccess(String tranURL, String orderId, String purchaseToken, HashMap<String, Object> payloadData, boolean retry);

        // purchases error / cancellation, code semantics are flexible
        void onPurchaseError(int responseCode);

        void onPurchaseCancel();

    }

    // -----------------------
    // 1) 单例 / 初始化 (Singleton / init)
    // -----------------------

    /**
     * Initialize singleton with activity (can be called more than once to update activity ref)
     */
    public static synchronized void init(Activity activity) {
        // Only the first call builds the instance and starts the connection. Later calls just
        // replace the activity reference, so the billing client is created once per process;
        // synchronized stops two threads from both building one.
        if (instance == null) {
            instance = new SdkGooglePlayUtil2(activity);
        } else {
            // update activity reference in case activity re-created
            instance.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Reads the volatile field without locking. It throws until init has run at least once.
     */
    public static SdkGooglePlayUtil2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SdkGooglePlayUtil2 not initialized. Call SdkGooglePlayUtil2.init(activity) first.");
        }
        return instance;
    }

    /**
     * Static entry for the host's onResume. It does nothing before init instead of throwing as
     * getInstance would.
     */
    public static void payOnResume(){
        if (instance != null){
            instance.onResume();
        }
    }

    // Allow caller to set or replace listener
    public void setOnPurchaseListener(OnPurchaseListener listener) {
        // The listener may be null or replaced at any time. Each callback site checks it for null
        // on the calling thread before posting to the main handler.
        this.onPurchaseListener = listener;
    }

    // private constructor
    private SdkGooglePlayUtil2(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        // Must be set before initBillingClient on the next line, because the builder reads
        // appContext.
        this.appContext = activity.getApplicationContext();
        initBillingClient();
    }

    // -----------------------
    // 2) 初始化 / 重连（指数退避） (init + reconnect)
    // -----------------------

    private void initBillingClient() {
        // Pending purchases of one-time products are enabled, so pending transactions are
        // delivered too. handlePurchase skips them until a later update or query reports them as
        // PURCHASED.
        billingClient = BillingClient.newBuilder(appContext)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this::onPurchasesUpdated)
                .build();

        startConnectionWithBackoff();
    }

    /**
     * Entered from the constructor, from scheduleReconnect and from onResume when the client is
     * not ready. Each success or failure is reported back through the listener below.
     */
    private void startConnectionWithBackoff() {
        // asynchronous connect with retry on failure
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On success the retry counter goes back to zero, so a later disconnect gets the
                // full retry budget. Owned purchases are then processed again and notifications
                // still in the file are resent.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing service connected");
                    // reset connect counter
                    connectRetryCounter.set(0);
                    // once connected, re-query purchases (ensure pending purchases are handled)
                    queryPurchasesAsyncWithRetry(0);
                    // also try to re-send any pending server notifications
                    retryPendingServerNotifications();
                } else {
                    // schedule reconnect
                    scheduleReconnect();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
                scheduleReconnect();
            }
        });
    }

    private void scheduleReconnect() {
        // The counter grows with each failed setup or disconnect and is reset only by a successful
        // setup. Once it passes six, no more retries are scheduled. Only onResume then starts a
        // fresh attempt, and if that attempt fails this method returns at once again.
        int attempt = connectRetryCounter.incrementAndGet();
        if (attempt > MAX_CONNECT_RETRIES) {
            Log.w(TAG, "Exceeded max connect retries");
            return;
        }
        // Delay is 1500 * 2^(attempt-1) ms: attempt 1 waits 1500 ms, attempt 3 waits 6000 ms,
        // attempt 6 waits 48000 ms.
        long delay = (long) (BASE_DELAY_MS * Math.pow(2, attempt - 1));
        scheduler.schedule(this::startConnectionWithBackoff, delay, TimeUnit.MILLISECONDS);
    }

    // -----------------------
    // 3) onPurchasesUpdated 统一回调（总入口）
    // -----------------------

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // Each purchase in the batch is handled on its own, so an exception thrown for one is
        // logged and does not stop the rest.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase p : purchases) {
                try {
                    handlePurchase(p);
                } catch (Exception e) {
                    Log.e(TAG, "handlePurchase exception", e);
                }
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (onPurchaseListener != null) {
                mainHandler.post(() -> onPurchaseListener.onPurchaseCancel());
            }
        } else {
            Log.w(TAG, "onPurchasesUpdated failed: " + billingResult.getDebugMessage());
            if (onPurchaseListener != null) {
                // Any other response code is passed to the listener unchanged.
                mainHandler.post(() -> onPurchaseListener.onPurchaseError(code));
            }
        }
    }

    // -----------------------
    // 4) 处理单个 Purchase（保存 -> consume -> server notify）
    // -----------------------

    /**
     * Handle a purchase:
     * - if state != PURCHASED ignore
     * - save payload locally
     * - consume (with retries + backoff)
     * - after consume success -> call server notify
     */
    private void handlePurchase(Purchase purchase) {
        // 只有 PURCHASED 才继续
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // Pending or unspecified purchases leave here with nothing saved or consumed. They are
            // picked up again when a later update or query reports them as purchased.
            return;
        }

        final String purchaseToken = purchase.getPurchaseToken();
        final String orderId = purchase.getOrderId();
        final List<String> productIds = safeGetProductIds(purchase);

        // 获取 platformOrderId
        String platformOrderId = null;
        try {
            // 尝试从 AccountIdentifiers 获取 (setObfuscatedAccountId 设置的值)
            platformOrderId = Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId();
        } catch (Exception e) {
            // 回退到原始来源
            platformOrderId = INDOPlatformService.orDerData.getData().getGame_order_id();
            Log.w(TAG, "Failed to get platformOrderId from Purchase, using fallback.");
        }

        // A null ID can come from either branch. The purchase is then neither saved nor consumed,
        // so it stays owned and comes back on the next query.
        if (platformOrderId == null) {
            Log.e(TAG, "Platform Order ID (Game_order_id) is null. Cannot notify server.");
            return;
        }

        // ------------------- 构造待消耗/上保存的 payload -------------------
        final HashMap<String, Object> payload = new HashMap<>();
        // 使用正确的 platformOrderId 来命名 tranURL
        final String tranURL = "transactions/" + platformOrderId;
        // The order ID is kept in the payload so that notifyServerAndCleanup can rebuild the same
        // transactions/ URL after the consume finishes.
        payload.put("platformOrderId", platformOrderId); // 额外保存以备重试
        payload.put("status", "5");
        payload.put("order_id", orderId);
        payload.put("purchase_token", purchaseToken);

        // 1. 从缓存中获取价格信息
        String amount = "";
        // Amount and currency stay empty strings when the purchase has no product IDs or no cached
        // price.
        String currency = "";

        if (!productIds.isEmpty()) {
            String productId = productIds.get(0); // 假设一笔交易只有一个商品，取第一个ID
            PriceInfo info = productPriceMap.get(productId);
            if (info != null) {
                // 格式化价格并添加到 payload
                amount = String.format(Locale.ROOT, "%.6f", info.price);
                currency = info.currency;
                Log.d(TAG, "Added price " + info.price + " " + info.currency + " to payload.");
            } else {
                Log.w(TAG, "Price info not found in map for product: " + productId + ". Using default value.");
            }
        }

        // 添加到 payload
        payload.put("amount", amount);
        // Next the payload is written to the file under its purchase token, before consuming. If
        // the server notification fails, or the process dies after the consume, the entry is still
        // there for retryPendingServerNotifications to resend.
        payload.put("currency", currency);
        // ----------------------------------------------------------------------------------

        // 将待通知的 payload 保存到本地 (用于服务器通知失败时的补偿机制)
        SdkTools.saveOrderDataToFile(purchaseToken, tranURL, payload, getActivitySafe());

        // 消耗商品
        consumeWithRetry(purchaseToken, 0, payload);
    }

    /**
     * Calls getProducts first and falls back to getSkus when that method or class is missing at
     * runtime. Any other throwable gives an empty list, which only leaves amount and currency
     * empty.
     */
    private List<String> safeGetProductIds(Purchase purchase) {
        try {
            try {
                return purchase.getProducts();
            } catch (NoSuchMethodError | NoClassDefFoundError e) {
                return purchase.getSkus() != null ? purchase.getSkus() : Collections.emptyList();
            }
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    // -----------------------
    // 6) consume（指数退避重试）
    // -----------------------

    private void consumeWithRetry(final String purchaseToken, final int attempt, final HashMap<String, Object> payload) {
        // Called first with attempt 0. A failed consume schedules itself again with attempt+1, and
        // the same token and payload are carried through every retry.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.consumeAsync(consumeParams, (brResult, token) -> {
            int code = brResult.getResponseCode();
            // The server is notified only after a successful consume, so the saved file entry is
            // what covers a failed notification.
            if (code == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "consume success token=" + token);
                // consume 成功，调用服务器通知
                notifyServerAndCleanup(purchaseToken, payload);
            } else {
                Log.w(TAG, "consume failed (" + code + "): " + brResult.getDebugMessage());
                int nextAttempt = attempt + 1;
                // Backoff trace: nextAttempt 1 waits 1500 ms and nextAttempt 5 waits 24000 ms. At
                // nextAttempt 6 retrying stops, so six consume calls are made in all.
                if (nextAttempt <= MAX_CONSUME_RETRIES) {
                    long delay = (long) (BASE_DELAY_MS * Math.pow(2, nextAttempt - 1));
                    scheduler.schedule(() -> consumeWithRetry(purchaseToken, nextAttempt, payload), delay, TimeUnit.MILLISECONDS);
                } else {
                    // 达到最大重试次数，记录失败，等待后续的手动查询或重试机制处理
                    consumeRetryMap.put(purchaseToken, nextAttempt);
                    // After giving up, the purchase is still unconsumed. The next
                    // queryPurchasesAsync at connect or resume returns it, and handlePurchase
                    // starts again from attempt 0.
                    if (onPurchaseListener != null) {
                        mainHandler.post(() -> onPurchaseListener.onPurchaseError(code));
                    }
                }
            }
        });
    }

    // -----------------------
    // 7) 服务器通知（通过 INDORequest）
    // -----------------------

    private void notifyServerAndCleanup(final String purchaseToken, final HashMap<String, Object> payload) {
        // 服务器通知需要 platformOrderId，它已经存储在 payload 中
        String platformOrderId = (String) payload.get("platformOrderId");

        // The payload comes from handlePurchase, which returns early when platformOrderId is null,
        // so this check is only a guard.
        if (platformOrderId == null) {
            Log.e(TAG, "Cannot notify server: platformOrderId is missing in payload.");
            return;
        }

        // Rebuilt the same way as in handlePurchase, so it matches the tranURL saved in the file.
        String tranURL = "transactions/" + platformOrderId;

        INDORequest.iosNotificationWithURL(tranURL, payload, new INDORequest.ResultCallBack() {
            // On success the saved file entry for this token is deleted before the listener is
            // told, with retry set to false.
            @Override
            public void onSuccess(String response) {
                // remove local stored order if exists
                removeSavedOrder(purchaseToken);
                // 成功回调使用 UI 线程
                if (onPurchaseListener != null) {
                    mainHandler.post(() -> onPurchaseListener.onPurchaseSuccess(tranURL, Objects.toString(payload.get("order_id")), purchaseToken, payload, false));
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the file entry is kept for retryPendingServerNotifications, and the
                // listener receives -1 instead of a billing response code.
                Log.w(TAG, "server notify failed, will retry later: " + e.getMessage());
                // 服务器通知失败，返回错误码 -1
                if (onPurchaseListener != null) {
                    mainHandler.post(() -> onPurchaseListener.onPurchaseError(-1));
                }
            }
        });
    }

    // -----------------------
    // 8) 其它工具：querySkuDetailsAsync（拉取详情并启动购买流）
    // -----------------------

    public void querySkuDetailsAsync(final String skuId, final Activity activity) {
        // Asks for details of one INAPP product. When the query succeeds it caches the price and
        // launches the purchase flow; the purchase outcome arrives later in onPurchasesUpdated,
        // not here.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // 检查是否成功并遍历详情
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    for (ProductDetails details : productDetailsList) {
                        // 匹配目标商品
                        if (skuId.equals(details.getProductId())) {

                            // *** 价格信息存储 ***
                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                            if (offerDetails != null) {
                                // 价格金额 (micros 转换为元/单位)
                                double price = offerDetails.getPriceAmountMicros() * 1e-6;
                                // 货币代码
                                String currency = offerDetails.getPriceCurrencyCode();

                                // 存储到缓存
                                productPriceMap.put(skuId, new PriceInfo(price, currency));
                            }
                            // *************************

                            List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
                            productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details)
                                    .build());

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setObfuscatedAccountId(INDOPlatformService.orDerData.getData().getGame_order_id())
                                    .setProductDetailsParamsList(productDetailsParams)
                                    .build();

                            // Uses the passed activity, or else INDOPlatformService.mActivity. If
                            // both are null, no flow starts and no callback fires; an OK result
                            // with no matching product also ends silently.
                            Activity useActivity = activity != null ? activity : getActivitySafe();
                            if (useActivity != null) {
                                billingClient.launchBillingFlow(useActivity, flowParams);
                            }
                        }
                    }
                } else {
                    // 查询失败回调
                    if (onPurchaseListener != null) {
                        // Only a failed details query reports an error here.
                        mainHandler.post(() -> onPurchaseListener.onPurchaseError(billingResult.getResponseCode()));
                    }
                }
            }
        });
    }

    // -----------------------
    // 9) utility: query purchases with retry (used at connect)
    // -----------------------

    private void queryPurchasesAsyncWithRetry(final int attemptCounter) {
        // Called with 0 from connect and from onResume. A non-OK result is only logged and never
        // retried, while an OK empty result schedules another query.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (list == null || list.isEmpty()) {
                                // 未查询到已购买商品，按需重试
                                if (attemptCounter < MAX_QUERY_RETRIES) {
                                    int nextAttempt = attemptCounter + 1;
                                    long delay = (long) (BASE_DELAY_MS * Math.pow(2, nextAttempt - 1));
                                    scheduler.schedule(() -> queryPurchasesAsyncWithRetry(nextAttempt), delay, TimeUnit.MILLISECONDS);
                                }
                            } else {
                                // Every purchase still owned goes through handlePurchase again,
                                // which saves its payload once more and retries the consume.
                                for (Purchase p : list) {
                                    try {
                                        handlePurchase(p);
                                    } catch (Exception e) {
                                        Log.e(TAG, "handlePurchase from queryPurchases failed", e);
                                    }
                                }
                            }
                        } else {
                            Log.w(TAG, "queryPurchases failed code=" + billingResult.getResponseCode());
                        }
                    }
                }
        );
    }

    // -----------------------
    // 10) retry pending server notifications (from storage)
    // -----------------------

    private void retryPendingServerNotifications() {
        // The file holds a list of maps, each mapping a purchase token to a map with tranURL and
        // paloadData. Entries without both fields, or of the wrong type, are skipped. Each
        // remaining entry is resent.
        ArrayList<HashMap<String, Object>> orders = SdkTools.arrayDataFile(getActivitySafe());
        if (orders == null || orders.isEmpty()) return;
        for (int idx = 0; idx < orders.size(); idx++) {
            HashMap<String, Object> map = orders.get(idx);
            for (String purchaseToken : map.keySet()) {
                Object valueObj = map.get(purchaseToken);
                if (!(valueObj instanceof HashMap)) continue;
                HashMap<String, Object> value = (HashMap<String, Object>) valueObj;
                String tranURL = (String) value.get("tranURL");
                HashMap<String, Object> payload = (HashMap<String, Object>) value.get("paloadData");
                if (tranURL == null || payload == null) continue;
                // The position is captured for the callback, which rereads the list and removes
                // the entry at that same position after a success.
                final int index = idx;
                // try resend, remove on success
                INDORequest.iosNotificationWithURL(tranURL, payload, new INDORequest.ResultCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        ArrayList<HashMap<String, Object>> current = SdkTools.arrayDataFile(getActivitySafe());
                        if (current != null && index < current.size()) {
                            current.remove(index);
                            SdkTools.saveArrayDataToFile(current, getActivitySafe());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // ignore, will retry later
                    }
                });
            }
        }
    }

    // -----------------------
    // helper: safe Activity access & local storage helpers
    // -----------------------

    private Activity getActivitySafe() {
        // Returns the shared activity from INDOPlatformService, not activityRef. The value it
        // gives is passed as-is to every SdkTools file call.
        return INDOPlatformService.mActivity;
    }

    /**
     * Removes only the first stored map holding this token and writes the shortened list back.
     * When nothing matches, the file is left unchanged.
     */
    private void removeSavedOrder(String purchaseToken) {
        ArrayList<HashMap<String, Object>> orders = SdkTools.arrayDataFile(getActivitySafe());
        if (orders == null || orders.isEmpty()) return;
        for (int i = 0; i < orders.size(); i++) {
            HashMap<String, Object> m = orders.get(i);
            if (m.containsKey(purchaseToken)) {
                orders.remove(i);
                SdkTools.saveArrayDataToFile(orders, getActivitySafe());
                break;
            }
        }
    }

    // -----------------------
    // 额外：当 activity 恢复时，主动 query purchases
    // -----------------------
    public void onResume() {
        // call this from host Activity.onResume()
        if (billingClient != null && billingClient.isReady()) {
            // A ready client re-queries purchases with a fresh retry count. Otherwise a connect is
            // started directly; the counter is not checked here, though any failure still goes
            // through scheduleReconnect.
            queryPurchasesAsyncWithRetry(0);
        } else {
            startConnectionWithBackoff();
        }
        // also try to resend pending server notifications
        retryPendingServerNotifications();
    }

    // 内部类用于存储价格和货币
    private static class PriceInfo {
        /**
         * Holds the price in whole currency units, not micros, along with its currency code. It is
         * set once and never changed.
         */
        final double price;
        final String currency;

        PriceInfo(double price, String currency) {
            this.price = price;
            this.currency = currency;
        }
    }

}

/*
 * Follows purchases from Unity's PaySdk call to PlatformServer's transactions endpoint, then
 * through the Google Play billing library, and finally to the report posted to
 * transactions/<order>. PlayStore holds the products, launched flows and consumed purchases that
 * the tests inspect. Shared state set before each call decides which path is taken:
 * INDOPlatformService.orDerData, the order file behind SdkTools, SdkConstants.BASE_URL and the
 * PlatformServer feedback fields. PaySdk turns away a call made within 4 s of the previous one,
 * measured on the real clock, so paySdk() retries until a transactions request appears. The tests
 * also cover recovery on resume and the older SdkGooglePlayUtil.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.example.indofunsdk.R;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.config.SdkConstants;
import com.example.indofunsdk.config.SdkGooglePlayUtil;
import com.example.indofunsdk.config.SdkTools;
import com.example.indofunsdk.ui.SdkSelectPaay;
import com.example.indofunsdk.ui.SdkWebviewActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

public class PayTest extends AppTestCase {
    /**
     * productId selects the store product, orderNo becomes game_order_id and playerId becomes
     * customer_id. uid, payTime, ip, giftId and package travel together in extra_param, as the
     * first test checks.
     */
    private static final String ORDER = "{\"uid\":\"u1\",\"wordId\":\"s1\",\"productId\":\"gem_1\",\"playerId\":\"p7\","
            + "\"playerName\":\"Bob\",\"orderNo\":\"cp1\",\"giftId\":\"g1\",\"payTime\":\"1700000000\","
            + "\"ip\":\"10.0.0.1\",\"package\":\"com.belvaren.pnc\"}";

    @Test
    public void paySdkBuysOnGooglePlayConsumesAndReportsTheOrderPaid() throws Exception {
        MainActivity main = launch();
        // The login comes first so the transactions request can carry the user id.
        UACommunication.LoginSdk(11);
        settle();
        String userId = new JSONObject(unityMessages("LoginSdkRt").get(0)).getString("userId");
        PlayStore.addProduct("gem_1", "Gems", "$0.99", 990000, "USD");

        paySdk(ORDER);
        Map<String, Object> sent = requests("POST", "transactions").get(0).params;
        assertEquals(userId, sent.get("user_id"));
        assertEquals("cp1", sent.get("game_order_id"));
        assertEquals("p7", sent.get("customer_id"));
        String extraParam = (String) sent.get("extra_param");
        // extra_param is URL-encoded JSON; "%7B%22" is the encoding of an opening brace followed
        // by a quote.
        assertTrue(extraParam.startsWith("%7B%22"));
        JSONObject extra = new JSONObject(URLDecoder.decode(extraParam, "UTF-8"));
        // The package field of the order comes back under the key packageName.
        assertEquals("u1|1700000000|10.0.0.1|g1|com.belvaren.pnc", extra.getString("uid") + "|" + extra.getString("payTime")
                + "|" + extra.getString("ip") + "|" + extra.getString("giftId") + "|" + extra.getString("packageName"));
        // The server took the sign and made an order: Google Play is asked with its id.
        String order = INDOPlatformService.orDerData.getData().getGame_order_id();
        PlayStore.Flow flow = PlayStore.flows.get(0);
        assertEquals("gem_1 " + order, flow.productId + " " + flow.obfuscatedAccountId);

        // A second order straight after is turned away.
        UACommunication.PaySdk(ORDER);
        settle();
        assertEquals(main.getString(R.string.pybinmenting), lastToast());
        assertEquals(1, requests("POST", "transactions").size());

        // Paying the flow makes the app consume the purchase and report status "5" with the
        // store's order id, token, amount and currency.
        Purchase purchase = PlayStore.payLaunchedFlow();
        settle();
        assertEquals(Collections.singletonList(purchase), PlayStore.consumed);
        Map<String, Object> report = requests("POST", "transactions/" + order).get(0).params;
        assertEquals("5", report.get("status"));
        assertEquals(purchase.getOrderId(), report.get("order_id"));
        assertEquals(purchase.getPurchaseToken(), report.get("purchase_token"));
        assertEquals("0.990000 USD", report.get("amount") + " " + report.get("currency"));
        assertEquals(main.getString(R.string.PybinSuccess), lastToast());
    }

    @Test
    public void serverAnswerPicksWebPageSelectionScreenOrRefusal() throws Exception {
        launch();
        PlayStore.addProduct("gem_1", "Gems", "$0.99", 990000, "USD");

        // A refused order shows the server's message and buys nothing.
        paySdk(ORDER.replace("\"productId\":\"gem_1\",", ""));
        assertEquals("Missing product_id", lastToast());

        // feedbackType 1 with a URL opens the web page instead of Google Play.
        PlatformServer.feedbackUrl = "https://pay.example.com/order";
        PlatformServer.feedbackType = 1;
        paySdk(ORDER);
        SdkWebviewActivity web = startedActivity(SdkWebviewActivity.class);
        assertEquals("https://pay.example.com/order", shadowOf((WebView) web.findViewById(R.id.url_webview)).getLastLoadedUrl());

        // feedbackType 2 opens the selection screen without starting a flow. Pressing its Google
        // button closes the screen and starts a flow for the same order.
        PlatformServer.feedbackType = 2;
        paySdk(ORDER);
        assertTrue(PlayStore.flows.isEmpty());
        String order = INDOPlatformService.orDerData.getData().getGame_order_id();
        SdkSelectPaay select = startedActivity(SdkSelectPaay.class);
        select.findViewById(R.id.paay_google_btn).performClick();
        settle();
        assertTrue(select.isFinishing());
        assertEquals(order, PlayStore.flows.get(0).obfuscatedAccountId);

        // Backing out of Google Play consumes and reports nothing.
        PlayStore.cancelLaunchedFlow();
        settle();
        assertTrue(PlayStore.consumed.isEmpty());
        assertTrue(requests("POST", "transactions/" + order).isEmpty());

        // An answer that is not JSON ends the order, with no crash on the network thread.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The default handler is swapped so that exceptions on other threads are collected rather
        // than lost. The finally block restores it even if PaySdk throws.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // paySdk() is not used here. It counts transactions requests at PlatformServer, and
            // this request goes to the 502 server instead.
            SdkConstants.BASE_URL = serverAnswering(502, "<html>502 Bad Gateway</html>");
            Thread.sleep(4000); // past PaySdk's 4 s guard
            UACommunication.PaySdk(ORDER);
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void unconsumedPurchaseAndUnsentReportAreRecoveredWhenMainActivityResumes() throws Exception {
        MainActivity main = launch();
        ProductDetails gems = PlayStore.addProduct("gem_1", "Gems", "$0.99", 990000, "USD");
        paySdk(ORDER);
        String order = PlayStore.flows.get(0).obfuscatedAccountId;

        // While the server can't be reached, the store completes the order but the app never hears
        // of it: the purchase stays owned. Back in the app: consumed, report kept.
        String baseUrl = SdkConstants.BASE_URL;
        // Port 1 on localhost is used as the unreachable server. BASE_URL is restored in the
        // finally block so the second resume can reach PlatformServer.
        SdkConstants.BASE_URL = "http://127.0.0.1:1/";
        Purchase purchase;
        try {
            // The purchase is completed from a separate store client, so the app's own purchase
            // listener never hears of it.
            purchase = payOutsideTheApp(gems, order);
            // Resuming finds the owned purchase and consumes it. The report cannot be sent yet, so
            // it is kept in the order file.
            resume(main);
        } finally {
            SdkConstants.BASE_URL = baseUrl;
        }
        assertEquals(Collections.singletonList(purchase), PlayStore.consumed);
        assertTrue(requests("POST", "transactions/" + order).isEmpty());

        // The second resume sends the kept report and empties the file.
        resume(main);
        Map<String, Object> report = requests("POST", "transactions/" + order).get(0).params;
        assertEquals("5", report.get("status"));
        assertEquals(purchase.getPurchaseToken(), report.get("purchase_token"));
        assertTrue(SdkTools.arrayDataFile(main).isEmpty());

        // A cleared file holds an empty map: orders are saved after it again, and the map reader
        // gets nothing from the order list.
        SdkTools.clearOrderDataToFile(main);
        // After the clear, saving one order gives a list of exactly one entry, while
        // getDataFromFile returns null for the map.
        SdkTools.saveOrderDataToFile(order, "transactions/" + order, new HashMap<>(), main);
        assertEquals(1, SdkTools.arrayDataFile(main).size());
        assertNull(SdkTools.getDataFromFile(main));
    }

    @Test
    public void legacyPlayUtilBuysOnceConnectedSavesConsumesAndTellsItsListener() throws Exception {
        MainActivity main = launch();
        PlayStore.addProduct("gem_1", "Gems", "$0.99", 990000, "USD");
        // The util reads the SDK's current order; one comes from a PaySdk answered with the selection screen.
        PlatformServer.feedbackUrl = "https://pay.example.com/order";
        PlatformServer.feedbackType = 2;
        // feedbackType 2 opens the selection screen and starts no flow, so the util is the only
        // thing that launches one.
        paySdk(ORDER);
        String order = INDOPlatformService.orDerData.getData().getGame_order_id();
        // Each callback is stored as an array, so one list shows both successes and error codes in
        // the order they came.
        List<Object[]> reports = new ArrayList<>();
        SdkGooglePlayUtil util = INDOPlatformService.sdkGooglePlayUtil;
        util.setOnPurchaseListener(new SdkGooglePlayUtil.OnPurchaseListener() {
            @Override
            public void onPurchaseSuccess(String url, String orderId, String token, HashMap<String, Object> param, boolean consumeFailed) {
                reports.add(new Object[] {url, orderId, token, param.get("status"), consumeFailed});
            }

            @Override
            public void onPurchaseCancel() {
            }

            @Override
            public void onPurchaseError(int code) {
                reports.add(new Object[] {code});
            }
        });

        // initiatePurchase connects first and then buys. settle() lets the connection and the flow
        // launch finish before the flow is read.
        util.initiatePurchase(main, "gem_1");
        settle();
        assertEquals(order, PlayStore.flows.get(0).obfuscatedAccountId);
        Purchase purchase = PlayStore.payLaunchedFlow();
        settle();

        assertEquals(Collections.singletonList(purchase), PlayStore.consumed);
        assertEquals(1, reports.size());
        // One success callback carrying the report URL, store order id, token, status "5", and
        // consumeFailed false.
        assertEquals(Arrays.asList("transactions/" + order, purchase.getOrderId(), purchase.getPurchaseToken(), "5", false),
                Arrays.asList(reports.get(0)));
        // The util also saves the report to the order file, keyed by the store's order id.
        assertTrue(SdkTools.arrayDataFile(main).get(0).containsKey(purchase.getOrderId()));
    }

    @Test
    public void queryAndFinishBridgeCallsReachThePaymentsEmptyMethods() {
        launch();
        PlayStore.addProduct("gem_1", "Gems", "$0.99", 990000, "USD");
        // Counts are taken before the calls so that only requests, Unity messages or flows started
        // by these three calls would change them.
        int sent = PlatformServer.requests.size();
        int told = UnityPlayer.messages.size();

        UACommunication.QueryProductInfo(new String[] {"gem_1"});
        UACommunication.QueryPurchasedOrder();
        UACommunication.FinishPay("{\"myOrderNo\":\"cp1\",\"sdkOrderNo\":\"ord1\",\"productId\":\"gem_1\",\"token\":\"t\"}");
        settle();

        assertEquals(sent, PlatformServer.requests.size());
        assertEquals(told, UnityPlayer.messages.size());
        assertTrue(PlayStore.flows.isEmpty());
    }

    /** PaySdk as Unity calls it, once its 4 s guard (on the real clock, kept from the class's earlier tests) lets it through. */
    private static void paySdk(String order) throws InterruptedException {
        // The loop ends as soon as a new transactions request appears. With tries running from 0
        // to 11 there are up to 11 waits of 500 ms, about 5.5 s, which is longer than the 4 s
        // guard; a 13th try fails the assertion.
        int sent = requests("POST", "transactions").size();
        for (int tries = 0; requests("POST", "transactions").size() == sent; tries++) {
            assertTrue("PaySdk still turned away", tries < 12);
            // The first try goes out at once and only retries wait.
            if (tries > 0) {
                Thread.sleep(500);
            }
            UACommunication.PaySdk(order);
            settle();
        }
    }

    /** Pays a flow for the order from a store client of the test's own, whose updates nobody reads. */
    private static Purchase payOutsideTheApp(ProductDetails product, String order) {
        // The listener ignores updates, so the app learns of this purchase only by querying the
        // store later.
        BillingClient store = BillingClient.newBuilder(MainActivity.activityContext).setListener((result, purchases) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Idling the main looper lets the connection set-up finish before the flow is launched.
        shadowOf(Looper.getMainLooper()).idle();
        store.launchBillingFlow(MainActivity.activityContext, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build()))
                .setObfuscatedAccountId(order)
                .build());
        return PlayStore.payLaunchedFlow();
    }

    private static void resume(MainActivity main) {
        // Pausing before resuming runs onResume again, which is where the recovery of purchases
        // and reports is checked. settle() lets the requests it starts complete.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle();
    }
}

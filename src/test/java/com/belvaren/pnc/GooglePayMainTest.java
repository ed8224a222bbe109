/*
 * Runs a whole purchase through GooglePayMain against PlayStore: product lookup, buying, offering
 * again a purchase Unity has not finished, and consuming it. Results arrive on the main looper, so
 * each GooglePayMain call is followed by idle. They reach Unity as JSON messages that
 * unityMessages reads. The order of steps matters: the purchase must still be owned when
 * QueryProductPurseState runs, and onGooglePlayFinish then consumes it.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

public class GooglePayMainTest extends AppTestCase {

    @Test
    public void unityQueriesBuysFinishesAndResuppliesThroughGooglePayMain() throws Exception {
        launch();
        // Each product is given a title, its formatted price, its price in micros (990000 for
        // $0.99) and a currency code.
        PlayStore.addProduct("gem_1", "Gems", "$0.99", 990000, "USD");
        PlayStore.addProduct("gem_5", "Gem pile", "$4.99", 4990000, "USD");
        GooglePayMain pay = new GooglePayMain();

        // Unknown products tell Unity nothing.
        pay.OnQueryProductInfo(new String[] {"none"});
        idle();
        assertTrue(unityMessages("GoogleProductSuccessResult").isEmpty());

        pay.OnQueryProductInfo(new String[] {"gem_1", "gem_5"});
        idle();
        // The catalogue is keyed by position as text, so key 1 is the second product asked for,
        // gem_5.
        JSONObject catalogue = new JSONObject(unityMessages("GoogleProductSuccessResult").get(0));
        JSONObject second = catalogue.getJSONObject("1");
        // PayAmount holds the micros value and FormattedPrice the display text.
        assertEquals("gem_5 4990000 USD $4.99", second.getString("productid") + " " + second.getString("PayAmount") + " "
                + second.getString("PayCurrency") + " " + second.getString("FormattedPrice"));

        pay.onClickGooglePlay("gem_5", "p7", "so42");
        idle();
        PlayStore.Flow flow = PlayStore.flows.get(0);
        assertEquals("gem_5 p7 so42", flow.productId + " " + flow.obfuscatedAccountId + " " + flow.obfuscatedProfileId);
        // Completes the launched flow as if the user paid and returns the purchase it made.
        Purchase purchase = PlayStore.payLaunchedFlow();
        idle();
        JSONObject paid = new JSONObject(unityMessages("GooglePaySuccessResult").get(0));
        assertEquals(purchase.getOrderId(), paid.getString("OrderId"));
        // Num holds the micros amount and Code the currency; playerId and serverOrderId echo the
        // ids given to onClickGooglePlay, and Token is the purchase token.
        assertEquals("gem_5 4990000 USD p7 so42 " + purchase.getPurchaseToken(), paid.getString("Sku") + " " + paid.getString("Num")
                + " " + paid.getString("Code") + " " + paid.getString("playerId") + " " + paid.getString("serverOrderId")
                + " " + paid.getString("Token"));
        // Unity grants the goods before it finishes the purchase: until then it stays owned.
        assertEquals(Collections.singletonList(purchase), PlayStore.owned);

        // A purchase still owned (the game quit before granting it) is offered again for supply.
        pay.QueryProductPurseState();
        idle();
        // The supply message repeats the paid message's fields apart from OrderId and Token, read
        // from the purchase that is still owned.
        JSONObject supply = new JSONObject(unityMessages("GooglePaySupplyStart").get(0));
        assertEquals("gem_5 4990000 USD p7 so42", supply.getString("Sku") + " " + supply.getString("Num") + " "
                + supply.getString("Code") + " " + supply.getString("playerId") + " " + supply.getString("serverOrderId"));

        pay.onGooglePlayFinish();
        idle();
        // Finishing consumes the owned purchase, which moves it from owned to consumed.
        assertEquals(Collections.singletonList(purchase), PlayStore.consumed);
        assertTrue(PlayStore.owned.isEmpty());
    }

    /** GooglePayMain only talks to the billing stand-in, which answers on the main looper. */
    private static void idle() {
        // Runs the tasks queued on the main looper that are due, which delivers the billing
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

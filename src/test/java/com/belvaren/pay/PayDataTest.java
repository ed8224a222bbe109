/*
 * Checks the pay data parsers. PayRequestInfo.parsePayInfo reads an order's JSON into fields, and
 * getDeveloperPayloadStr packs part of that order into a string that parseDeveloperPayload reads
 * back. PayConsumeInfo reads a consume record from JSON. The test also fixes the failure cases: a
 * non-integer amount and text that is not JSON both throw, and so does a consume record that lacks
 * a key.
 */
package com.belvaren.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class PayDataTest {

    @Test
    public void orderAndConsumeInfoParseAndThePayloadKeepsPlayerGiftAndOrder() {
        // The JSON key package fills the field packageName; payAmountMicros comes in as a JSON
        // string but is printed back through String.valueOf, so it is held as a number.
        PayRequestInfo order = PayRequestInfo.parsePayInfo("{\"uid\":\"u1\",\"wordId\":\"s1\",\"productId\":\"gem_1\","
                + "\"playerId\":\"p7\",\"playerName\":\"Bob\",\"orderNo\":\"cp1\",\"giftId\":\"g1\",\"payAmountMicros\":\"990000\","
                + "\"currency\":\"USD\",\"payTime\":\"1700000000\",\"ip\":\"10.0.0.1\",\"package\":\"com.belvaren.pnc\"}");
        assertEquals("u1 s1 gem_1 p7 Bob cp1 g1 990000 USD 1700000000 10.0.0.1 com.belvaren.pnc", String.join(" ", order.uid,
                order.wordId, order.productId, order.playerId, order.playerName, order.orderNo, order.giftId,
                String.valueOf(order.payAmountMicros), order.currency, order.payTime, order.ip, order.packageName));

        // The payload carries player, gift and order only; the rest comes back at its defaults.
        PayRequestInfo payload = PayRequestInfo.parseDeveloperPayload(order.getDeveloperPayloadStr());
        // Expected text, worked through: player, gift and order joined by spaces give p7 g1 cp1,
        // then an empty productId, a zero amount and an empty uid separated by bars.
        assertEquals("p7 g1 cp1||0|", String.join(" ", payload.playerId, payload.giftId, payload.orderNo)
                + "|" + payload.productId + "|" + payload.payAmountMicros + "|" + payload.uid);

        // 0.99 is not an integer, so reading the amount throws NumberFormatException instead of
        // rounding.
        assertThrows(NumberFormatException.class, () -> PayRequestInfo.parsePayInfo("{\"payAmountMicros\":\"0.99\"}"));
        assertThrows(RuntimeException.class, () -> PayRequestInfo.parsePayInfo("not json"));

        // All four keys are present here, so construction succeeds and each field holds its value
        // unchanged.
        PayConsumeInfo consume = new PayConsumeInfo("{\"myOrderNo\":\"cp1\",\"sdkOrderNo\":\"ord1\",\"productId\":\"gem_1\",\"token\":\"t1\"}");
        assertEquals("cp1 ord1 gem_1 t1", String.join(" ", consume.myOrderNo, consume.sdkOrderNo, consume.productId, consume.token));
        // Every key is required.
        assertThrows(RuntimeException.class, () -> new PayConsumeInfo("{\"myOrderNo\":\"cp1\",\"sdkOrderNo\":\"ord1\",\"productId\":\"gem_1\"}"));
    }
}

/*
 * Describes a purchase request. parsePayInfo builds one from JSON, copying each known key that is
 * present and leaving absent ones at their defaults. getDeveloperPayloadStr writes only playerId,
 * giftId and orderNo back as a small JSON object, and parseDeveloperPayload reads it through the
 * same parser. A payload round trip therefore restores those three fields and leaves the others
 * empty or zero.
 */
package com.belvaren.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestInfo {
    public String uid = "";
    public String wordId = "";
    public String productId = "";
    public String playerId = "";
    public String playerName = "";
    public String orderNo = "";
    public String giftId = "";
    public int payAmountMicros = 0;
    public String currency = "";
    public String payTime = "";
    public String ip = "";
    public String packageName = "";

    /**
     * Each key is optional because of its has check; only malformed JSON raises, wrapped in a
     * RuntimeException.
     */
    public static PayRequestInfo parsePayInfo(String payInfo) {
        PayRequestInfo info = new PayRequestInfo();

        try {
            JSONObject json = new JSONObject(payInfo);

            if (json.has("uid")) {
                info.uid = json.getString("uid");
            }

            if (json.has("wordId")) {
                info.wordId = json.getString("wordId");
            }

            if (json.has("productId")) {
                info.productId = json.getString("productId");
            }

            if (json.has("playerId")) {
                info.playerId = json.getString("playerId");
            }

            if (json.has("playerName")) {
                info.playerName = json.getString("playerName");
            }

            if (json.has("orderNo")) {
                info.orderNo = json.getString("orderNo");
            }

            if (json.has("giftId")) {
                info.giftId = json.getString("giftId");
            }

            if (json.has("payAmountMicros")) {
                // Read as a string and then parsed, so both "4990000" and the number 4990000 yield
                // 4990000. Text that is not an int, or a value above 2147483647, throws
                // NumberFormatException out of this method.
                info.payAmountMicros = Integer.parseInt(json.getString("payAmountMicros"));
            }

            if (json.has("currency")) {
                info.currency = json.getString("currency");
            }

            if (json.has("payTime")) {
                info.payTime = json.getString("payTime");
            }

            if (json.has("ip")) {
                info.ip = json.getString("ip");
            }

            // The JSON key is "package", a Java keyword, so it maps to packageName.
            if (json.has("package")) {
                info.packageName = json.getString("package");
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return info;
    }

    public static PayRequestInfo parseDeveloperPayload(String payloadInfo) {
        return parsePayInfo(payloadInfo);
    }

    /**
     * Only these three fields are carried; parseDeveloperPayload reads them back.
     */
    public String getDeveloperPayloadStr() {
        JSONObject json = new JSONObject();

        try {
            json.put("playerId", playerId);
            json.put("giftId", giftId);
            json.put("orderNo", orderNo);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return json.toString();
    }
}

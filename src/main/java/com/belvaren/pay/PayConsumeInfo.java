/*
 * Holds the four identifiers of a purchase to consume, filled from a JSON object with keys
 * myOrderNo, sdkOrderNo, productId and token.
 */
package com.belvaren.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConsumeInfo {
    public String myOrderNo = "";
    public String sdkOrderNo = "";
    public String productId = "";
    public String token = "";

    /**
     * Leaves every field as "" for callers that assign them directly.
     */
    public PayConsumeInfo()
    {

    }

    public PayConsumeInfo(String payInfo)
    {
        ParsePayInfo(payInfo);
    }

    /**
     * Every key is required: getString throws on a missing key, which is rethrown unchecked.
     * Fields read before the failing key keep their new values, and the rest keep their old ones.
     */
    public void ParsePayInfo(String payInfo)
    {
        try {
            JSONObject tmpJson = new JSONObject(payInfo);
            myOrderNo = tmpJson.getString("myOrderNo");
            sdkOrderNo = tmpJson.getString("sdkOrderNo");
            productId = tmpJson.getString("productId");
            token = tmpJson.getString("token");

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}

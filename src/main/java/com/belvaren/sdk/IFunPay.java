/*
 * Payment implementation that turns a PayRequestInfo into the platform SDK's pay call. buyProduct
 * copies request fields into a parameter map and packs a second group of fields into URL-encoded
 * JSON under "extra_param". It then posts the pay call to the UI thread. The outcome is only
 * logged and is not reported back to Unity from this class.
 */
package com.belvaren.sdk;

import android.content.Intent;
import android.util.Log;

import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.callback.PaycallBack;
import com.belvaren.pay.PayConsumeInfo;
import com.belvaren.pay.PayRequestInfo;
import com.belvaren.pay.Payment;
import com.belvaren.pnc.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * IFun支付接口
 *
 */

public class IFunPay extends Payment {
    private final static String TAG = "IFunPay";

    /**
     * Replaced on each buyProduct call with the latest request.
     */
    private PayRequestInfo mCurrPayRequestInfo;


    @Override
    public void doInit() {

    }

    @Override
    public void buyProduct(PayRequestInfo payInfo) {
        Log.i(TAG, "buyProduct");
        mCurrPayRequestInfo = payInfo;

        // 支付接口传递参数
        final HashMap<String, String> param = new HashMap<String, String>();
        // 角色所在的区服ID
        String server_id = payInfo.wordId;
        // 玩家角色ID
        String role_id = payInfo.playerId;
        // 玩家角色名称
        String role_name = payInfo.playerName;
        // 我方订单号ID
        String game_order_id = payInfo.orderNo;
        // 商品标识ID
        String product_id = payInfo.productId;
        // 上传服务器信息
        param.put("server_id", server_id);
        param.put("role_id", role_id);
        param.put("role_name", role_name);
        // 传递cp订单号
        param.put("game_order_id", game_order_id);
        // 传递支付商品skuid
        param.put("product_id", product_id);

        // 支付接口传递参数2
        final HashMap<String, String> extraParam = new HashMap<String, String>();
        // 用户ID
        String uid = payInfo.uid;
        // 支付时间
        String payTime = payInfo.payTime;
        // IP
        String ip = payInfo.ip;
        // 礼品ID
        String giftId = payInfo.giftId;
        // 包名
        String packageName = payInfo.packageName;
        extraParam.put("uid", uid);
        extraParam.put("payTime", payTime);
        extraParam.put("ip", ip);
        extraParam.put("giftId", giftId);
        extraParam.put("packageName", packageName);

        // The JSON is built from a HashMap, so the key order inside extra_param is not fixed.
        JSONObject json = new JSONObject(extraParam);
        String extraParamStr;
        try {
            // URL encoding turns, for example, {"uid":"7"} into %7B%22uid%22%3A%227%22%7D. If
            // encoding failed, the pay call would still go ahead without "extra_param".
            extraParamStr = URLEncoder.encode(json.toString(), "UTF-8");
            // 上传服务器信息
            param.put("extra_param", extraParamStr);
            Log.d(TAG, "extra_param:" + extraParamStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MainActivity.activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 支付
                INDOPlatformService.indofunPayCallBack(param, MainActivity.activityContext, new PaycallBack() {
                    @Override
                    public void onSuccess(boolean success) {

                        // A false result is ignored, and success only writes a debug log.
                        if (success) {
                            Log.d("onPaySuccess", "支付成功======");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void queryProductInfo(String[] productIds) {

    }

    @Override
    public void queryPurchasedOrder() {

    }

    @Override
    public void consumeCallback(PayConsumeInfo consumeInfo) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

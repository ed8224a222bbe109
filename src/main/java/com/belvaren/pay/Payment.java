/*
 * Abstract base for a store payment backend. Subclasses implement initialisation, product and
 * purchase queries, buying, delivery confirmation and activity-result handling. The base class
 * supplies the current activity and each product's price and currency, read from the static
 * MainActivity.activityContext and its mapQuery.
 */
package com.belvaren.pay;

import android.app.Activity;
import android.content.Intent;

import com.belvaren.pnc.MainActivity;

import java.util.Map;

public abstract class Payment
{
    public abstract void doInit();

    /// 查询商品信息
    public abstract void queryProductInfo(String[] productIdList);

    /// 查询内购商品
    public abstract void queryPurchasedOrder();

    /// 购买商品
    public abstract void buyProduct(PayRequestInfo payRequestInfo);

    /// 确认商品已发货
    public abstract void consumeCallback(PayConsumeInfo payConsumeInfo);


    protected Activity getCurrentActivity()
    {
        return com.belvaren.pnc.MainActivity.activityContext;
    }

    /// 获取商品支付额度
    public String GetPayAmountByProductId(String productId)
    {
        // mapQuery maps a product id to its attribute map; this returns the raw PayAmount string
        // stored there.
        Map<String, String> attr = com.belvaren.pnc.MainActivity.activityContext.mapQuery.get(productId);

        return attr.get("PayAmount");
    }

    /// 获取商品支付货币
    public String GetPayCurrencyByProductId(String productId)
    {
        Map<String, String> attr = com.belvaren.pnc.MainActivity.activityContext.mapQuery.get(productId);

        return attr.get("PayCurrency");
    }


    /**
     * Subclasses receive here the request code, result code and data of an activity result.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}

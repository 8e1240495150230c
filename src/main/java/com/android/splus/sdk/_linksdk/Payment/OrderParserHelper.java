/*
 * Reads a completed Play purchase's original JSON and splits it into the fields the payment flow
 * needs, reporting through a callback instead of a return value. parseInAppOrder sorts one-time
 * purchases into promotion orders, which lack an account id, and standard orders, whose profile-id
 * field is decoded as a JSON object with keys p, c and s. parseSubOrder decodes the same field for
 * subscriptions using keys p and c, the keys BillingSubscriptionHelper.startSub puts in its
 * payload map. Each call with a non-null purchase and callback ends in exactly one callback
 * method.
 */
package com.android.splus.sdk._linksdk.Payment;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.splus.sdk.apiinterface.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单游戏透传参数解析模块
 * 负责：从订单的 obfuscatedAccountId 和 obfuscatedProfileId 中解析出 UserID 和 透传参数
 */
public class OrderParserHelper {

    private static final String TAG = "OrderParserHelper";

    /**
     * 内购订单解析回调
     */
    public interface InAppOrderCallback {
        void onPromotionOrderParsed(String packageName, String skuId, String purchaseToken);
        void onStandardOrderParsed(String userId, String skuId, String purchaseToken, String amount, String currency, String orderId, String originalJson, String signature);
        void onParseError(String errorMsg);
    }

    /**
     * 订阅订单解析回调
     */
    public interface SubOrderCallback {
        void onSubOrderParsed(String userId, String skuId, String purchaseToken, String amount, String currency);
        void onParseError(String errorMsg);
    }

    /**
     * 解析普通内购订单（包含推广下单透传参数）
     */
    public static void parseInAppOrder(Purchase purchase, InAppOrderCallback callback) {
        if (purchase == null || callback == null) return;

        try {
            String originalJson = purchase.getOriginalJson();
            JSONObject dataJson = new JSONObject(originalJson);

            String userId = dataJson.optString("obfuscatedAccountId");
            // optString yields an empty string for a missing field. So an absent, empty or
            // one-character account id, e.g. "" or "7", is treated as a promotion order, and only
            // the package, product and token are reported.
            if (userId == null || userId.length() <= 1) {
                // 如果透传字段为空，判定为推广
                String packageName = dataJson.optString("packageName");
                String productId = dataJson.optString("productId");
                String orderToken = purchase.getPurchaseToken();
                callback.onPromotionOrderParsed(packageName, productId, orderToken);
                return;
            }

            String skuId = dataJson.optString("productId");
            String transmission = dataJson.optString("obfuscatedProfileId");

            // These defaults stay empty strings when the profile field is missing or not valid
            // JSON. A bad payload is only logged, and the order is still reported as standard.
            String amount = "";
            String currency = "";
            String orderId = "";

            if (!TextUtils.isEmpty(transmission)) {
                try {
                    JSONObject tmsJson = new JSONObject(transmission);
                    amount = tmsJson.optString("p");
                    currency = tmsJson.optString("c");
                    orderId = tmsJson.optString("s");
                } catch (JSONException tmsE) {
                    SDKLog.e(TAG, "透传参数解析失败: " + tmsE.getMessage());
                }
            }

            String token = purchase.getPurchaseToken();
            String signature = purchase.getSignature();

            // The unmodified original JSON and signature are handed on together with the parsed
            // fields.
            callback.onStandardOrderParsed(userId, skuId, token, amount, currency, orderId, originalJson, signature);

        } catch (JSONException e) {
            // Only a malformed outer purchase JSON reaches onParseError.
            callback.onParseError("JSON解析异常: " + e.getMessage());
        }
    }

    /**
     * 解析订阅订单
     */
    public static void parseSubOrder(Purchase purchase, SubOrderCallback callback) {
        if (purchase == null || callback == null) return;

        try {
            String originalJson = purchase.getOriginalJson();
            JSONObject dataJson = new JSONObject(originalJson);

            // There is no promotion split here: an empty account id is passed on as an empty
            // userId.
            String obfuscatedExternalAccountId = dataJson.optString("obfuscatedAccountId");
            String skuId = dataJson.optString("productId");
            String obfuscatedProfileId = dataJson.optString("obfuscatedProfileId");

            String amount = "";
            String currency = "";

            if (!TextUtils.isEmpty(obfuscatedProfileId)) {
                try {
                    JSONObject tmsJson = new JSONObject(obfuscatedProfileId);
                    amount = tmsJson.optString("p");
                    currency = tmsJson.optString("c");
                } catch (JSONException tmsE) {
                    SDKLog.e(TAG, "订阅透传参数解析失败: " + tmsE.getMessage());
                }
            }

            String token = purchase.getPurchaseToken();
            callback.onSubOrderParsed(obfuscatedExternalAccountId, skuId, token, amount, currency);

        } catch (Exception e) {
            // Catches any Exception, which is wider than parseInAppOrder's catch, so runtime
            // errors while reading the purchase also end in onParseError.
            callback.onParseError("订阅订单解析异常: " + e.getMessage());
        }
    }
}

/*
 * Maps Play Billing failure codes to the SDK's own fail codes and texts, then reports them to the
 * game callback and to StartLogModel. parseBillingError builds an ErrorInfo that both handlers
 * share. handleQuerySkuError reports under event 1040 and handlePurchasesError under event 1060.
 * Both read the order id from the UserDataModel singleton at call time, so the id set there is the
 * one the failure upload carries.
 */
package com.android.splus.sdk._linksdk.Payment;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.splus.sdk.apiinterface.RechargeCallBack;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.StartLogModel;
import com.android.splus.sdk.apiinterface.UserDataModel;

public class BillingErrorHelper {

    private static final String TAG = "BillingErrorHelper";

    /**
     * Plain holder of the mapped result, with public fields filled once by parseBillingError.
     */
    public static class ErrorInfo {
        public String failCode;
        public String failStr;
        public boolean miss;
        public ErrorInfo(String failCode, String failStr, boolean miss) {
            this.failCode = failCode;
            this.failStr = failStr;
            this.miss = miss;
        }
    }

    /**
     * Several Play codes share one SDK code. SERVICE_TIMEOUT, SERVICE_DISCONNECTED and ERROR all
     * give 1002, while SERVICE_UNAVAILABLE, ITEM_UNAVAILABLE, ITEM_ALREADY_OWNED and
     * ITEM_NOT_OWNED all give 1008, so only failStr tells them apart.
     */
    private static ErrorInfo parseBillingError(int responseCode) {

        // Every branch overwrites these starting values, default included, so 1002 is never
        // returned for an unlisted code.
        String failCode = "1002";
        String failStr = "其他未处理的响应代码";
        boolean miss = true;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                failCode = "1002";
                failStr = "服务请求超时，可能需要重试。";
                miss = false;
                break;

            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                failCode = "1003";
                failStr = "当前设备或环境不支持某个功能。";
                miss = false;
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                failCode = "1002";
                failStr = "与 Google Play 服务断开连接。";
                miss = false;
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                // 用户取消
                failCode = "1001";
                failStr = "用户取消了购买流程。不需要进一步操作。";
                miss = false;
                break;

            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                failCode = "1008";
                failStr = "无法连接到 Google Play，可能是由于网络问题。";
                miss = false;
                break;

            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                failCode = "1005";
                failStr = "当前设备不支持计费功能。";
                miss = false;
                break;

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                // 商品ID在交易中请求的在Google Play上不可用
                failCode = "1008";
                failStr = "请求的商品在当前环境下不可用";
                miss = false;
                break;

            // DEVELOPER_ERROR leaves miss at true. It and the default branch are the only paths
            // that return miss true.
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                failCode = "1000";
                failStr = "开发者错误，通常是由于请求不正确。";
                break;

            case BillingClient.BillingResponseCode.ERROR:
                // Google Play检测到致命错误: 在做东西时发生错误。
                failCode = "1002";
                failStr = "其他未分类的错误。";
                miss = false;
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // 请求购买的失败，因为您已经拥有该项目。
                failCode = "1008";
                failStr = "产品已经被拥有，可能用于订阅或非消耗品。";
                miss = false;
                break;

            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                // 请求使用购买操作消耗物品但失败，因为找不到购买。
                failCode = "1008";
                failStr = "用户试图消耗未拥有的物品，通常用于消耗品确认。";
                miss = false;
                break;

            // Unlisted codes, OK included, give failCode 1000 with miss still true.
            default:
                failCode = "1000";
                failStr = "其他未处理的响应代码";
                break;
        }
        return new ErrorInfo(failCode, failStr, miss);
    }


    /**
     * The game callback always gets rechargeFaile(0, "") whatever the Play code, so the code and
     * text reach only the logs and uploads.
     */
    public static void handleQuerySkuError(Activity activity, BillingResult billingResult, RechargeCallBack callBack) {
        ErrorInfo err = parseBillingError(billingResult.getResponseCode());
        SDKLog.e( TAG,err.failStr+" | DebugMessage: " + billingResult.getDebugMessage());
        StartLogModel.getInstance().pay_uploadEvent("1040", "接收渠道计费点校验回调信息：" + err.failStr, "", billingResult.getDebugMessage(), "启动支付失败");
        if (activity != null) {
            // The order-failure upload is skipped when activity is null, but the 1040 event above
            // is still sent.
            StartLogModel.getInstance().orderFailed_upload(activity, UserDataModel.getInstance().order_id, "调起谷歌收银台失败：" + err.failStr, "", err.failCode, err.miss);
        }
        if (callBack != null) {
            callBack.rechargeFaile(0, "");
        }
    }


    /**
     * Unlike handleQuerySkuError, this passes the raw Play code to the game and turns a user
     * cancel into rechargeCancel. For example, ITEM_ALREADY_OWNED calls rechargeFaile with that
     * Play code while the uploads carry 1008.
     */
    public static void handlePurchasesError(Activity activity, BillingResult billingResult, RechargeCallBack callBack) {
        ErrorInfo err = parseBillingError(billingResult.getResponseCode());
        SDKLog.e( TAG,err.failStr+ " | DebugMessage: " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (callBack != null) {
                callBack.rechargeCancel();
            }
        } else {
            if (callBack != null) {
                callBack.rechargeFaile(billingResult.getResponseCode(), "");
            }
        }
        if (activity != null) {

            StartLogModel.getInstance().orderFailed_upload(activity, UserDataModel.getInstance().order_id, "获取谷歌支付回调:" + err.failStr, "", err.failCode, err.miss);

        }
        // Sent last and even when activity is null, so every call produces a 1060 event with the
        // SDK fail code and text.
        StartLogModel.getInstance().pay_uploadEvent("1060", "接收渠道支付回调信息", "", err.failCode, err.failStr);
    }
}

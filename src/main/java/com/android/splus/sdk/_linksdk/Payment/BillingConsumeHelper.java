/*
 * Finishes Play purchases after delivery: one-time purchases are consumed by token with retries,
 * and subscriptions are acknowledged. consumeOrder starts a chain in which each failed
 * consumeAsync schedules the next attempt on the main looper 3 seconds later with a higher count.
 * The caller's Runnable runs only on an OK reply, and outcomes are reported through StartLogModel
 * event 1080.
 */
package com.android.splus.sdk._linksdk.Payment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.StartLogModel;

public class BillingConsumeHelper {

    private static final String TAG = "BillingConsumeHelper";
 /**
  * Static, so every retry chain posts to the same main-looper handler.
  */
 private static final Handler mMainHandler =new Handler(Looper.getMainLooper());
    public static void consumeOrder(BillingClient billingClient, String token, String orderId, Runnable onSuccessCallback) {
        consumeOrderWithRetry(billingClient, token, orderId, 0, onSuccessCallback);
    }

    /**
     * retryCount travels as a parameter, so chains for different tokens keep separate counts.
     */
    private static void consumeOrderWithRetry(BillingClient billingClient, String token, String orderId, int retryCount, Runnable onSuccessCallback) {
        // This check runs on every retry too. A client that stops being ready between attempts
        // ends the chain at once with an upload, no further retry and no success callback.
        if (billingClient == null || !billingClient.isReady()) {

            StartLogModel.getInstance().pay_uploadEvent("1080",
                    "SDK调用游戏回调接口通知支付结果",
                    token,
                    "billingClient为null或者！isReady()",
                    "消耗商品失败1");
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();


        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.i(TAG, "消耗商品onConsumeResponse: billingResult " + billingResult.toString() + " token : " + purchaseToken);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    SDKLog.d( TAG,"消耗商品 成功:" + orderId);
                    if (onSuccessCallback != null) {
                        // The success Runnable runs before the event upload.
                        onSuccessCallback.run();
                    }

                    StartLogModel.getInstance().pay_uploadEvent("1080",
                            "SDK调用游戏回调接口通知支付结果",
                            purchaseToken,
                            String.valueOf(billingResult.getResponseCode()),
                            "成功");

                } else {

                    // Counts 0, 1 and 2 schedule a retry, so a failing token is tried four times
                    // in all. A failure at count 3 is final.
                    if (retryCount < 3) {
                        SDKLog.d( TAG,"消耗商品 失败，"+"3秒后进行第 " + (retryCount + 1) + " 次重试。原因: " + billingResult.getDebugMessage());


                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                consumeOrderWithRetry(billingClient, token, orderId, retryCount + 1, onSuccessCallback);
                            }
                        }, 3000);
                    } else {

                        StartLogModel.getInstance().pay_uploadEvent("1080",
                                "SDK调用游戏回调接口通知支付结果",
                                purchaseToken,
                                String.valueOf(billingResult.getResponseCode()),
                                "最终消耗失败放弃");
                        SDKLog.e( TAG,"消耗商品 彻底失败，已达最大重试次数: " + billingResult.getResponseCode());
                    }
                }
            }
        });
    }


    /**
     * The purchase is acknowledged rather than consumed, so the subscription stays owned. Only a
     * PURCHASED purchase that is not yet acknowledged is sent; pending or already acknowledged
     * ones are skipped. The reply is only logged, with no retry or callback.
     */
    public static void consumeSub(BillingClient billingClient, Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@androidx.annotation.NonNull BillingResult billingResult) {
                            SDKLog.d( TAG,"消耗(确认)订阅订单: " + billingResult.toString());
                        }
                    });
        }
    }
}

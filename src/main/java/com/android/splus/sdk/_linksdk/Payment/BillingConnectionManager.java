/*
 * Opens the Play Billing connection, keeps reconnecting after the service drops, and reports each
 * setup result to a ConnectionListener. Each disconnect schedules a new startConnection on the
 * main looper 2 seconds later. retryCount is an instance field shared by every connection started
 * through the same manager, so it counts retries across calls until a successful setup resets it
 * to zero.
 */
package com.android.splus.sdk._linksdk.Payment;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.splus.sdk.apiinterface.SDKLog;

public class BillingConnectionManager {

    private static final String TAG = "BillingConnectionManager";
    /**
     * With the 2000 ms delay, 10 retries means giving up after at least 20 seconds of repeated
     * disconnects, unless a success resets the count in between.
     */
    private static final int MAX_RETRY = 10;
    private int retryCount = 0;
    private Handler mMainHandler =new Handler(Looper.getMainLooper());

    public interface ConnectionListener {
        void onConnectionSuccess();
        void onConnectionFailure(int responseCode);
    }

    public void startConnection(BillingClient billingClient, ConnectionListener listener) {
        if (billingClient == null) {
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SDKLog.d( TAG,"与 Google Play 建立连接成功");
                    retryCount = 0; // 重置重试次数
                    if (listener != null) {
                        listener.onConnectionSuccess();
                    }
                } else {
                    SDKLog.d( TAG,"与 Google Play 建立连接失败："+billingResult.getResponseCode());
                    if (listener != null) {
                        listener.onConnectionFailure(billingResult.getResponseCode());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The listener is not called on a disconnect; it only hears the outcome of a setup
                // attempt.
                if (retryCount < MAX_RETRY) {

                    SDKLog.d( TAG,"与 Google Play 连接断开，"+"2秒后进行第 " + (retryCount + 1) + " 次重试");

                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The count rises when the retry runs, not when it is scheduled, so
                            // the logged number retryCount + 1 matches the attempt about to start.
                            retryCount++;
                            startConnection(billingClient, listener);
                        }
                    }, 2000);
                } else {

                    SDKLog.d( TAG,"与 Google Play 建立连接失败已达10次，放弃重试");
                }
            }
        });
    }
}

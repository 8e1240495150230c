/*
 * Wraps the Play Billing alternative-billing calls and turns their asynchronous BillingResult
 * replies into SDK callbacks. checkABOAvailability asks whether alternative billing only is
 * offered. showABOInfoDialogAndPay shows the Play information dialog and, only after an OK reply,
 * requests reporting details whose external transaction token is handed to the caller.
 * createUserChoiceBillingListener is a second route to the same token, taken when the user picks
 * alternative billing in the user-choice flow. getABOErrorMessage renders response codes as
 * readable text for logs and failure messages.
 */
package com.android.splus.sdk._linksdk.Payment;

import android.app.Activity;

import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetails;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.UserChoiceBillingListener;
import com.android.billingclient.api.UserChoiceDetails;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.SDKLog;

public class AlternativeBillingHandler {

    private static final String TAG = "ABOHandler";


/**
 * Play answers asynchronously in the listener, so this method returns before either callback runs.
 * With a null client it returns at once and neither callback is ever called.
 */
public void checkABOAvailability(BillingClient billingClient, ABOCheckCallback callback) {
        if (billingClient == null) {
            return;
        }

        billingClient.isAlternativeBillingOnlyAvailableAsync(new AlternativeBillingOnlyAvailabilityListener() {
            @Override
            public void onAlternativeBillingOnlyAvailabilityResponse(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                // Only OK counts as available. Every other code goes to onUnavailable with the raw
                // code and Play's debug message, not the text from getABOErrorMessage.
                if (code == BillingClient.BillingResponseCode.OK) {
                    SDKLog.d( TAG,"检测通过：当前用户/地区支持 Alternative Billing Only");
                    if (callback != null) {
                        callback.onAvailable();
                    }
                } else {
                    String errorMessage = getABOErrorMessage(code);
                    SDKLog.e( TAG,"检测失败：ABO 不可用，原因: " + errorMessage + " | DebugMessage: " + billingResult.getDebugMessage());
                    if (callback != null) {
                        callback.onUnavailable(code, billingResult.getDebugMessage());
                    }
                }
            }
        });
    }


    /**
     * The activity hosts the Play dialog. As in checkABOAvailability, a null client returns
     * without calling any callback.
     */
    public void showABOInfoDialogAndPay(Activity activity, BillingClient billingClient, ABOTokenCallback callback) {
        if (billingClient == null) {
            return;
        }

        billingClient.showAlternativeBillingOnlyInformationDialog(activity, new AlternativeBillingOnlyInformationDialogListener() {
            @Override
            public void onAlternativeBillingOnlyInformationDialogResponse(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    SDKLog.d( TAG,"ABO 告知弹窗确认，开始获取 Token");
                    if (callback != null) {
                        callback.onStart();
                    }
                    // onStart is sent before the token request begins, so the caller hears that
                    // the dialog was accepted even if onFailure follows from the token step.
                    getABOTokenAndPay(billingClient, callback);
                } else {
                    String errmsg=getABOErrorMessage(code);
                    SDKLog.e( TAG,"ABO 告知弹窗中断，原因: " +errmsg );
                    // A cancelled dialog is kept apart from other failures. USER_CANCELED calls
                    // onCancel with no code, and anything else calls onFailure with the code and a
                    // message built from getABOErrorMessage.
                    if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(code, "告知弹窗失败: " + errmsg );
                        }
                    }
                }
            }
        });
    }

    private void getABOTokenAndPay(BillingClient billingClient, ABOTokenCallback callback) {
        billingClient.createAlternativeBillingOnlyReportingDetailsAsync(new AlternativeBillingOnlyReportingDetailsListener() {
            @Override
            public void onAlternativeBillingOnlyTokenResponse(BillingResult billingResult, AlternativeBillingOnlyReportingDetails details) {
                int code = billingResult.getResponseCode();
                // Both an OK code and non-null details are required. An OK reply with null details
                // takes the failure branch, so onFailure receives code OK with the text for OK.
                if (code == BillingClient.BillingResponseCode.OK && details != null) {
                   String token = details.getExternalTransactionToken();
                    SDKLog.d( TAG,"获取到 ABO transactionToken 成功: " + token);
                    // 传递外部交易令牌
                    if(Phoneuitl.not_empty(token)){
                        if (callback != null) {
                            callback.onTokenSuccess(token);
                        }
                    }
                } else {
                    String errmsg=getABOErrorMessage(code);
                    SDKLog.e( TAG,"获取 ABO Token 失败，原因: " + errmsg + " | Debug: " + billingResult.getDebugMessage());
                    if (callback != null) {
                        callback.onFailure(code, "Token获取失败: " + errmsg );
                    }
                }
            }
        });
    }


    /**
     * Receives the result of checkABOAvailability. Exactly one method is called per check when the
     * client is not null.
     */
    public interface ABOCheckCallback {
        void onAvailable();
        void onUnavailable(int code, String debugMessage);
    }


    /**
     * Shared by the dialog flow and the user-choice listener, but the user-choice listener only
     * ever calls onTokenSuccess.
     */
    public interface ABOTokenCallback {
        void onStart();
        void onCancel();
        void onFailure(int code, String message);
        void onTokenSuccess(String transactionToken);
    }


    /**
     * Play Billing calls the returned listener, once it is registered on a BillingClient, when the
     * user picks alternative billing. The listener makes no Play call itself and forwards the
     * token from UserChoiceDetails.
     */
    public UserChoiceBillingListener createUserChoiceBillingListener(ABOTokenCallback callback) {
        return new UserChoiceBillingListener() {
            @Override
            public void userSelectedAlternativeBilling(UserChoiceDetails details) {
                SDKLog.d( TAG,"UserChoiceDetails.Product:"+details.getProducts() );
                String externalTransactionToken = details.getExternalTransactionToken();
                SDKLog.d( TAG,"externalTransactionToken:"+externalTransactionToken );
                if(Phoneuitl.not_empty(externalTransactionToken)){
                    if (callback != null) {
                        callback.onTokenSuccess(externalTransactionToken);
                    }
                }

            }
        };
    }


    private void logDeviceIP() {
        SDKLog.d( TAG,"--- [DEBUG] 当前设备网络 IP --- : " +  Phoneuitl.getIPAddress()) ;

        SDKLog.d( TAG,"--- [提示] ABO 检测失败通常是因为 IP 归属地不支持（需韩国/印度/欧洲等） ---");
    }


    /**
     * The text is used only in logs and onFailure messages; callbacks still receive the raw int
     * code.
     */
    private String getABOErrorMessage(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                return "OK(成功)";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED(用户取消): 不继续交易。";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE(服务不可用): 暂时性网络或服务器错误。";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE(结算不可用): 用户不在符合条件的国家/地区，或账号未成功在Play管理中心注册此计划。";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR(开发者错误): 请求中存在错误，请检查代码参数或清单配置。";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR(内部错误): 请勿继续进行交易。";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED: 当前设备上的 Play 商店不支持备选结算系统 API。";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED(服务断开): 请重新与 Google Play 建立连接。";
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return "NETWORK_ERROR(网络错误): 暂时性错误，应该重试。";
            // Codes not listed, such as ITEM_UNAVAILABLE or SERVICE_TIMEOUT, end here and show
            // their raw number after the prefix.
            default:
                return "未知错误码: " + code;
        }
    }
}

/*
 * Wraps three Play Billing calls for an external content link program: checking that the program
 * is available, creating an external transaction token, and opening a web link through the billing
 * client. Every call passes the same billing program value 1 and reports back through its own
 * callback interface, and nothing is stored between calls. The code does not enforce any order
 * among these calls. When the availability check fails, handleErrorLog also writes a detailed log
 * line for it.
 */
package com.android.splus.sdk._linksdk.Payment;

import android.app.Activity;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingProgramAvailabilityDetails;
import com.android.billingclient.api.BillingProgramAvailabilityListener;
import com.android.billingclient.api.BillingProgramReportingDetails;
import com.android.billingclient.api.BillingProgramReportingDetailsListener;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.LaunchExternalLinkParams;
import com.android.billingclient.api.LaunchExternalLinkResponseListener;
import com.android.splus.sdk.apiinterface.SDKLog;

/**
 * 外部内容链接业务逻辑处理类
 * 负责：支持外部内容链接检测、外部拉起收银台
 */
public class ExternalLinkHandler {

    private static final String TAG = "ExternalLinkHandler";

    /**
     * 外部内容链接验证回调
     */
    public interface ExternalLinkCheckCallback {
        void onAvailable();
        /**
         * errorCode and errorMsg are the BillingResult response code and debug message, passed
         * through unchanged.
         */
        void onUnavailable(int errorCode, String errorMsg);
    }

    /**
     * 外部收银台拉起回调
     */
    public interface ExternalLinkPayCallback {
        void onLaunchSuccess();
        /**
         * Used both when the URL is rejected before any billing call and when the launch itself
         * fails, so the receiver cannot tell the two cases apart.
         */
        void onUnavailable();
    }

    /**
     * 外部交易Token回调
     */
    public interface TokenCallback {
        void onTokenSuccess(String token);
        /**
         * Carries no reason; the response code only reaches the log.
         */
        void onTokenFail();
    }

    // ==========================================
    // 功能 1：外部内容链接可用性检查 (支持外部链接鉴权)
    // ==========================================
    public static void checkAvailability(BillingClient billingClient, final ExternalLinkCheckCallback callback) {
        // A null client returns without calling the callback, so the caller never hears back. The
        // same holds in getExternalToken.
        if (billingClient == null) return;
        // Only an OK response code counts as available; the details object is never read.
        billingClient.isBillingProgramAvailableAsync(
                1,
                new BillingProgramAvailabilityListener() {
                    @Override
                    public void onBillingProgramAvailabilityResponse(BillingResult billingResult, BillingProgramAvailabilityDetails billingProgramDetails) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            SDKLog.d(TAG, "支持外部内容链接 检测通过：当前环境支持外部内容链接");
                            if (callback != null) callback.onAvailable();
                        } else {
                            // 处理异常逻辑
                            handleErrorLog("支持外部内容链接 权限检测失败", billingResult);
                            // handleErrorLog runs first, so the classified log line is written
                            // before the callback fires.
                            if (callback != null) callback.onUnavailable(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                }
        );
    }

    // ==========================================
    // 功能 2：在我们的 SDK 中（支持外部内容链接鉴权）：生成并获取 ReportingToken
    // ==========================================
    public static void getExternalToken(BillingClient billingClient, final TokenCallback callback) {
        if (billingClient == null) return;

        SDKLog.d(TAG, "开始获取外部交易 Token...");
        // Requests reporting details under the same program value that the availability check and
        // link launch use.
        BillingProgramReportingDetailsParams reportingDetailsParams = BillingProgramReportingDetailsParams
                .newBuilder()
                .setBillingProgram(1)
                .build();

        billingClient.createBillingProgramReportingDetailsAsync(
                reportingDetailsParams,
                new BillingProgramReportingDetailsListener() {
                    @Override
                    public void onCreateBillingProgramReportingDetailsResponse(
                            BillingResult billingResult,
                            BillingProgramReportingDetails billingProgramReportingDetails) {

                        // A token is passed on only when the code is OK and the details object
                        // exists. Either condition failing ends in onTokenFail.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                billingProgramReportingDetails != null) {

                            String token = billingProgramReportingDetails.getExternalTransactionToken();
                            SDKLog.d(TAG, "成功拿到外部交易 Token: " + token);

                            if (callback != null) {
                                callback.onTokenSuccess(token);
                            }
                        } else {
                            SDKLog.e(TAG, "获取外部交易 Token 失败，Code: " + billingResult.getResponseCode());
                            if (callback != null) {
                                callback.onTokenFail();
                            }
                        }
                    }
                }
        );
    }

    // ==========================================
    // 功能 3：在我们的 SDK 中（支持外部内容链接鉴权）：外部拉起收银台
    // ==========================================
    public static void launchExternalBrowser(Activity activity, BillingClient billingClient, String targetUrl, final ExternalLinkPayCallback callback) {
        if (targetUrl == null || targetUrl.trim().isEmpty() || (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://"))) {
            SDKLog.e(TAG, "目标 URL 格式错误或为空，无法唤起外部浏览器: " + targetUrl);
            if (callback != null) callback.onUnavailable();
            return;
        }

        SDKLog.d(TAG, "准备唤起浏览器，URL: " + targetUrl);

        // Program, link type and launch mode are all passed as 1, and the URI is parsed from the
        // string checked above.
        LaunchExternalLinkParams params = LaunchExternalLinkParams
                .newBuilder()
                .setBillingProgram(1)
                .setLinkUri(Uri.parse(targetUrl))
                .setLinkType(1)
                .setLaunchMode(1)
                .build();

        billingClient.launchExternalLink(
                activity,
                params,
                new LaunchExternalLinkResponseListener() {
                    @Override
                    public void onLaunchExternalLinkResponse(BillingResult billingResult) {
                        // Any non-OK code, including a user cancel, maps to onUnavailable.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            SDKLog.d(TAG, "浏览器唤起成功");
                            if (callback != null) callback.onLaunchSuccess();
                        } else {
                            SDKLog.e(TAG, "浏览器唤起失败，Code: " + billingResult.getResponseCode());
                            if (callback != null) callback.onUnavailable();
                        }
                    }
                }
        );
    }

    // ==========================================
    // Error Log Utils（支持外部内容链接鉴权）
    // ==========================================
    private static void handleErrorLog(String scene, BillingResult billingResult) {
        // Called only from checkAvailability. It maps the response code to a readable label for
        // the log and never changes control flow.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        String errorExplain;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errorExplain = "FEATURE_NOT_SUPPORTED：设备不支持外部内容链接 API。";
                break;
            // These three codes share one label, which groups them as transient connection or
            // service problems.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                errorExplain = "网络/服务断开：暂时性错误。";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                errorExplain = "USER_CANCELED：用户取消了操作。";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorExplain = "BILLING_UNAVAILABLE：用户不在白名单或地区不支持。";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                errorExplain = "DEVELOPER_ERROR：请求参数错误。";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                errorExplain = "ERROR：内部错误。请重试。";
                break;
            // Any code not listed gets a label carrying its raw number.
            default:
                errorExplain = "其他未定义错误 Code: " + responseCode;
                break;
        }

        SDKLog.e(TAG, "【外部链接异常】环节: " + scene + " | 错误分析: " + errorExplain + " | DebugMsg: " + debugMessage);
    }
}

/*
 * Runs LINE login and account binding with no compile-time dependency on the LINE SDK. The SDK is
 * detected once by loading its login API class; when it is absent, every public entry point logs a
 * warning and returns. Both start methods share one flow and differ only in the mPendingBind flag
 * set before the login intent is launched with request code 7000. The host forwards results to
 * onActivityResult, which parses the LINE result by reflection. It reports to the single stored
 * listener and uses the flag to choose between bind success and login success.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Line 登录与绑定。
 *
 * <p>未集成 Line SDK 时，对外方法仅记录告警日志并跳过。
 * 对 Line SDK 的调用全部由内嵌的 {@link LineInternalHandler} 通过反射完成。
 */
public final class LineModel {

    private static final String TAG = "GoogleSDK";

    /** Line SDK 登录入口类全名，用于运行期集成检测。 */
    private static final String LINE_LOGIN_API_CLASS = "com.linecorp.linesdk.auth.LineLoginApi";

    /**
     * Both flows share this code and only the flag tells them apart, so a second start before the
     * result arrives overwrites the flag and listener of the first.
     */
    public static final int REQUEST_CODE_LINE = 7000;

    private static volatile LineModel sInstance;

    /**
     * The checked flag is written after the result, so a thread that sees it true also sees the
     * final availability value.
     */
    private static volatile boolean sLineSdkChecked = false;
    private static volatile boolean sLineSdkAvailable = false;

    private LineModel() {
    }

    public static LineModel getInstance() {
        if (sInstance == null) {
            synchronized (LineModel.class) {
                if (sInstance == null) {
                    sInstance = new LineModel();
                }
            }
        }
        return sInstance;
    }

    /**
     * 探测接入方是否引入了 Line SDK 依赖。结果会被缓存，避免重复反射。
     */
    public static boolean isLineSdkAvailable() {
        if (!sLineSdkChecked) {
            synchronized (LineModel.class) {
                if (!sLineSdkChecked) {
                    try {
                        // Only a ClassNotFoundException is treated as the SDK being absent; any
                        // other Throwable from loading reaches the caller.
                        Class.forName(LINE_LOGIN_API_CLASS);
                        sLineSdkAvailable = true;
                    } catch (ClassNotFoundException e) {
                        sLineSdkAvailable = false;
                        Log.w(TAG, "Line SDK not on classpath; Line login/bind disabled. (" + e.getMessage() + ")");
                    }
                    sLineSdkChecked = true;
                }
            }
        }
        return sLineSdkAvailable;
    }

    /** 标记 Line 登录是否为「绑定」流程。 */
    private volatile boolean mPendingBind;

    private LineAuthListener mAuthListener;

    public interface LineAuthListener {
        void onLoginSuccess(String accessToken, String email);

        void onBindSuccess(String accessToken, String email);

        void onCancel();

        void onError(String message);
    }

    public void startLineLogin(Activity activity, LineAuthListener listener) {
        if (!ensureLineSdkOrLog("startLineLogin")) {
            return;
        }
        try {
            SDKLog.d(TAG, "进入SDK Line登录  line_channel_id :" + UserDataModel.getInstance().line_channel_id);
            // Cleared so an unfinished earlier bind cannot turn this login's result into a bind
            // callback.
            mPendingBind = false;
            mAuthListener = listener;
            // A null or finishing Activity returns with no callback; reflection failures inside
            // are reported as onError.
            LineInternalHandler.loginWithLine(this, activity);
        } catch (Exception e) {
            Log.d(TAG, "Line login ERROR:" + e.toString());
        }
    }

    public void startLineBind(Activity activity, LineAuthListener listener) {
        if (!ensureLineSdkOrLog("startLineBind")) {
            return;
        }
        try {
            mPendingBind = true;
            mAuthListener = listener;
            LineInternalHandler.loginWithLine(this, activity);
        } catch (Exception e) {
            Log.d(TAG, "Line login ERROR:" + e.toString());
        }
    }

    private boolean ensureLineSdkOrLog(String method) {
        if (isLineSdkAvailable()) {
            return true;
        }
        Log.w(TAG, "LineModel." + method + ": Line SDK not integrated, skip.");
        return false;
    }

    /**
     * Results that arrive while the SDK is absent are dropped without notifying the listener.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode != REQUEST_CODE_LINE) {
            return;
        }
        if (!isLineSdkAvailable()) {
            Log.w(TAG, "LineModel.onActivityResult: Line SDK absent, ignore requestCode=" + requestCode);
            return;
        }
        LineInternalHandler.handleLineLoginResult(this, data);
    }

    /**
     * 通过反射调用 Line SDK 的实际逻辑，仅在确认 Line SDK 存在后调用。
     */
    private static final class LineInternalHandler {

        /**
         * Class names are kept as strings so this class loads without the LINE SDK.
         */
        private static final String CLS_LINE_LOGIN_API = "com.linecorp.linesdk.auth.LineLoginApi";
        private static final String CLS_LINE_AUTH_PARAMS = "com.linecorp.linesdk.auth.LineAuthenticationParams";
        private static final String CLS_LINE_AUTH_PARAMS_BUILDER = CLS_LINE_AUTH_PARAMS + "$Builder";
        private static final String CLS_LINE_SCOPE = "com.linecorp.linesdk.Scope";
        private static final String CLS_LINE_API_RESPONSE_CODE = "com.linecorp.linesdk.LineApiResponseCode";

        static void loginWithLine(LineModel owner, Activity activity) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                String channelId = UserDataModel.getInstance().line_channel_id;

                Class<?> scopeCls = Class.forName(CLS_LINE_SCOPE);
                Object profileScope = scopeCls.getField("PROFILE").get(null);
                Object openIdScope = scopeCls.getField("OPENID_CONNECT").get(null);
                Object emailScope = scopeCls.getField("OC_EMAIL").get(null);
                // The scopes are read as static fields, so a missing field makes the launch fail
                // and reach the catch below.
                List<Object> scopes = Arrays.asList(profileScope, openIdScope, emailScope);

                Class<?> builderCls = Class.forName(CLS_LINE_AUTH_PARAMS_BUILDER);
                Object builder = builderCls.getDeclaredConstructor().newInstance();
                builderCls.getMethod("scopes", List.class).invoke(builder, scopes);
                Object params = builderCls.getMethod("build").invoke(builder);

                Class<?> paramsCls = Class.forName(CLS_LINE_AUTH_PARAMS);
                Class<?> loginApiCls = Class.forName(CLS_LINE_LOGIN_API);
                // The lookup needs the exact parameter types, and invoke gets a null target
                // because getLoginIntent is static.
                Method getLoginIntent = loginApiCls.getMethod("getLoginIntent",
                        Context.class, String.class, paramsCls);
                Intent loginIntent = (Intent) getLoginIntent.invoke(null, activity, channelId, params);
                activity.startActivityForResult(loginIntent, REQUEST_CODE_LINE);
            } catch (Throwable t) {
                Log.e(TAG, "LineInternalHandler.loginWithLine failed", t);
                owner.mPendingBind = false;
                LineAuthListener listener = owner.mAuthListener;
                if (listener != null) {
                    listener.onError(t.getMessage() != null ? t.getMessage() : "line login failed");
                }
            }
        }

        /**
         * The listener is copied first so the catch block reports to the same one.
         */
        static void handleLineLoginResult(LineModel owner, Intent data) {
            LineAuthListener listener = owner.mAuthListener;
            try {
                Class<?> loginApiCls = Class.forName(CLS_LINE_LOGIN_API);
                Method getResultFromIntent = loginApiCls.getMethod("getLoginResultFromIntent", Intent.class);
                Object loginResult = getResultFromIntent.invoke(null, data);
                if (loginResult == null) {
                    owner.mPendingBind = false;
                    if (listener != null) {
                        listener.onError("line result null");
                    }
                    return;
                }

                Object responseCode = loginResult.getClass().getMethod("getResponseCode").invoke(loginResult);
                Class<?> responseCodeCls = Class.forName(CLS_LINE_API_RESPONSE_CODE);
                // noinspection unchecked
                Object successConst = Enum.valueOf((Class<Enum>) responseCodeCls, "SUCCESS");
                // noinspection unchecked
                Object cancelConst = Enum.valueOf((Class<Enum>) responseCodeCls, "CANCEL");

                if (successConst.equals(responseCode)) {
                    String accessToken = extractAccessToken(loginResult);
                    String email = extractEmail(loginResult);
                    // The flag set by the start method decides which success callback runs.
                    if (owner.mPendingBind) {
                        owner.mPendingBind = false;
                        if (listener != null) {
                            listener.onBindSuccess(accessToken, email);
                        }
                    } else {
                        if (listener != null) {
                            listener.onLoginSuccess(accessToken, email);
                        }
                    }
                } else if (cancelConst.equals(responseCode)) {
                    Log.d(TAG, "LINE Login Canceled by user.");
                    owner.mPendingBind = false;
                    if (listener != null) {
                        listener.onCancel();
                    }
                } else {
                    String errorData = extractErrorString(loginResult);
                    Log.d(TAG, "Login FAILED:" + errorData);
                    owner.mPendingBind = false;
                    if (listener != null) {
                        listener.onError(errorData == null || errorData.isEmpty() ? "line login failed" : errorData);
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "LineInternalHandler.handleLineLoginResult failed", t);
                owner.mPendingBind = false;
                if (listener != null) {
                    listener.onError(t.getMessage() != null ? t.getMessage() : "line parse failed");
                }
            }
        }

        /**
         * Follows result, credential, access token, then token string, and a null at any step
         * gives an empty string. A reflection failure here propagates, so handleLineLoginResult
         * reports onError even after a SUCCESS code.
         */
        private static String extractAccessToken(Object loginResult) throws Exception {
            Object credential = loginResult.getClass().getMethod("getLineCredential").invoke(loginResult);
            if (credential == null) {
                return "";
            }
            Object token = credential.getClass().getMethod("getAccessToken").invoke(credential);
            if (token == null) {
                return "";
            }
            Object tokenString = token.getClass().getMethod("getTokenString").invoke(token);
            return tokenString == null ? "" : tokenString.toString();
        }

        /**
         * Every failure here turns into an empty string, so a missing email never fails a
         * successful login.
         */
        private static String extractEmail(Object loginResult) {
            try {
                Object idToken = loginResult.getClass().getMethod("getLineIdToken").invoke(loginResult);
                if (idToken == null) {
                    return "";
                }
                Object email = idToken.getClass().getMethod("getEmail").invoke(idToken);
                if (email == null) {
                    return "";
                }
                String emailStr = email.toString();
                return Phoneuitl.not_empty(emailStr) ? emailStr : "";
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Reflection errors are swallowed and give an empty string.
         */
        private static String extractErrorString(Object loginResult) {
            try {
                Object errorData = loginResult.getClass().getMethod("getErrorData").invoke(loginResult);
                return errorData == null ? "" : errorData.toString();
            } catch (Exception e) {
                return "";
            }
        }
    }
}

/*
 * Runs a Twitter OAuth 2.0 PKCE authorization through one shared instance. startTwitterLogin or
 * startTwitterBind stores a listener, a random state prefixed with login or band, the client
 * settings and a fresh verifier, then builds the authorization URL by reflection and opens it. The
 * redirect reaches TwitterCallbackActivity, which calls handleIntentCallback; that method checks
 * the state and hands the code and verifier to the listener. The listener and expected state are
 * cleared after a callback is handled or after the launch fails.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.lang.reflect.Method;
import java.security.SecureRandom;

/**
 * Twitter(X) OAuth2 + PKCE 登录/绑定逻辑。
 *
 * 通过反射调用 Twitter API SDK 的 {@code TwitterOAuth20Service} / {@code PKCE} 类，
 * 避免强依赖；若当前依赖关系下这些类不存在，则在调用时回调错误“Twitter SDK not integrated”。
 */
public final class TwitterModel {

    private static final String TAG = "GoogleSDK";

    private static volatile TwitterModel sInstance;

    /**
     * Cached result of the classpath probe: null until the first check, then TRUE or FALSE for the
     * rest of the process.
     */
    private static volatile Boolean sTwitterClassFound;

    private String mClientId;
    private String mClientSecret;
    private String mCallbackUrl;
    private String mCodeVerifier;

    /**
     * One shared SecureRandom supplies both the state suffix and the code verifier.
     */
    private static final SecureRandom sSecureRandom = new SecureRandom();

    /**
     * Space-separated OAuth scopes passed to the TwitterOAuth20Service constructor.
     */
    private static final String TWITTER_SCOPE = "tweet.read users.read offline.access users.email";

    /** 本次授权请求期望的 OAuth state（login 或 band 前缀加随机串），用于校验回调。 */
    private String mExpectedOAuthState;

    private static final String OAUTH_STATE_LOGIN = "login";
    private static final String OAUTH_STATE_BAND = "band";

    /** 传给 PKCE#setCodeVerifier 的固定值。 */
    private static final String PKCE_VERIFIER_INTERNAL = "secure_code_verifier";

    public interface TwitterAuthListener {
        void onAuthSuccess(String authorizationCode, String codeVerifier);

        void onError(String message);
    }

    private TwitterModel() {
    }

    public static TwitterModel getInstance() {
        if (sInstance == null) {
            synchronized (TwitterModel.class) {
                if (sInstance == null) {
                    sInstance = new TwitterModel();
                }
            }
        }
        return sInstance;
    }

    public static boolean isTwitterAvailable() {
        // The volatile is read once outside the lock, so only the first callers take the lock and
        // run Class.forName.
        Boolean cached = sTwitterClassFound;
        if (cached != null) {
            return cached;
        }
        synchronized (TwitterModel.class) {
            if (sTwitterClassFound != null) {
                return sTwitterClassFound;
            }
            try {
                Class.forName("com.twitter.clientlib.auth.TwitterOAuth20Service");
                sTwitterClassFound = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                // A missing class is cached as FALSE, so the probe is not repeated.
                Log.w(TAG, "Twitter SDK not on classpath; Twitter auth disabled. (" + e.getMessage() + ")");
                sTwitterClassFound = Boolean.FALSE;
            }
            return sTwitterClassFound;
        }
    }

    public void startTwitterLogin(Activity activity, TwitterAuthListener listener) {
        startTwitterOAuth(activity, true, listener);
    }

    public void startTwitterBind(Activity activity, TwitterAuthListener listener) {
        startTwitterOAuth(activity, false, listener);
    }

    private void startTwitterOAuth(Activity activity, boolean isLogin, TwitterAuthListener listener) {
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onError("activity is null or finishing");
            }
            return;
        }
        if (!isTwitterAvailable()) {
            Log.w(TAG, "startTwitterOAuth: Twitter SDK not integrated, skip.");
            if (listener != null) {
                listener.onError("Twitter SDK not integrated");
            }
            return;
        }
        // The listener and expected state are stored here, before the clientId check, and that
        // check returns without clearing them. A login state looks like "login." followed by 43
        // URL-safe characters.
        mAuthListener = listener;
        mExpectedOAuthState = (isLogin ? OAUTH_STATE_LOGIN : OAUTH_STATE_BAND) + "." + newCodeVerifier();

        mClientId = UserDataModel.getInstance().twitter_client_id;
        // Phoneuitl.not_empty decides whether the id is usable; if not, a message is shown and the
        // error is reported to the listener.
        if (!Phoneuitl.not_empty(mClientId)) {
            CommonModel.getInstance().showMsg(activity, "clientId is null");
            if (listener != null) {
                listener.onError("clientId is null");
            }
            return;
        }
        mClientSecret = UserDataModel.getInstance().twitter_client_secret;
        mCallbackUrl = UserDataModel.getInstance().twitter_callback_url;
        // A separate random value from the one in the state, so the verifier never appears in the
        // state parameter.
        mCodeVerifier = newCodeVerifier();
        TwitterInternalHandler.startOAuthWithPkce(this, activity);
    }

    private static String newCodeVerifier() {
        // 32 bytes are 256 bits, and at 6 bits per character that is 42.67, rounded up to 43
        // characters with NO_PADDING. URL_SAFE uses - and _ instead of + and /, and NO_WRAP stops
        // line breaks from entering the value.
        byte[] bytes = new byte[32];
        sSecureRandom.nextBytes(bytes);
        return android.util.Base64.encodeToString(bytes,
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    /**
     * 授权回调到达时调用。
     *
     * @param code  Twitter 回调中的 {@code code}
     * @param state 回调中的 {@code state}
     */
    public void handleIntentCallback(String code, String state) {
        Log.d(TAG, "handleIntentCallback code=" + code + " state=" + state);
        // An empty or null code reports an error, which also clears any pending request.
        if (TextUtils.isEmpty(code)) {
            notifyError("authorization code is empty");
            return;
        }
        // A callback with nothing pending, because it was already handled, failed or never
        // started, is rejected.
        if (mExpectedOAuthState == null || mAuthListener == null) {
            notifyError("no pending twitter auth");
            return;
        }
        // The state ties the redirect to the request started here. A mismatch clears the pending
        // request, so a later correct redirect is rejected as well.
        if (!mExpectedOAuthState.equals(state)) {
            notifyError("oauth state mismatch");
            return;
        }
        TwitterAuthListener listener = mAuthListener;
        // The fields are cleared before the listener is called, so a duplicate redirect lands in
        // the "no pending" branch. mCodeVerifier is kept until the next start.
        mAuthListener = null;
        mExpectedOAuthState = null;
        listener.onAuthSuccess(code, mCodeVerifier);
    }

    private void notifyError(String message) {
        // Clears the pending request first, then reports; without a listener the message is only
        // logged.
        TwitterAuthListener l = mAuthListener;
        mAuthListener = null;
        mExpectedOAuthState = null;
        if (l != null) {
            l.onError(message);
        } else {
            SDKLog.d(TAG, "twitter auth error (no listener): " + message);
        }
    }

    /** 持有当前 Authorization 请求的授权码监听器。 */
    private TwitterAuthListener mAuthListener;

    /** 通过反射构造授权 URL 并用浏览器打开。 */
    private static final class TwitterInternalHandler {
        /**
         * Calls TwitterOAuth20Service(clientId, secret, callback, scope), builds a PKCE object
         * with method PLAIN, the fixed verifier constant and mCodeVerifier as challenge, then
         * calls getAuthorizationUrl(pkce, state).
         */
        static void startOAuthWithPkce(TwitterModel model, Activity activity) {
            // The listener is captured before the try because the catch clears the field.
            TwitterAuthListener listener = model.mAuthListener;
            try {
                Class<?> twitterServiceClass = Class.forName("com.twitter.clientlib.auth.TwitterOAuth20Service");
                Object twitterService = twitterServiceClass
                        .getConstructor(String.class, String.class, String.class, String.class)
                        .newInstance(model.mClientId, model.mClientSecret, model.mCallbackUrl, TWITTER_SCOPE);

                Class<?> pkceClass = Class.forName("com.github.scribejava.core.pkce.PKCE");
                Object pkce = pkceClass.getDeclaredConstructor().newInstance();
                Class<?> pkceMethodEnum = Class.forName("com.github.scribejava.core.pkce.PKCECodeChallengeMethod");
                // The raw Class cast is needed for Enum.valueOf because the enum type is only
                // known at runtime.
                Object plainMethod = Enum.valueOf((Class) pkceMethodEnum, "PLAIN");
                pkceClass.getMethod(M_SET_CODE_CHALLENGE_METHOD, pkceMethodEnum)
                        .invoke(pkce, plainMethod);
                pkceClass.getMethod(M_SET_CODE_VERIFIER, String.class).invoke(pkce, PKCE_VERIFIER_INTERNAL);
                // With PLAIN the challenge sent is mCodeVerifier itself, the same value later
                // passed to onAuthSuccess.
                pkceClass.getMethod(M_SET_CODE_CHALLENGE, String.class).invoke(pkce, model.mCodeVerifier);

                Object authUrl;
                Method getAuthorizationUrl = twitterServiceClass
                        .getMethod(M_GET_AUTHORIZATION_URL, pkceClass, String.class);
                authUrl = getAuthorizationUrl.invoke(twitterService, pkce, model.mExpectedOAuthState);
                // A null URL is turned into an exception so that it follows the same failure path.
                if (authUrl == null) {
                    throw new IllegalStateException("authorizationUrl is null");
                }
                String url = authUrl.toString();
                Log.d(TAG, "authorizationUrl: " + url);
                // ACTION_VIEW opens the URL in a handling app; an ActivityNotFoundException would
                // also land in the catch.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Throwable e) {
                Log.e(TAG, "TwitterInternalHandler.startOAuthWithPkce failed", e);
                model.mExpectedOAuthState = null;
                model.mAuthListener = null;
                if (listener != null) {
                    listener.onError(e.getMessage() != null ? e.getMessage() : "twitter oauth failed");
                }
            }
        }
    }

    /**
     * Method names looked up by reflection on the PKCE and service classes.
     */
    private static final String M_SET_CODE_CHALLENGE = "setCodeChallenge";
    private static final String M_SET_CODE_VERIFIER = "setCodeVerifier";
    private static final String CLS_PKCE = "com.github.scribejava.core.pkce.PKCE";
    private static final String M_GET_AUTHORIZATION_URL = "getAuthorizationUrl";
    private static final String M_SET_CODE_CHALLENGE_METHOD = "setCodeChallengeMethod";
    private static final String CLS_PKCE_CODE_CHALLENGE_METHOD = "com.github.scribejava.core.pkce.PKCECodeChallengeMethod";
    private static final String ENUM_PLAIN = "PLAIN";
    private static final String CLS_TWITTER_OAUTH20_SERVICE = "com.twitter.clientlib.auth.TwitterOAuth20Service";
}

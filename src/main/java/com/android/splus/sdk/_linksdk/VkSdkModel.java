/*
 * Runs the VK ID OAuth2 authorization-code flow with PKCE in the external browser, then trades the
 * returned code for tokens. The singleton creates its code verifier and S256 challenge once, in
 * the constructor. startAuthorization checks that VK is usable, builds the authorization URL and
 * opens it with an ACTION_VIEW intent. Building the URL also stores the redirect URI in a shared
 * field. getAccessToken later posts the code, that same verifier and that redirect URI to the
 * token endpoint, then hands the token bundle to GoogleSDK.vk_login. It therefore has to run after
 * startAuthorization in the same process.
 */
package com.android.splus.sdk._linksdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * VkSdkModel:
 * - Browser-based VK ID authorization with PKCE and authorization code exchange.
 * - VK SDK presence is detected by class lookup.
 */
public final class VkSdkModel {

    private static final String TAG = "VkSdkModel";

    /**
     * The VK SDK counts as bundled when Class.forName can load this class name; in the shown code
     * the name is used for nothing else.
     */
    private static final String CLS_VK_CORE = "com.vk.api.sdk.VK";

    // --- OAuth2 endpoints (VK ID) ---
    private static final String AUTH_BASE  = "https://id.vk.com/authorize";
    /**
     * Used by getAccessToken unless UserDataModel supplies a non-empty vk_token_url.
     */
    private static final String TOKEN_URL  = "https://id.vk.com/oauth2/auth";

    // --- OAuth2 queries / values ---
    private static final String Q_RESPONSE_TYPE            = "response_type";
    private static final String Q_CLIENT_ID                = "client_id";
    private static final String Q_REDIRECT_URI             = "redirect_uri";
    private static final String Q_SCOPE                    = "scope";
    private static final String Q_STATE                    = "state";
    private static final String Q_CODE_CHALLENGE_METHOD    = "code_challenge_method";
    private static final String Q_CODE_CHALLENGE           = "code_challenge";

    private static final String V_RESPONSE_TYPE_CODE       = "code";
    private static final String V_CHALLENGE_METHOD_S256    = "S256";
    private static final String V_SCOPE_EMAIL              = "email";
    /**
     * Null until isVkSdkClassPresent first runs, then TRUE or FALSE for the rest of the process.
     * It is volatile so the unlocked fast-path read sees a value written inside the lock.
     */
    private static volatile Boolean sVkSdkClassFound;
    /**
     * Volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * object.
     */
    private static volatile VkSdkModel sInstance;

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each constructing one.
     */
    public static VkSdkModel getInstance() {
        if (sInstance == null) {
            synchronized (VkSdkModel.class) {
                if (sInstance == null) sInstance = new VkSdkModel();
            }
        }
        return sInstance;
    }

    // --------------------------------------------------------------------------------------------
    // PKCE state
    // --------------------------------------------------------------------------------------------
    String codeVerifier;
    /**
     * Base64url SHA-256 of codeVerifier. It goes into the authorization URL, while the verifier
     * itself is sent only at token exchange. Both are fixed for the life of the singleton, so
     * every authorization in the process reuses the same pair.
     */
    String codeChallenge;
    /**
     * Redirect URI used in the authorization request; sent again in the token exchange.
     */
    String redirect_url;


    /**
     * Generating the PKCE pair here means codeChallenge is already set when buildAuthUrl reads it.
     */
    private VkSdkModel() {
        Log.d(TAG, "VkSdkModel");
        codeVerifier = VkInternalHandler.generateCodeVerifier();
        codeChallenge = VkInternalHandler.generateCodeChallenge(codeVerifier);
    }


    /**
     * Same double-checked pattern as getInstance, so the class lookup runs at most once per
     * process.
     */
    public static boolean isVkSdkClassPresent() {
        if (sVkSdkClassFound != null) {
            return sVkSdkClassFound.booleanValue();
        }
        synchronized (VkSdkModel.class) {
            if (sVkSdkClassFound != null) {
                return sVkSdkClassFound.booleanValue();
            }

            boolean classPresent;
            try {
                Class.forName(CLS_VK_CORE);
                classPresent = true;
            } catch (ClassNotFoundException e) {
                classPresent = false;
            }

            // Once the field is non-null, later calls return from the fast path without locking.
            sVkSdkClassFound = classPresent ? Boolean.TRUE : Boolean.FALSE;
            return sVkSdkClassFound.booleanValue();
        }
    }

    /**
     * VK counts as available when the SDK class is present or, failing that, when vk_appid is
     * non-empty. For example, a build without the SDK but with vk_appid configured returns true
     * and uses the browser flow.
     */
    public static boolean isVkAvailable() {
        if (isVkSdkClassPresent())
            return true;
        if (!Phoneuitl.not_empty(UserDataModel.getInstance().vk_appid)) {
            Log.w(TAG, "VK: SDK class not found and vk_appid empty; VK auth disabled.");
            return false;
        }
        return true;
    }

    // --------------------------------------------------------------------------------------------
    // Authorization flow
    // --------------------------------------------------------------------------------------------

    /**
     * Start browser-based authorization.
     *
     * @param isLogin true -> "login" scenario; otherwise -> "bind" scenario
     */
    public void startAuthorization(Context context, Boolean isLogin) {
        // A null context only logs and returns, because both showMsg and startActivity need it.
        if (context == null) {
            Log.w(TAG, "startAuthorization: context is null");
            return;
        }
        if (!isVkAvailable()) {
            Log.w(TAG, "startAuthorization: VK not available, skip.");
            CommonModel.getInstance().showMsg(context, "VK SDK not integrated or vk_appid missing");
            return;
        }
        // The handler re-checks vk_appid itself, so a build with the SDK class but an empty app id
        // still stops there with a message.
        VkInternalHandler.startAuthorization(this, context, isLogin);
    }

    // --------------------------------------------------------------------------------------------
    // Token exchange
    // --------------------------------------------------------------------------------------------
    public void getAccessToken(String authCode, String deviceId, String state) {
        // codeVerifier must be the one whose challenge went into the auth URL. redirect_url is
        // whatever buildAuthUrl last stored, and stays null if no URL was built in this process.
        Log.d(TAG, "getAccessToken deviceId:" + deviceId);
        HashMap<String, Object> tokenParams = new HashMap<>();
        tokenParams.put("client_id", UserDataModel.getInstance().vk_appid);
        String grant_type = "authorization_code";
        tokenParams.put("grant_type", grant_type);
        tokenParams.put("code", authCode);
        tokenParams.put("code_verifier", codeVerifier);
        tokenParams.put("redirect_uri", redirect_url);
        tokenParams.put("device_id", deviceId);
        // The caller's state goes out with the request. The state later given to vk_login is read
        // from the token response instead.
        tokenParams.put("state", state);

        // The config's vk_token_url, when set, stands for the VK ID token endpoint.
        String tokenUrl = Phoneuitl.not_empty(UserDataModel.getInstance().vk_token_url) ? UserDataModel.getInstance().vk_token_url : TOKEN_URL;
        // Only the onResponse path can reach vk_login. onFailure just logs, so a failed exchange
        // tells neither the user nor the login code.
        OkHttp.post(tokenUrl, tokenParams, new OkCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        Log.d(TAG, "getAccessToken: response received");
                        String access_token = jsonResponse.optString("access_token");
                        // optString returns an empty string for a missing key, so the isEmpty test
                        // is what catches a response without access_token.
                        if (access_token != null && !access_token.isEmpty()) {
                            Log.d(TAG, "accessToken received");
                            String refresh_token = jsonResponse.optString("refresh_token");
                            String id_token = jsonResponse.optString("id_token");
                            // This shadows the method's state parameter. When the response has no
                            // state field it is an empty string, and vk_login receives that.
                            String state = jsonResponse.optString("state");
                            try {
                                // The bundle holds the three tokens plus the caller's deviceId.
                                // refresh_token and id_token are empty strings when the response
                                // lacks them.
                                JSONObject data = new JSONObject();
                                data.put("access_token", access_token);
                                data.put("refresh_token", refresh_token);
                                data.put("id_token", id_token);
                                data.put("device_id", deviceId);
                                GoogleSDK.getInstance().vk_login(data.toString(),state);
                            } catch (Exception e) {
                                e.printStackTrace();// 打印异常信息到日志
                            }
                        } else {
                            Log.d(TAG, "Failed to retrieve Access Token. Response:" + jsonResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "Error parsing response: " + e.getMessage());
                    }
                } else {
                    Log.d(TAG, "Response is null. Failed to exchange Access Token.");
                }
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, "Error exchanging Access Token: " + error);
            }
        });
    }


    // --------------------------------------------------------------------------------------------
    // Internal helpers
    // --------------------------------------------------------------------------------------------
    private static final class VkInternalHandler {

        /**
         * The model is passed in because this nested class is static and buildAuthUrl writes
         * redirect_url back into it.
         */
        static void startAuthorization(VkSdkModel vkSdkModel, Context ctx, Boolean isLogin) {
            final String clientId = UserDataModel.getInstance().vk_appid;

            if (!Phoneuitl.not_empty(clientId)) {
                CommonModel.getInstance().showMsg(ctx, "vk_appid is null");
                return;
            }

            String authUrl = buildAuthUrl(vkSdkModel, clientId, isLogin);
            if (authUrl != null) {
                try {
                    // If no activity handles the URL, startActivity throws. Catching Throwable
                    // turns that into a log line instead of a crash.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
                    ctx.startActivity(intent);
                } catch (Throwable t) {
                    Log.e(TAG, "VkInternalHandler.startAuthorization failed", t);
                }
            } else {
                Log.e(TAG, "Authorization URL is null. Cannot proceed with authorization.");
            }
        }

        static String buildAuthUrl(VkSdkModel vkSdkModel, String clientId, Boolean isLogin) {
            vkSdkModel.redirect_url = "vk" + clientId + "://vk.com/blank.html";
            try {
                // Boolean.TRUE.equals treats null like false, so a null isLogin selects the bind
                // scenario.
                String state = Boolean.TRUE.equals(isLogin) ? "login" : "bind";
                StringBuilder sb = new StringBuilder();
                // Encoding changes the redirect URI, whose ':' and '/' become %3A and %2F. The
                // fixed values and the base64url challenge contain only letters, digits, '-' and
                // '_', so they pass through unchanged.
                sb.append(AUTH_BASE).append('?')
                        .append(Q_RESPONSE_TYPE).append('=').append(URLEncoder.encode(V_RESPONSE_TYPE_CODE, "UTF-8")).append('&')
                        .append(Q_CLIENT_ID).append('=').append(URLEncoder.encode(clientId, "UTF-8")).append('&')
                        .append(Q_REDIRECT_URI).append('=').append(URLEncoder.encode(vkSdkModel.redirect_url, "UTF-8"))
                        .append('&')
                        .append(Q_SCOPE).append('=').append(URLEncoder.encode(V_SCOPE_EMAIL, "UTF-8")).append('&')
                        .append(Q_STATE).append('=').append(URLEncoder.encode(state, "UTF-8")).append('&')
                        .append(Q_CODE_CHALLENGE).append('=').append(URLEncoder.encode(vkSdkModel.codeChallenge, "UTF-8")).append('&')
                        .append(Q_CODE_CHALLENGE_METHOD).append('=').append(URLEncoder.encode(V_CHALLENGE_METHOD_S256, "UTF-8"));

                return sb.toString();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Error while building authorization URL", e);
                return null;
            }
        }


        static String generateCodeVerifier() {
            final int length = 64;
            // The verifier is 64 random bytes from SecureRandom, and its secrecy is what ties the
            // later code exchange to this app.
            SecureRandom random = new SecureRandom();
            byte[] buf = new byte[length];
            random.nextBytes(buf);
            // URL-safe Base64 without padding: 86 characters, all allowed in a PKCE verifier
            return Base64.encodeToString(buf, Base64.NO_WRAP).replace('+', '-').replace('/', '_').replace("=", "");
        }

        static String generateCodeChallenge(String verifier) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                // getBytes uses the default charset, which for this all-ASCII verifier yields the
                // same bytes as ASCII. The digest therefore matches the S256 computation from the
                // verifier text.
                byte[] digest = md.digest(verifier.getBytes());
                // A 32-byte digest encodes to 44 Base64 characters with one '=' pad, leaving 43
                // after the replacements below.
                String base64 = Base64.encodeToString(digest, Base64.NO_WRAP);
                // URL-safe without padding
                return base64.replace("+", "-").replace("/", "_").replace("=", "");
            } catch (Exception e) {
                // SHA-256 is required on every Java platform. Returning an empty string keeps the
                // constructor from throwing.
                Log.e(TAG, "generateCodeChallenge failed", e);
                return "";
            }
        }
    }
}

/*
 * Builds a PKCE authorization URL for the Xiaomi account OAuth2 endpoint, opens it in the browser,
 * and exchanges the returned code for tokens. The singleton creates its verifier and S256
 * challenge once, in the constructor. buildAuthUrl stores the redirect URI that getAccessToken
 * later sends back with the verifier, so the exchange has to follow startAuthorization on the same
 * instance. The app id comes from vk_appid, and the exchange posts to the VK ID token endpoint.
 * The token bundle goes to GoogleSDK.vk_login, just as in the VK model.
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

//小米
public class XiaoMiSdkModel {


    private static final String TAG = "XiaoMiSdkModel";
    private static volatile XiaoMiSdkModel mXiaoMiSdkModel;

    /**
     * Double-checked locking on a volatile field. The lock is taken on PaymentModel.class, so
     * creation is serialized with any other code that locks that class.
     */
    public static XiaoMiSdkModel getInstance() {
        if (mXiaoMiSdkModel == null) {
            synchronized (PaymentModel.class) {
                if (mXiaoMiSdkModel == null)
                    mXiaoMiSdkModel = new XiaoMiSdkModel();
            }
        }
        return mXiaoMiSdkModel;
    }

    /**
     * The constructor is public, so callers may also build separate instances, each with its own
     * verifier. Only the copy from getInstance is shared.
     */
    public XiaoMiSdkModel() {
        Log.d(TAG, "XiaoMiSdkModel");
        codeVerifier = generateCodeVerifier();
        codeChallenge = generateCodeChallenge(codeVerifier);
    }

    /**
     * Written only by buildAuthUrl and read by getAccessToken. It is null until an authorization
     * URL has been built.
     */
    private String redirect_url;

    // Step 1: Build authorization URL with PKCE
    public String buildAuthUrl(String app_id, Boolean isLogin) {
        redirect_url = "vk" + app_id + "://vk.com/blank.html";

        try {
            // The chosen value, login or bind, is echoed back by the server and later passed to
            // vk_login.
            String state = isLogin ? "login" : "bind";
            // Only redirect_uri and state are URL-encoded. The challenge needs no escaping because
            // base64url uses only letters, digits, '-' and '_'.
            return "https://account.xiaomi.com/oauth2/authorize?"
                    + "response_type=code"
                    + "&client_id=" + app_id
                    + "&redirect_uri=" + URLEncoder.encode(redirect_url, "UTF-8")
                    + "&scope=1 3"
                    + "&state=" + URLEncoder.encode(state, "UTF-8")
                    + "&code_challenge=" + codeChallenge
                    + "&code_challenge_method=S256";
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Error while building authorization URL", e);
            return null;
        }
    }

    // Step 2: Start authorization process


    public void startAuthorization(Context context, Boolean isLogin) {
        final String clientId = UserDataModel.getInstance().vk_appid;

        // An empty client id stops here with a message before any URL is built.
        if (!Phoneuitl.not_empty(clientId)) {
            CommonModel.getInstance().showMsg(context, "vk_appid is null");
            return;
        }

        // Build the authorization URL with PKCE parameters
        String authUrl = buildAuthUrl(clientId, isLogin);
        if (authUrl != null) {
            // Launch the authorization URL in a browser to initiate the authorization flow
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
            // The browser follows the flow, and the code returns through the vk<appid> redirect
            // URI.
            context.startActivity(intent);
        } else {
            Log.e(TAG, "Authorization URL is null. Cannot proceed with authorization.");
        }
    }


    // Helper functions to generate Code Verifier and Code Challenge
    private String codeVerifier;
    private String codeChallenge;

    /**
     * Builds a 64-character alphanumeric verifier from 64 random bytes. A byte that is already the
     * code of 'a'-'z', 'A'-'Z' or '0'-'9' is kept as that character. Any other byte is mapped by
     * its unsigned value modulo 62 into the same alphabet: byte -1 is 255, 255 % 62 = 7, giving
     * 'H'.
     */
    public static String generateCodeVerifier() {
        final int length = 64;
        SecureRandom random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();

        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        for (int i = 0; i < length; i++) {
            byte aByte = bytes[i];
            if ((aByte >= 97 && aByte <= 122) ||
                    (aByte >= 65 && aByte <= 90) ||
                    (aByte >= 48 && aByte <= 57)) {
                stringBuilder.append((char) aByte);
            } else {
                stringBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt((aByte & 0xFF) % 62));
            }
        }

        String verifier = stringBuilder.toString();
        verifier = verifier.replace('+', '-').replace('/', '_').replace("=", "");
        return verifier;
    }

    /**
     * SHA-256 of the verifier as Base64url without padding. The 32-byte hash gives 43 characters.
     */
    public static String generateCodeChallenge(String verifier) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(verifier.getBytes());
            String base64encoded = Base64.encodeToString(hash, Base64.NO_WRAP)
                    .replace("+", "-")
                    .replace("/", "_")
                    .replace("=", "");
            return base64encoded;
        } catch (Exception e) {
            // The exception is rethrown unchecked, so a failure here propagates out of the
            // constructor and getInstance.
            throw new RuntimeException("Error while generating Code Challenge", e);
        }
    }

    //_ Step 2: Exchange Authorization Code for Access Token
    public void getAccessToken(String authCode, String deviceId, String state) {
        // codeVerifier must pair with the challenge sent earlier by this same instance.
        // redirect_url is null unless buildAuthUrl has run on it.
        Log.d(TAG, "getAccessToken deviceId:" + deviceId);
        HashMap<String, Object> tokenParams = new HashMap<>();
        tokenParams.put("client_id", UserDataModel.getInstance().vk_appid);
        tokenParams.put("grant_type", "authorization_code");
        tokenParams.put("code", authCode);
        tokenParams.put("code_verifier", codeVerifier);
        tokenParams.put("redirect_uri", redirect_url);
        tokenParams.put("device_id", deviceId);
        tokenParams.put("state", state);
        // The token URL is fixed here; unlike the VK model, there is no vk_token_url override.
        OkHttp.post("https://id.vk.com/oauth2/auth", tokenParams, new OkCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        Log.d(TAG, "getAccessToken: response received");
                        String access_token = jsonResponse.optString("access_token");
                        // optString gives an empty string for a missing key, so the isEmpty test
                        // is what catches a response without a token.
                        if (access_token != null && !access_token.isEmpty()) {
                            Log.d(TAG, "accessToken received");
                            String refresh_token = jsonResponse.optString("refresh_token");
                            String id_token = jsonResponse.optString("id_token");
                            // This state is read from the response and shadows the parameter. It
                            // is an empty string when the field is absent.
                            String state = jsonResponse.optString("state");
                            try {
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
                // Failures are only logged, and no further callback is made.
                Log.e(TAG, "Error exchanging Access Token: " + error);
            }
        });
    }
}

/*
 * Holds one shared instance that starts Firebase, turns typed JSON items into a Bundle and writes
 * it to the SDK log on the UI thread, and posts a signed push token to the token URL. The private
 * overload checks the new token against the value saved under "fcm_token" and stores and posts it
 * only when it differs.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkFirebaseModel {

    private final static String TAG = "LinkFirebaseModel";

    private static volatile LinkFirebaseModel mLinkFirebaseModel = null;

    private Context mContext;

    /**
     * The outer check skips the lock once the instance exists, and the inner check keeps two
     * threads that both passed the outer check from each creating one.
     */
    public static LinkFirebaseModel getInstance() {
        if (mLinkFirebaseModel == null) {
            synchronized (LinkFirebaseModel.class) {
                if (mLinkFirebaseModel == null) {
                    mLinkFirebaseModel = new LinkFirebaseModel();
                }
            }
        }
        return mLinkFirebaseModel;
    }

    /**
     * Firebase has to be initialized with this context before other Firebase calls are made.
     */
    public void init_firebase(Context mContext) {
        FirebaseApp.initializeApp(mContext);
    }

    /**
     * The key is stored as both the name and the value. The context must be an Activity, because
     * it is cast for runOnUiThread.
     */
    public void firebaseLog(Context mContext, String key) {
        Bundle params = new Bundle();
        params.putString(key, key);

        Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SDKLog.d(TAG, "firebaseLog have no event_content params:" + params);
            }
        });
    }

    public void firebaseLog(Context mContext, String key, JSONArray event_contentArray) {
        SDKLog.d(TAG, "firebaseLog event_content:" + event_contentArray);
        new HashMap<>();
        Bundle params = new Bundle();

        // The item's "type" chooses the Bundle setter. For example,
        // {"key":"level","type":"long","value":5} puts the long 5 under "level". Entries that are
        // not objects, or whose type is anything other than string, long or double, are skipped.
        for (int i = 0; i < event_contentArray.length(); i++) {
            try {
                JSONObject contentItem = event_contentArray.optJSONObject(i);
                if (contentItem != null) {
                    SDKLog.d(TAG, "get_event contentItem: " + contentItem);
                    String paramsKey = contentItem.optString("key");
                    String type = contentItem.optString("type");
                    if ("string".equals(type)) {
                        params.putString(paramsKey, contentItem.optString("value"));
                    } else if ("long".equals(type)) {
                        params.putLong(paramsKey, contentItem.optLong("value"));
                    } else if ("double".equals(type)) {
                        params.putDouble(paramsKey, contentItem.optDouble("value"));
                    }
                }
            } catch (Exception e) {
                SDKLog.e(TAG, "Error in parsing event_content item: " + e.getMessage());
                // Any exception ends the whole call, so nothing is logged for this array.
                return;
            }
        }

        // This cast also requires that the context is an Activity.
        Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SDKLog.d(TAG, "firebaseLog event_content key:" + key + "   params:" + params);

            }
        });
    }

    public void getAdjustToken(final Activity act) {

    }


    public void upload_push_token(String token){
        HashMap requestParm = new HashMap<>();
        requestParm.put("token", token);

        // The sign is computed while the map holds only the token, so "sign" is not part of its
        // own input.
        requestParm.put("sign", UserDataModel.getMD5Sing1(requestParm));
        CommonModel.getInstance();
        // The URL is only logged in query-string form. The request itself posts the same map.
        SDKLog.d(TAG, " : 上传推送token url--" + CommonModel.hashMapTOgetParams(requestParm, UserDataModel.getInstance().base_token_url));
        OkHttp.post(UserDataModel.getInstance().base_token_url, requestParm, new OkCallback(){

            @Override
            public void onResponse(String result) {
                SDKLog.d(TAG, "上传推送token：response " + result);
                // A null or one-character response is not parsed.
                if (result != null && result.length() > 1) {
                    try {
                        JSONObject rep_json = new JSONObject(result);
                        if (!rep_json.optString("code").equals("1")) {
                            SDKLog.e(TAG, "上传推送token failed: " + result);
                        }

                    } catch (Exception e) {
                        SDKLog.e(TAG, "Error in parsing upload token response: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                SDKLog.d(TAG, "上传推送token：" + msg);
            }
        });
    }

    /**
     * An empty stored value never matches, so the first token is always uploaded. The new token is
     * saved before the request is sent, whatever the request's outcome.
     */
    private void upload_push_token(Context mContext, String token) {
        String fcm_token = (String) SPUtil.get(mContext, "fcm_token", "");
        if (fcm_token.length() >= 1 && fcm_token.equals(token)) {
            Log.d(TAG, "不用上传token:" + fcm_token);
            return;
        }
        SPUtil.put(mContext, "fcm_token", token);
        LinkFirebaseModel.getInstance().upload_push_token(token);
    }

}

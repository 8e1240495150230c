/*
 * Reads the OAuth redirect and, when its host is callback, passes the code and state query
 * parameters to TwitterModel for checking. Every path finishes the activity.
 */
package com.android.splus.sdk._linksdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Twitter OAuth 回调 Activity，接收授权码并交给 {@link TwitterModel} 校验 state 后换取 token。
 */
public class TwitterCallbackActivity extends AppCompatActivity {

    public final static String TAG = "TwitterCallbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Intent intent = getIntent();
        Uri data = intent.getData();
        Log.d(TAG, "data: " + data);

        // Any other host, or missing data, is only logged; TwitterModel is not called, so a
        // pending listener keeps waiting.
        if (data != null && "callback".equals(data.getHost())) {
            String code = data.getQueryParameter("code");
            String state = data.getQueryParameter("state");
            Log.d(TAG, "Authorization Code: " + code);
            Log.d(TAG, "State: " + state);
            // A null code or state is passed on as is; TwitterModel rejects an empty code and any
            // state other than the expected one.
            TwitterModel.getInstance().handleIntentCallback(code, state);
        } else {
            Log.e(TAG, "无效的回调数据");
        }
        finish();
    }
}

/*
 * Handles the VK login redirect. When the URI scheme is vk followed by the configured VK app id,
 * the code, device_id and state query parameters go to VkSdkModel.getAccessToken; a missing code,
 * a wrong scheme or no data is only logged. Each creation processes the launch Intent once and
 * then finishes. A new Intent delivered to a running instance is stored but not processed.
 */
package com.android.splus.sdk._linksdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.splus.sdk.apiinterface.UserDataModel;

/**
 * 该 Activity 用于接收 VK 登录成功后的 DeepLink 回调，
 * 并从回调的 URI 中获取授权码(code)。
 */
public class VkSdkCallbackActivity extends AppCompatActivity {

    private static final String TAG = "VkSdkCallbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // 在此处开始处理 Intent 中携带的数据
        handleVkCallback(getIntent());
    }

    /**
     * 当 Activity 已经存在，但因为新的 Intent 而被启动时会触发。
     * 这里只替换当前 Intent，不再处理回调数据。
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // 将当前的 Intent 替换为新的 Intent
        setIntent(intent);
    }

    /**
     * 真正处理 DeepLink 回调的地方，提取授权码。
     */
    private void handleVkCallback(Intent intent) {
        Uri data = intent.getData();

        if (data != null) {
            Log.d(TAG, "Callback URI: " + data.toString());

            // 回调 scheme 需为 "vk" + VK 应用 id
            String authorizationScheme = "vk" + UserDataModel.getInstance().vk_appid;
            // For example, an app id of 123 gives the scheme vk123, and a redirect with any other
            // scheme is rejected.
            if (authorizationScheme.equals(data.getScheme())) {
                String code = data.getQueryParameter("code");
                String deviceId = data.getQueryParameter("device_id");
                String state = data.getQueryParameter("state");

                // Only the code is required; device_id and state are forwarded as they are,
                // possibly null, and VkSdkModel does its own checks.
                if (code != null) {
                    // 交换 access token
                    Log.d(TAG, "Authorization Code: " + code);
                    Log.d(TAG, "state: " + state);
                    VkSdkModel.getInstance().getAccessToken(code, deviceId, state);
                } else {
                    // 没有获取到 code 时，仅记录错误
                    String error = data.getQueryParameter("error");
                    // If the URI has neither a code nor an error, nothing is logged.
                    if (error != null) {
                        Log.e(TAG, "Authorization Error: " + error);
                    }
                }
            } else {
                // A wrong scheme is logged only; no token exchange happens, and the activity still
                // finishes below.
                Log.e(TAG, "Scheme does not match expected vk<VK_APP_ID>");
            }
        } else {
            Log.e(TAG, "No callback data received");
        }

        // 处理完回调后关闭本 Activity，返回到原来的应用流程。
        finish();
    }
}

package com.android.splus.sdk.apiinterface.http;

import android.os.Handler;
import android.os.Looper;

import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the SDK server over okhttp3. It may be called from any thread; the request runs on
 * OkHttp's own threads and the callback is posted to the main thread, so callers can show toasts
 * and dialogs from it. A url that starts with "/" is a path under the config's base_url
 * (UserDataModel.base_url), read when the request is sent. Null values are left out of the form,
 * as they are left out of the sign. A reply counts as a failure when the transport fails, the HTTP
 * status is not 2xx, or JsonUtil.isErrorCode says so; everything else goes to onResponse.
 */
public class OkHttp {
    private static final String TAG = "OkHttp";

    /**
     * JsonUtil.isErrorCode rules: with statusKey set, a reply whose statusKey value differs from
     * statusValue is an error; otherwise a reply holding a top-level key named errorCode is one.
     * Empty by default, so the SDK's {code, msg, data} replies all reach onResponse, where callers
     * read code themselves.
     */
    public static String statusKey = "";
    public static String statusValue = "";
    public static String errorCode = "";

    private static final OkHttpClient mClient = new OkHttpClient();

    public static void post(String url, Map<String, ?> params, final OkCallback callback) {
        String wholeUrl = url != null && url.startsWith("/") ? UserDataModel.getInstance().base_url + url : url;
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(wholeUrl).post(body.build()).build();
        } catch (Exception e) {
            SDKLog.e(TAG, "bad url:" + wholeUrl + " " + e);
            deliver(callback, false, e.toString());
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SDKLog.d(TAG, "onFailure " + wholeUrl + " :" + e);
                deliver(callback, false, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        deliver(callback, false, "HTTP " + response.code() + " " + text);
                    } else if (JsonUtil.isErrorCode(text)) {
                        deliver(callback, false, text);
                    } else {
                        deliver(callback, true, text);
                    }
                } catch (IOException e) {
                    deliver(callback, false, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final OkCallback callback, final boolean success, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onResponse(text);
                } else {
                    callback.onFailure(text);
                }
            }
        });
    }

}

package com.android.splus.sdk.apiinterface.http;

/**
 * Result of one OkHttp.post, delivered on the main thread.
 */
public interface OkCallback {

    /**
     * 请求成功，返回内容
     */
    void onResponse(String response);

    /**
     * 请求失败（网络错误、HTTP错误或命中错误码）
     */
    void onFailure(String error);

}

package com.android.splus.sdk.apiinterface;

/**
 * Receives login results from the SDK's own account screens; same shape as LoginCallBack.
 */
public interface AccountCallBack {

    /**
     * 登录成功回调
     * @param data 登录返回的data对象（JSON文本）
     */
    void loginSuccess(String data);

    /**
     * 登录失败回调
     * @param code
     * @param msg
     */
    void loginFaile(int code, String msg);

}

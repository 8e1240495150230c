package com.android.splus.sdk.apiinterface;

/**
 * Told once the server has accepted a logout.
 */
public interface LogoutCallBack {

    /**
     * 登出成功回调
     */
    void logoutCallBack();

}

package com.android.splus.sdk.apiinterface;

/**
 * Receives the result of binding a third-party account: "1" with the user info, or "0" with a
 * message.
 */
public interface BandAccuntCallBack {

    /**
     * 绑定结果回调
     * @param code "1"成功
     * @param msg
     */
    void bandSuccess(String code, String msg);

}

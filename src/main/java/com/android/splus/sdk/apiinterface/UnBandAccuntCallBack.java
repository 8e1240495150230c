package com.android.splus.sdk.apiinterface;

/**
 * Receives the result of unbinding a third-party account: "1" with the user info, or a failure
 * code with a message.
 */
public interface UnBandAccuntCallBack {

    /**
     * 解绑结果回调
     * @param code "1"成功
     * @param msg
     */
    void unBandCallback(String code, String msg);

}

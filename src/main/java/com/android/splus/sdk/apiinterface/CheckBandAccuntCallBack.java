package com.android.splus.sdk.apiinterface;

/**
 * Receives the server's answer to a bind check before a bind starts.
 */
public interface CheckBandAccuntCallBack {

    /**
     * 检查绑定回调
     * @param code "1"检查通过
     * @param msg
     */
    void isHaveBand(String code, String msg);

}

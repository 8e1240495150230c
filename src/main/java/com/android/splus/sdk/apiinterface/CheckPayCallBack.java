package com.android.splus.sdk.apiinterface;

/**
 * Receives the server's verdict on a store purchase.
 */
public interface CheckPayCallBack {

    /**
     * 验证支付回调
     * @param code "1"验证通过
     * @param msg
     */
    void callBack(String code, String msg);

}

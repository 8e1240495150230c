package com.android.splus.sdk.apiinterface;

/**
 * General result callback: a state code, usually "1" for success, and a message or data text.
 * It has one method, so callers may pass a lambda.
 */
@FunctionalInterface
public interface CommonCallBack {

    /**
     * 通用回调
     * @param code
     * @param msg
     */
    void callback(String code, String msg);

}

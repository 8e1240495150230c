package com.android.splus.sdk.apiinterface;

/**
 * Receives the data of a push message as JSON text.
 */
public interface PushNotificationsCallBack {

    /**
     * 推送数据回调
     * @param data
     */
    void pushData(String data);

}

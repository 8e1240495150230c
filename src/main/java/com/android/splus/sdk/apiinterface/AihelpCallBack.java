package com.android.splus.sdk.apiinterface;

import java.util.HashMap;

/**
 * Receives what the customer-service page reports, for example a submitted form ("1").
 */
public interface AihelpCallBack {

    /**
     * 客服页面回调
     * @param type
     * @param data
     */
    void callBack(String type, HashMap<String, String> data);

}

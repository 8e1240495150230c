package com.android.splus.sdk.apiinterface.tp_account;

import org.json.JSONObject;

/**
 * 网络请求回调接口
 */
public interface LinkTpHttpCallBack {

    /**
     * 网络请求成功
     * @param state 请求状态
     * @param responseObj 返回json
     */
    void successCallBack(String state,JSONObject responseObj);

    /**
     * 网络请求失败
     * @param state 请求状态
     * @param isHttpConnectionInnerService 是否服务器端问题
     */
    void faileCallBack(String state,String isHttpConnectionInnerService);
}

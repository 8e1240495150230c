/*
 * Receives the generated order as a JSONObject before payment is launched.
 */
package com.android.splus.sdk.apiinterface;

import org.json.JSONObject;

public interface RechargeOriderCallBack {

    /**
     * 生成订单回调（拉起支付之前的回调）
     */
    void callBack(JSONObject paramJSONObject);

}

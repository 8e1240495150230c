/*
 * Posts start-up step logs and forwards pay-step logs. getInstance lazily builds one shared
 * instance, and every start_upXXXX method hands its arguments unchanged to postLog. postLog adds
 * the session id, time zone, client time and the device fields held in UserDataModel, signs the
 * map and sends it through OkHttp.post without waiting. The pay methods pass their arguments on to
 * CommonModel's singleton untouched.
 */
package com.android.splus.sdk.apiinterface;

import android.content.Context;

import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;

import java.util.HashMap;

/**
 * Start-up step log: each start_upXXXX call posts one step (its code, explanation and result) of
 * this launch to base_log_url + "/logs/startUpDot", grouped by start_up_session_id and carrying
 * the device data read in PayManager.getBaseData. The method names group the codes; for example
 * start_up2080 also posts the login-type codes 2081–2087. Failures are only logged. The pay-step
 * and pay-failure uploads are CommonModel's.
 */
public class StartLogModel {
    private static final String TAG = "StartLogModel";
    /**
     * volatile makes a thread that skips the lock see a fully built instance, not one whose
     * construction is still in progress.
     */
    private static volatile StartLogModel mStartLogModel;

    public static StartLogModel getInstance() {
        if (mStartLogModel == null) {
            synchronized (StartLogModel.class) {
                // The second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (mStartLogModel == null) {
                    mStartLogModel = new StartLogModel();
                }
            }
        }
        return mStartLogModel;
    }

    /**
     * 启动打点
     */
    public void postLog(final String code, final String explain, final String result) {
        // Values are read from UserDataModel at call time, so a step logged before those fields
        // are filled sends whatever they hold then. OkHttp leaves null values out of the form.
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("session_id", UserDataModel.getInstance().start_up_session_id);
        paramsData.put("step", code);
        paramsData.put("explain", explain);
        paramsData.put("result", result);
        paramsData.put("zone_info", Phoneuitl.getTimeZone_id());
        paramsData.put("client_time", Phoneuitl.getCurrencyTime());
        paramsData.put("model_name", UserDataModel.getInstance().model_name);
        paramsData.put("device_name", UserDataModel.getInstance().device_name);
        paramsData.put("system_version", UserDataModel.getInstance().system_version);
        paramsData.put("brand", UserDataModel.getInstance().brand);
        // The sign is computed over the map before "sign" is added, so the signature never covers
        // itself. A field put into the map after this line would be sent but not signed.
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        // OkHttp runs both callbacks on the main thread. A failed post is logged and then dropped,
        // with no retry and nothing reported to the caller.
        OkHttp.post(UserDataModel.getInstance().base_log_url + "/logs/startUpDot", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "启动打点 step:" + code + " explain:" + explain + " result:" + result + " response:" + response);
            }

            @Override
            public void onFailure(String error) {
                SDKLog.d(TAG, "启动打点 step:" + code + " onFailure:" + error);
            }
        });
    }

    public void start_up2000(String code, String explain, String result) {
        postLog(code, explain, result);
    }

    public void start_up2010(String code, String explain, String result) {
        postLog(code, explain, result);
    }

    public void start_up2020(Context context, String code, String explain, String result) {
        postLog(code, explain, result);
    }

    public void start_up2021(String code, String explain, String result) {
        postLog(code, explain, result);
    }

    public void start_up2040(String code, String explain, String result) {
        postLog(code, explain, result);
    }

    public void start_up2050(String code, String explain, String result) {
        postLog(code, explain, result);
    }

    public void start_up2071(String code, String explain, String result) {
        postLog(code, explain, result);
    }

    public void start_up2080(String code, String explain, String result) {
        postLog(code, explain, result);
    }

    public void start_up2090(String code, String explain, String result) {
        postLog(code, explain, result);
    }

    public void start_up2100(String code, String explain, String result) {
        postLog(code, explain, result);
    }

    public void start_up2110(String code, String explain, String result) {
        postLog(code, explain, result);
    }

    /**
     * 支付流程打点，同 CommonModel.pay_uploadEvent
     */
    public void pay_uploadEvent(String step, String explain, String request_url, String request_data, String result_type) {
        // The arguments go through unchanged, so this behaves exactly like calling CommonModel
        // directly.
        CommonModel.getInstance().pay_uploadEvent(step, explain, request_url, request_data, result_type);
    }

    /**
     * 支付失败上报，同 CommonModel.orderFailed_upload
     */
    public void orderFailed_upload(Context context, String order_id, String purchase_failed_reason, String out_trade_no, String fail_code, boolean is_show_toast) {
        // Unlike the start-up steps, this call needs a Context, and is_show_toast is passed
        // through for CommonModel to act on.
        CommonModel.getInstance().orderFailed_upload(context, order_id, purchase_failed_reason, out_trade_no, fail_code, is_show_toast);
    }

}

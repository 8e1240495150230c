/*
 * Shared singleton with SDK helpers for posting a signed payment-step log event to the log server,
 * showing and hiding the loading dialog on the main thread, and turning a parameter map into a
 * query string or JSON text. pay_uploadEvent gathers order and session values from UserDataModel,
 * signs the map, builds a query URL only for the debug log, and passes the map to OkHttp.post. The
 * server reply is only logged and is never handed back to the caller.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;
import com.android.splus.sdk.apiinterface.loading.LinkKKKLoadingDialog;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkAnc_Dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class TpAccountModel {
    LinkAnc_Dialog linkAnc_dialog;

    private static volatile TpAccountModel mTpAccountModel;
    private static final String TAG = "TpAccountModel";
    private Boolean is_noti=false;
    private Activity activity_cm;
    private int REQUEST_AUDIO = 103;
    private int REQUEST_CAMERA = 104;
    private CommonCallBack camera_callback;
    private CommonCallBack audio_callback;
    private CommonCallBack noti_callback;
    /** 单例 */

    public static TpAccountModel getInstance() {
        if (mTpAccountModel == null) {
            synchronized (TpAccountModel.class) {
                if (mTpAccountModel == null) {
                    mTpAccountModel = new TpAccountModel();
                }
            }
        }
        return mTpAccountModel;
    }

    /**
     * 订单打点
     * @param mExplain 描述
     */
    public void pay_uploadEvent(final String mStep, final String mExplain,final String mRequestData, String receiveData, String rtResult) {
        HashMap map = new HashMap<>();
        map.put("step",mStep);
        map.put("zone_info", Phoneuitl.getTimeZone_id());
        map.put("open_id", UserDataModel.getInstance().open_id);
        map.put("game_order_id", UserDataModel.getInstance().game_order_id);
        map.put("session_id",UserDataModel.getInstance().oauth_code);
        map.put("order_id", UserDataModel.getInstance().order_id);
        map.put("explain", mExplain);
        map.put("client_time", Phoneuitl.getCurrencyTime());
        map.put("request_data", mRequestData);
        map.put("receive_data",receiveData);
        map.put("result",rtResult);
        // The signature covers every entry put so far, so this put must stay after the others; a
        // key added after this line would not be signed.
        map.put("sign", UserDataModel.getMD5Sing1(map));
        String url = UserDataModel.getInstance().base_log_url + "/logs/payDot";
        // This encoded query string is used only in the debug log line below, while the request
        // itself passes the map to OkHttp.post.
        String url_and_params = hashMapTOgetParams(map,url);
        SDKLog.d(TAG," : 订单打点日志 url--"+url_and_params);

        OkHttp.post(url, map, new OkCallback() {
            @Override
            public void onResponse(String json) {
                SDKLog.d(TAG," : 订单打点日志返回数据--step"+mStep+"---explain:"+mExplain+" :"+json);
                try {
                    if (json!=null){
                        JSONObject jsonObject = new JSONObject(json);
                        jsonObject.optInt("code");
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(String msg) {
                SDKLog.d(TAG, "谷歌支付事件上传返回数据发生错误："+msg);
            }
        });
    }


    private void showLoading(Activity load_activity) {
        // Posting to a Handler on the main Looper lets these helpers be called from any thread,
        // such as an HTTP callback, while the dialog is touched only on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // 所有的UI 对象都写到此处
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().showLoading(load_activity);
            }
        });
    }

    private void closeLoading(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        // 所有的UI 对象都写到此处
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().hideLoading(activity);
            }
        });
    }


    public static synchronized String hashMapTOgetParams(HashMap<String, Object> paramsMap, String url) {
        // Returns null when the map is null or empty or the URL is empty. Keys are appended as
        // they are and only values are URL-encoded, after String.valueOf, so a null value becomes
        // "null". An entry whose encoding fails is skipped. Example: url "a" with {step=1} builds
        // "a?step=1&", and the trailing "&" is then removed, giving "a?step=1". Parameter order
        // follows HashMap iteration and is not fixed.
        if (paramsMap != null && paramsMap.size() > 0 && !TextUtils.isEmpty(url)) {
            StringBuilder url_build = new StringBuilder(url);
            url_build.append("?");
            for (String key : paramsMap.keySet()) {
                String value;
                try {
                    value = URLEncoder.encode(String.valueOf(paramsMap.get(key)), "UTF-8");
                    url_build.append(key).append("=").append(value).append("&");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            url_build.deleteCharAt(url_build.length() - 1);
            return url_build.toString();
        }
        return null;
    }

    public String hashMap_to_string(HashMap<String, Object> ensure_hashmap){
        try {
            // Converts the map to JSON text, and any exception yields an empty string instead of
            // propagating.
            JSONObject ensure_json = new JSONObject(ensure_hashmap);
            return ensure_json.toString();
        }
        catch (Exception e){
            return "";
        }
    }
    public void get_code(String client_id,String code_challenge,String redirect_url, final CommonCallBack commonCallBack){
    }
}

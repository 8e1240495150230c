package com.android.splus.sdk.apiinterface;

import android.app.Activity;

import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The SDK's init request. It posts only the signed base parameters to APIConstants.INIT_URL; the
 * reply is {code, msg, data}. On code 1 the data object's game settings are copied into
 * UserDataModel, and the privacy agreement of privacy_agreement_data is shown when it asks to be
 * and agreed to, before initBeaned(true, data) hands the object on; GoogleSDK then reads
 * product_id, gzone_verify_url and version_update_info from it. Any other code, an unreadable
 * reply or a network failure gives initBeaned(false, null).
 * <pre>
 * data: announcement_show, is_device_account_exists, faq_url, default_currency_type,
 *       default_currency_symbol, page_language, hw_currency,
 *       customer_service_position_ids {game: [..]}, notice_data {customer_feedback {..}},
 *       privacy_agreement_data {guide_authorize {ss_ga_content_close, ss_ga_content_open}, ..},
 *       product_id, gzone_verify_url, version_update_info {..}
 * </pre>
 */
public class InitBean {
    private static final String TAG = "InitBean";

    /**
     * 初始化请求回调
     */
    public interface InitBeanSuccess {
        /**
         * @param success true: 请求成功 false：失败
         * @param result  返回的 data 对象
         */
        void initBeaned(boolean success, JSONObject result);
    }

    /**
     * The config has already been read into UserDataModel by the Application stage, and the
     * request signs those values, so the bean takes nothing from the activity or the (possibly
     * null) properties.
     */
    public static InitBean inflactBean(Activity activity, Properties properties) {
        return new InitBean();
    }

    /**
     * 初始化请求
     */
    public void initSplus(final Activity activity, final InitBeanSuccess initBeanSuccess) {
        HashMap<String, Object> paramsData = new HashMap<>();
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        SDKLog.d(TAG, "初始化请求 url--" + CommonModel.hashMapTOgetParams(paramsData, APIConstants.INIT_URL));
        OkHttp.post(APIConstants.INIT_URL, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "初始化请求返回：" + response);
                JSONObject data = null;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 1) {
                        data = json.getJSONObject("data");
                        readInitData(data);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "初始化请求返回数据解析失败：" + e);
                    data = null;
                }
                if (data == null) {
                    initBeanSuccess.initBeaned(false, null);
                    return;
                }
                // Init goes on once the privacy agreement, when the server asks for it, is agreed to.
                final JSONObject result = data;
                CommonModel.getInstance().is_need_show_privacy(activity, data.optJSONObject("privacy_agreement_data"), new CommonCallBack() {
                    @Override
                    public void callback(String code, String msg) {
                        initBeanSuccess.initBeaned(true, result);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                SDKLog.d(TAG, "初始化请求失败：" + error);
                initBeanSuccess.initBeaned(false, null);
            }
        });
    }

    /**
     * 保存初始化返回的游戏配置
     */
    private void readInitData(JSONObject data) {
        UserDataModel model = UserDataModel.getInstance();
        model.announcement_show = data.optString("announcement_show");
        model.is_device_account_exists = data.optString("is_device_account_exists");
        model.faq_url = data.optString("faq_url");
        model.default_currency_type = data.optString("default_currency_type");
        model.default_currency_symbol = data.optString("default_currency_symbol");
        model.page_language = data.optString("page_language");
        model.hw_currency = data.optString("hw_currency");
        model.get_customerService_position(data);
        model.get_customer_feedback(data);
        model.get_ss_ga_content(data);
    }

}

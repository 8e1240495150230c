/*
 * Sends signed requests to the payment backend to verify Google Play in-app purchases and
 * subscriptions, fetch an alternative-billing URL and a subscription type, and verify promotions,
 * all over OkHttp POST. Each method builds a fresh parameter map, then adds "sign" from
 * UserDataModel.getMD5Sing1 as the last entry. The two verification methods turn the reply into a
 * code/message pair through handleStandardResponse. The other three hand the caller's OkCallback
 * the raw reply. hashMapToGetParams only renders the same parameters as a query-string URL for the
 * debug log.
 */
package com.android.splus.sdk._linksdk.Payment;

import android.util.Log;

import com.android.splus.sdk.apiinterface.APIConstants;
import com.android.splus.sdk.apiinterface.CheckPayCallBack;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentApiService {
    private static final String TAG = "PaymentApiService";
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PaymentApiService instance;

    public static PaymentApiService getInstance() {
        if (instance == null) {
            synchronized (PaymentApiService.class) {
                if (instance == null) {
                    instance = new PaymentApiService();
                }
            }
        }
        return instance;
    }

    // 谷歌内购验证
    public void checkGooglePay(Map<String, String> map, CheckPayCallBack callBack) {
        // Keys absent from the caller's map are still put, with a null value, so the request
        // always carries the same set of names.
        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_code", map.get("oauth_code"));
        params.put("order_id", map.get("order_id"));
        params.put("game_order_id", map.get("game_order_id"));
        params.put("package_name", map.get("package_name"));
        params.put("product_id", map.get("product_id"));
        params.put("token", map.get("token"));
        params.put("inapp_purchase_data", map.get("inapp_purchase_data"));
        params.put("inapp_data_signature", map.get("inapp_data_signature"));
        params.put("pay_amount", map.get("pay_amount"));
        params.put("currency_type", map.get("currency_type"));
        params.put("amount_micros", map.get("amount_micros"));
        // The signature is computed from the map as it stands here and then added, so any new
        // field has to be put above this line or it will not be part of the signed input.
        params.put("sign", UserDataModel.getMD5Sing1(params));

        // The query-string form is only logged; the request itself is a POST of the same map.
        Log.d(TAG, "内购验证 URL: " + hashMapToGetParams(params, APIConstants.CHECK_PAY_URL));
        
        OkHttp.post(APIConstants.CHECK_PAY_URL, params, new OkCallback() {
            @Override
            public void onResponse(String res) {
                handleStandardResponse(res, callBack);
            }

            @Override
            public void onFailure(String error) {
                // A network failure reports code "100", the same code handleStandardResponse uses
                // for empty or unparsable replies, so callers can't tell these cases apart by code
                // alone.
                if (callBack != null) callBack.callBack("100", "network error: " + error);
            }
        });
    }

    // 谷歌订阅验证
    public void checkGoogleSub(Map<String, String> map, CheckPayCallBack callBack) {
        // Differs from checkGooglePay: it sends pay_no and leaves out inapp_purchase_data,
        // inapp_data_signature and amount_micros.
        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_code", map.get("oauth_code"));
        params.put("order_id", map.get("order_id"));
        params.put("game_order_id", map.get("game_order_id"));
        params.put("package_name", map.get("package_name"));
        params.put("product_id", map.get("product_id"));
        params.put("token", map.get("token"));
        params.put("pay_amount", map.get("pay_amount"));
        params.put("pay_no", map.get("pay_no"));
        params.put("currency_type", map.get("currency_type"));
        params.put("sign", UserDataModel.getMD5Sing1(params));

        Log.d(TAG, "订阅验证 URL: " + hashMapToGetParams(params, APIConstants.CHECK_SUB_URL));
        
        OkHttp.post(APIConstants.CHECK_SUB_URL, params, new OkCallback() {
            @Override
            public void onResponse(String res) {
                handleStandardResponse(res, callBack);
            }

            @Override
            public void onFailure(String error) {
                if (callBack != null) callBack.callBack("100", "network error: " + error);
            }
        });
    }

    // 获取外链支付地址
    public void getAlternativeBillingUrl(String external_transaction_token, OkCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        // oauth_code and order_id come from the shared UserDataModel state, so they must already
        // be set for the current order before this call.
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("order_id", UserDataModel.getInstance().order_id);
        params.put("external_transaction_token", external_transaction_token);
        params.put("sign", UserDataModel.getMD5Sing1(params));
        OkHttp.post(APIConstants.Google_Choice_Pay, params, callback);
    }

    // 获取订阅类型
    public void getSubType(String role_id, String server_id, String game_product_id, OkCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("role_id", role_id);
        params.put("server_id", server_id);
        params.put("game_product_id", game_product_id);
        params.put("sign", UserDataModel.getMD5Sing1(params));

        Log.d(TAG, "获取订阅类型 URL: " + hashMapToGetParams(params, APIConstants.SUB_TYPE));

        OkHttp.post(APIConstants.SUB_TYPE, params, callback);
    }

    // 谷歌促销验证
    public void verifyPromotion(String package_name, String product_id, String token, String server_id, String role_id, OkCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("package_name", package_name);
        params.put("product_id", product_id);
        params.put("server_id", server_id);
        params.put("role_id", role_id);
        params.put("token", token);
        params.put("sign", UserDataModel.getMD5Sing1(params));

        Log.d(TAG, "谷歌促销验证 URL: " + hashMapToGetParams(params, APIConstants.CHECK_Promotion_URL));

        OkHttp.post(APIConstants.CHECK_Promotion_URL, params, callback);
    }

    /**
     * Turns a reply body into callBack(code, msg). For a null or empty body it reports
     * "100"/"response empty", and for a body that is not a JSON object it reports "100"/"parse
     * error". Otherwise it passes the server's fields through optString, so a missing key arrives
     * as "", e.g. {"code":"0"} gives ("0", "").
     */
    private void handleStandardResponse(String res, CheckPayCallBack callBack) {
        if (res != null && res.length() > 0) {
            try {
                JSONObject obj = new JSONObject(res);
                if (callBack != null) callBack.callBack(obj.optString("code"), obj.optString("msg"));
            } catch (Exception e) {
                if (callBack != null) callBack.callBack("100", "parse error");
            }
        } else {
            if (callBack != null) callBack.callBack("100", "response empty");
        }
    }

    /**
     * Returns url unchanged for a null or empty map. Otherwise it appends "?" and each key=value
     * pair followed by "&", then drops the final character. Example: url "u" with {a=1, b=x y}
     * gives "u?a=1&b=x+y" (pair order follows HashMap iteration). Values go through String.valueOf
     * first, so a null value is written as "null"; keys are not encoded.
     */
    public String hashMapToGetParams(HashMap<String, Object> paramsMap, String url) {
        if (paramsMap == null || paramsMap.isEmpty() || url == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            try {
                sb.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.substring(0, sb.length() - 1);
    }
}

/*
 * Acts as one shared helper, reached through getInstance, that calls the SDK's backend and opens
 * the screens that go with it. Nearly every method builds a HashMap of parameters and signs it
 * with UserDataModel.getMD5Sing1, then adds the result under "sign" and posts it with OkHttp.post.
 * In the OkCallback it parses the JSON reply, where a "code" of 1 means success, and then passes a
 * result string to a CommonCallBack, writes fields into UserDataModel, or stores flags through
 * SPUtil or SPLoginUtil. The UserDataModel singleton supplies the base URLs, oauth_code, open_id
 * and role data that requests read. It also holds the announcement, share, logout and privacy
 * fields that later dialogs and activities read. Login persistence spans SPLoginUtil, the
 * "autoLogin" SharedPreferences file and SPUtil; isAutoLogin and getUDID3K check them in a fixed
 * order and copy older values forward into SPLoginUtil.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.dialog.LinkShareDialog;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;
import com.android.splus.sdk.apiinterface.loading.LinkKKKLoadingDialog;
import com.android.splus.sdk.apiinterface.privacyagreement.FireflyShowActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.H5GamesActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkAnc_Dialog;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkCutActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkGDPR_small_Activity;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkWayctivity;
import com.android.splus.sdk.apiinterface.privacyagreement.SPLoginUtil;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.android.splus.sdk.apiinterface.privacyagreement.TermsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds almost no state of its own: apart from the cached preferences and the current announcement
 * dialog, all shared values live in UserDataModel, so every method sees whatever the last login,
 * init or request wrote there.
 */
public class CommonModel {
    private static final String TAG = "CommonModel";
    /**
     * Thirty days expressed in seconds: 60 * 60 * 24 * 30 = 2,592,000. isAutoLogin divides a
     * millisecond difference by 1000 before comparing against it, so the units must stay seconds.
     */
    public static final long mIntervalsTime = 60 * 60 * 24 * 30;
    /**
     * Filled lazily with the "autoLogin" SharedPreferences from whichever Context first reaches
     * isAutoLogin, getUDID3K or test_logout. Later calls reuse this instance and ignore their own
     * Context for that lookup. logout_account_to_autoLogin opens the same file itself instead of
     * using this field.
     */
    SharedPreferences accountSharedPreferences = null;
    /**
     * Single shared instance; created on the first getInstance call and never replaced afterwards.
     */
    private static volatile CommonModel mCommonModel;

    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * building their own instance.
     */
    public static CommonModel getInstance() {
        if (mCommonModel == null) {
            synchronized (CommonModel.class) {
                if (mCommonModel == null) {
                    mCommonModel = new CommonModel();
                }
            }
        }
        return mCommonModel;
    }


    public void showMsg(Context context, String text) {
        // The Context is cast to Activity so the toast can be posted to the UI thread; any other
        // Context type throws ClassCastException, which the catch only logs, so no toast appears
        // in that case.
        try {
            final Context viewContext = context;
            final String textString = text;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(viewContext, textString, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "showMsg error：" + e);
        }
    }

    /**
     * Reports an event to the log server's /logs/client endpoint. On a reply with code 1 it also
     * performs a follow-up action for the given adjust_key; only "have_sent_adid" triggers one.
     * Failures and unparseable replies are only logged, so callers never learn the outcome.
     */
    public void adjust_uploadEvent(final String code, final String msg, final String data, final String adjust_key, Context context) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("code", code);
        // Every log upload carries the device time zone id, so the server can read client-side
        // times without asking for the zone separately.
        paramsData.put("zone_info", Phoneuitl.getTimeZone_id());
        paramsData.put("msg", msg);
        // The device identifier is appended to the caller's data string, for example data "x"
        // becomes "x_udid:" followed by UserDataModel.udid, so the server sees both in one field.
        paramsData.put("data", data + "_udid:" + UserDataModel.getInstance().udid);
        // The signature covers only the keys put so far; "sign" is added afterwards and is itself
        // not part of the signed set. Any parameter added after this line would not be covered by
        // the signature.
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        final String key = adjust_key;
        final Context final_context = context;
        OkHttp.post(UserDataModel.getInstance().base_log_url + "/logs/client", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, key + " : 用作上传adjust的日志事件上传返回数据--" + msg + " :" + response);
                if (response != null) {
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        int code = jsonobjectJson.optInt("code");
                        if (code == 1) {
                            // Removing "have_sent_adid" clears the flag that upload_devices_adid
                            // checks before posting, so a later call to that method will upload
                            // device data again.
                            if (key.equals("have_sent_adid")) {
                                SPUtil.remove(final_context, key);
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "事件上传返回数据发生错误：" + error);
            }
        });
    }

    /**
     * 支付流程打点日志
     */
    public void pay_uploadEvent(final String step, final String explain, final String request_url, final String request_data, String result_type) {
        // Posts one step of the payment flow to /logs/payDot. The current open_id, game_order_id,
        // order_id and oauth_code (sent as session_id) are read from UserDataModel when the call
        // is made, so the record reflects whatever order is current at that moment.
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("step", step);
        paramsData.put("zone_info", Phoneuitl.getTimeZone_id());
        paramsData.put("open_id", UserDataModel.getInstance().open_id);
        paramsData.put("game_order_id", UserDataModel.getInstance().game_order_id);
        paramsData.put("session_id", UserDataModel.getInstance().oauth_code);
        paramsData.put("order_id", UserDataModel.getInstance().order_id);
        paramsData.put("explain", explain);
        paramsData.put("client_time", Phoneuitl.getCurrencyTime());
        // The argument named request_url is sent under "request_data", and the argument named
        // request_data is sent under "receive_data"; callers such as orderFailed_upload pass the
        // request URL and the server reply in that order.
        paramsData.put("request_data", request_url);
        paramsData.put("receive_data", request_data);
        paramsData.put("result", result_type);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        // Builds a GET-style URL from the parameters only so the full request can be read in the
        // debug log; the actual call below is a POST of the same map.
        SDKLog.d(TAG, " : 订单打点日志 url--" + hashMapTOgetParams(paramsData, UserDataModel.getInstance().base_log_url + "/logs/payDot"));
        OkHttp.post(UserDataModel.getInstance().base_log_url + "/logs/payDot", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, " : 订单打点日志返回数据--step" + step + "---explain:" + explain + " :" + response);
                if (response != null) {
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        // The reply code is parsed but nothing depends on it; success and failure
                        // of this logging call have no further effect.
                        int code = jsonobjectJson.optInt("code");
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "谷歌支付事件上传返回数据发生错误：" + error);
            }
        });
    }

    /**
     * Reports a failed payment to APIConstants.PAY_FAIL_URL. Each outcome, including network
     * failure and parse errors, is then reported again through pay_uploadEvent with step "1110"
     * and a result of success or failure, so the payment trail records whether the sync itself
     * worked.
     */
    public void orderFailed_upload(final Context context, String order_id, String purchase_failed_reason, String out_trade_no, String fail_code, final boolean is_show_toast) {
        HashMap<String, Object> paramsData =new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData.put("order_id", order_id);
        paramsData.put("pay_fail_reason", purchase_failed_reason);
        paramsData.put("pay_no", out_trade_no);
        // The finish message is always sent empty from here; only the failure reason, code and
        // payment number carry information.
        paramsData.put("pay_finish_msg", "");
        paramsData.put("fail_code", fail_code);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        // A readable GET form of the request is kept so each pay_uploadEvent record below can
        // include exactly what was sent.
        final String url_ = hashMapTOgetParams(paramsData, APIConstants.PAY_FAIL_URL);
        OkHttp.post(APIConstants.PAY_FAIL_URL, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "订单失败上传返回数据--:" + response);
                if (response != null) {
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        int code = jsonobjectJson.optInt("code");
                        // Any code other than 1 counts as a failed sync, even when the HTTP call
                        // itself succeeded.
                        if (code != 1) {
                            CommonModel.getInstance().pay_uploadEvent("1110", "SDK同步支付失败信息给SDK服务端", url_, response, "失败");
                        } else {
                            CommonModel.getInstance().pay_uploadEvent("1110", "SDK同步支付失败信息给SDK服务端", url_, response, "成功");
                            JSONObject data = jsonobjectJson.optJSONObject("data");
                            // When the caller passes false, the server's "data" object is handed
                            // to PayFailDealModel to show a dialog; passing true suppresses that
                            // dialog and leaves only the upload.
                            if (!is_show_toast) {
                                PayFailDealModel.getInstance().showDialogWithJson(context, data);
                            }
                        }
                    } catch (Exception e) {
                        CommonModel.getInstance().pay_uploadEvent("1110", "SDK同步支付失败信息给SDK服务端", url_, e.toString(), "失败");
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "订单失败上传数据发生错误：" + error);
                CommonModel.getInstance().pay_uploadEvent("1110", "SDK同步支付失败信息给SDK服务端", url_, error, "失败");
            }
        });
    }

    //上传应用内更新日志
    public void upDate_inApp(final String log_type, String task_id, String key, final Context context) {
        // Posts an in-app update event to /logs/versionUpdate with the app's versionName and
        // versionCode read from the Context at call time. The key argument is not sent; it only
        // selects a follow-up action once the server answers with code 1.
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("log_type", log_type);
        paramsData.put("task_id", task_id);
        final String key_ = key;
        String versionName = Phoneuitl.getVersionName(context);
        paramsData.put("version_name", versionName);
        paramsData.put("version_code", Phoneuitl.getVersionCode(context));
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        final Context final_context = context;
        OkHttp.post(UserDataModel.getInstance().base_log_url + "/logs/versionUpdate", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "log_type: " + log_type + " : 应用内更新日志上传返回数据 :" + response);
                if (response != null) {
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        int code = jsonobjectJson.optInt("code");
                        if (code == 1) {
                            // After a successful upload for key "have_reopen", the stored
                            // "have_reopen" flag is reset to "0" so the same reopen event is not
                            // reported again on the next check.
                            if (key_.equals("have_reopen")) {
                                SPUtil.put(final_context, "have_reopen", "0");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "应用内更新日志上传发生错误：" + error);
            }
        });
    }

    /**
     * 到 试玩 迷你小游戏
     *
     * @param paramsData
     */
    public void to_games(final Activity activity, HashMap<String, Object> paramsData, CommonCallBack commonCallBack) {
        // Asks /miniGames/get for a game page and opens it in H5GamesActivity. The caller's map is
        // sent as one JSON string under role_info rather than as separate parameters. On a non-1
        // code the server's msg is toasted, and on failure the error text is toasted.
        final HashMap<String, Object> paramsData_game = new HashMap<>();
        paramsData_game.put("oauth_code", UserDataModel.getInstance().oauth_code);
        // hashMap_to_string turns the map into JSON text, for example {"role_id":"7"} stays as
        // that text; if conversion fails it yields an empty string, and the request still goes
        // out.
        paramsData_game.put("role_info", hashMap_to_string(paramsData));
        String sign = UserDataModel.getMD5Sing1(paramsData_game);
        paramsData_game.put("sign", sign);
        SDKLog.d(TAG, "to_games: " + paramsData_game);
        OkHttp.post(UserDataModel.getInstance().base_url + "/miniGames/get", paramsData_game, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "游戏获取: " + response);
                if (response != null) {
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        int code = jsonobjectJson.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonobjectJson.optJSONObject("data");
                            // If the reply has no "data" object, this line throws and the empty
                            // catch below drops the error silently, so no page opens and no
                            // message appears.
                            final String url_str = data.optString("redirect_url");
                            // The reply may arrive off the UI thread, so starting the activity is
                            // posted through runOnUiThread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity, H5GamesActivity.class);
                                    intent.putExtra("url_str",url_str);
                                    activity.startActivity(intent);
                                }
                            });
                        } else {
                            CommonModel.getInstance().showMsg(activity,jsonobjectJson.optString("msg"));
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                CommonModel.getInstance().showMsg(activity,error);
                SDKLog.d(TAG, "游戏获取错误：" + error);
            }
        });
    }

    /**
     * Decides whether the privacy agreement must be shown, after first copying the agreement URLs,
     * DMA texts and authorization-guide texts from the init JSON into UserDataModel. The callback
     * gets "1" when the game may continue, or "0" only when the JSON is null. When the user does
     * not accept the agreement, only a log line is written and the caller's callback is never
     * invoked.
     */
    public void is_need_show_privacy(final Activity activity, JSONObject json_obj, final CommonCallBack commonCallBack) {
        if (json_obj == null) {
            commonCallBack.callback("0", "dataJson is null");
            return;
        }
        try {
            // Both DMA fields are set together; if "dma" is missing, optJSONObject returns null,
            // the next line throws, and the catch leaves both fields at their previous values.
            JSONObject dmaJson = json_obj.optJSONObject("dma");
            UserDataModel.getInstance().dma_content = dmaJson.optString("content");
            UserDataModel.getInstance().dma_title = dmaJson.optString("title");
            SDKLog.d(TAG, "  dma_title :" + UserDataModel.getInstance().dma_title + "  dma_content:" + UserDataModel.getInstance().dma_content);
        } catch (Exception e) {
        }
        // optString returns "" for a missing key, so an init JSON without a version compares ""
        // against the stored version below.
        String code_new = json_obj.optString("privacy_agreement_ver");
        UserDataModel.getInstance().url_privacy = json_obj.optString("url_privacy");
        UserDataModel.getInstance().url_service = json_obj.optString("url_service");
        UserDataModel.getInstance().is_display = json_obj.optString("is_display");
        UserDataModel.getInstance().url_commercial_transactions = json_obj.optString("url_commercial_transactions");
        UserDataModel.getInstance().url_payment_services = json_obj.optString("url_payment_services");
        // The authorization-guide texts are optional; without that object the five authorize
        // fields keep their previous values. The JSON keys "content1" and "content2" fill
        // authorize_content2 and authorize_content3.
        JSONObject json_authorize = json_obj.optJSONObject("guide_authorize");
        if (json_authorize != null) {
            UserDataModel.getInstance().authorize_title = json_authorize.optString("title");
            UserDataModel.getInstance().authorize_content = json_authorize.optString("content");
            UserDataModel.getInstance().authorize_content2 = json_authorize.optString("content1");
            UserDataModel.getInstance().authorize_content3 = json_authorize.optString("content2");
            UserDataModel.getInstance().forcibly_authorized = json_authorize.optString("is_force");
        }
        // 本地的version
        String code_old = (String) SPUtil.get(activity, "showPrivacy_code", "");
        // 本地是不是同意
        String str_agree = (String) SPUtil.get(activity, "have_agree", "");
        SDKLog.d(TAG, "  str_code_old :" + code_old + "  str_agree:" + str_agree + "  初始化获取的product_id: " + UserDataModel.getInstance().show_payMsg_id);
        // Display rules, checked in this order: is_display other than "1" skips the agreement;
        // otherwise it is skipped only when the server version equals the stored
        // "showPrivacy_code" and the stored "have_agree" is "1". For example, a stored version "3"
        // with agree "1" against a server version "4" shows the agreement again.
        if (UserDataModel.getInstance().is_display == null || !UserDataModel.getInstance().is_display.equals("1")) {
            SDKLog.d(TAG, "不需要显示隐私协议");
            commonCallBack.callback("1", "");
            return;
        }
        // 如果version一样代表不需要更新
        if (code_new.equals(code_old) && str_agree.equals("1")) {
            // 初始化成功
            SDKLog.d(TAG, "不需要显示隐私协议");
            commonCallBack.callback("1", "");
        } else {
            // 如果本地的版本不一样 就重新弹出协议框
            UserDataModel.getInstance().showPrivacy(activity, code_new, new CommonCallBack() {
                @Override
                public void callback(String result, String msg) {
                    // Only the result "1" from showPrivacy lets initialization continue; any other
                    // result is logged and the outer callback stays pending.
                    if (result.equals("1")) {
                        SDKLog.d(TAG, "执行了sdk_success()");
                        commonCallBack.callback("1", "");
                    } else {
                        SDKLog.d(TAG, "setOnItemClickListener ： " + result);
                    }
                }
            });
        }
    }

    //上传用户货币信息
    public void upDate_Currency(final String currency_type, final String currency_mark) {
        // Nothing is sent unless both values are non-empty; empty strings return early without a
        // request.
        if (currency_type.length() < 1 || currency_mark.length() < 1) {
            return;
        }
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("open_id", UserDataModel.getInstance().open_id);
        paramsData.put("currency_type", currency_type);
        paramsData.put("currency_mark", currency_mark);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        OkHttp.post(UserDataModel.getInstance().base_log_url + "/logs/userCurrency", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "上传货币信息 response: " + response);
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "上传货币信息：" + error);
            }
        });
    }

    /**
     * 上传用户数据
     */
    public void upload_user_data(final Activity activity, HashMap<String, Object> paramsData) {
        // Stores the role data for later requests, fires Firebase events at selected levels and on
        // role creation, then syncs the role JSON to /roles/infoSync. Any exception during these
        // steps is logged, and the remaining steps are skipped.
        try {
            // The JSON text kept here is what get_survey, isSurveyVisible and getQuestionnaireList
            // later send as role_info, so this method must run before those for them to carry role
            // data.
            String roleInfoStr = new JSONObject(paramsData).toString();
            UserDataModel.getInstance().roleDataJsonString = roleInfoStr;
            if (paramsData.get("role_name") != null) {
                String roleName = String.valueOf(paramsData.get("role_name"));
            }
            if (paramsData.get("role_tag") != null) {
                String roleTag = String.valueOf(paramsData.get("role_tag"));
            }
            if (paramsData.get("role_level") != null) {
                UserDataModel.getInstance().role_level = String.valueOf(paramsData.get("role_level"));

                // Only levels "5", "8" and "29" produce a Firebase event, named "lv" plus the
                // level, for example "lv8"; comparison is on the string value, so 8 passed as an
                // Integer still matches after String.valueOf.
                if (UserDataModel.getInstance().role_level.equals("5") || UserDataModel.getInstance().role_level.equals("8") || UserDataModel.getInstance().role_level.equals("29")) {
                    String even_String = "lv" + UserDataModel.getInstance().role_level;
                    LinkFirebaseModel.getInstance().firebaseLog(activity, even_String);
                }
            }

            // equals is called on the stored Object, so only the String "1" matches; an Integer 1
            // under "creat_role" does not log "create_role".
            if (paramsData.get("creat_role") != null && paramsData.get("creat_role").equals("1")) {
                // 创建角色的打点
                LinkFirebaseModel.getInstance().firebaseLog(activity, "create_role");
            }

            // Only open_id and the role JSON are sent; the individual role fields travel inside
            // role_info.
            final HashMap<String, Object> paramsData_role = new HashMap<>();
            paramsData_role.put("open_id", UserDataModel.getInstance().open_id);
            paramsData_role.put("role_info", roleInfoStr);
            String sign = UserDataModel.getMD5Sing1(paramsData_role);
            paramsData_role.put("sign", sign);
            // The returned URL string is discarded; the call has no effect on the request.
            hashMapTOgetParams(paramsData_role, UserDataModel.getInstance().base_data_url + "/roles/infoSync");
            OkHttp.post(UserDataModel.getInstance().base_data_url + "/roles/infoSync", paramsData_role, new OkCallback() {
                @Override
                public void onResponse(String response) {
                    SDKLog.d(TAG, "上传角色信息 response: " + response);
                }

                @Override
                public void onFailure(final String error) {
                    SDKLog.d(TAG, "上传角色信息：" + error);
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "上传角色信息：" + "Exception " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Asks /firebases/dotEventGet whether a repeat-purchase event applies and records the answer
     * in SPUtil "repeat_puchase_open". Only package_id "11", "23", "20" or "21" can make the
     * request. The stored open_id acts as a per-user "already resolved" marker that stops later
     * requests for that user.
     */
    public void getfirebase_log_onpay(Context context) {
        String has_finish_firebase_log = (String) SPUtil.get(context, "repeat_puchase_open", "");
        // Returns early when the package_id is none of the four listed values, or when the stored
        // marker already equals the current open_id; the && binds tighter than ||, so either
        // condition alone is enough.
        if (!UserDataModel.getInstance().package_id.equals("11") && !UserDataModel.getInstance().package_id.equals("23") && !UserDataModel.getInstance().package_id.equals("20") && !UserDataModel.getInstance().package_id.equals("21") || has_finish_firebase_log != null && has_finish_firebase_log.equals(UserDataModel.getInstance().open_id)) {
            return;
        }

        final HashMap<String, Object> map = new HashMap<>();
        map.put("open_id", UserDataModel.getInstance().open_id);
        map.put("dot_type", "pay");
        String sign = UserDataModel.getMD5Sing1(map);
        map.put("sign", sign);
        SDKLog.d(TAG, " : firebase支付打点事件获取接口 url--" + hashMapTOgetParams(map, UserDataModel.getInstance().base_data_url + "/firebases/dotEventGet"));
        OkHttp.post(UserDataModel.getInstance().base_data_url + "/firebases/dotEventGet", map, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "firebase支付打点事件获取接口 response: " + response);
                if (response != null) {
                    // A reply of zero or one character is treated as no answer and leaves the
                    // stored marker unchanged.
                    if (response.length() <= 1) {
                        return;
                    }
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        String code = jsonobjectJson.optString("code");
                        if (code.equals("1")) {
                            JSONObject data = jsonobjectJson.optJSONObject("data");
                            String dot_event = data.optString("dot_event");
                            if (dot_event != null && dot_event.length() > 0) {
                                // A "repeat_puchase" answer and an empty dot_event both store the
                                // current open_id, ending requests for this user. Any other
                                // non-empty value stores "", so the request is made again next
                                // time.
                                if (dot_event.equals("repeat_puchase")) {
                                    // 重复支付，存了该次任务，下次不请求。
                                    SPUtil.put(context, "repeat_puchase_open", UserDataModel.getInstance().open_id);
                                } else {
                                    SPUtil.put(context, "repeat_puchase_open", "");
                                }
                            } else {
                                SPUtil.put(context, "repeat_puchase_open", UserDataModel.getInstance().open_id);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "firebase打点事件获取接口：" + error);
            }
        });
    }

    //上传ironsource激励视频播放结束
    public void upload_vedio_end(final Activity activity, HashMap<String, Object> paramsData) {
        // Reports the end of a rewarded video to /ironsources/viewEnd. The caller's own map is
        // signed and sent, and "sign" is written into that map, so the caller's map has an extra
        // key after the call.
        HashMap<String, Object> paramsData_vedio_endl = new HashMap<>();
        SDKLog.d(TAG, " : 激励视频结束上传数据接口 params--" + paramsData);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        OkHttp.post(UserDataModel.getInstance().base_ad_url + "/ironsources/viewEnd", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "激励视频结束上传数据接口 response: " + response);
            }

            @Override
            public void onFailure(final String error) {
            }
        });
    }

    /**
     * 获取当前播放广告的ad_id
     */
    public void get_issdk_rewardedVideo_id(final Activity activity, String role_id, String role_name, String role_level, String server_id, String server_name, String extJson, final CommonCallBack commonCallBack) {
        // Requests the ad placement to play from /ironsources/viewShow using the given role
        // details. A loading dialog stays up until either callback arrives. The callback fires
        // only with "1" and the server's sdk_ad_id; error codes and failures are toasted instead.
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("open_id", UserDataModel.getInstance().open_id);
        paramsData.put("role_id", role_id);
        paramsData.put("role_name", role_name);
        paramsData.put("role_level", role_level);
        paramsData.put("server_id", server_id);
        paramsData.put("server_name", server_name);
        paramsData.put("ext", extJson);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        SDKLog.d(TAG, " : 播放广告获取动态id获取接口 url--" + hashMapTOgetParams(paramsData, UserDataModel.getInstance().base_ad_url + "/ironsources/viewShow"));
        // showLoading posts to the main looper, so this call is safe from any thread; the matching
        // closeLoading runs first in both onResponse and onFailure.
        showLoading(activity);
        OkHttp.post(UserDataModel.getInstance().base_ad_url + "/ironsources/viewShow", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(activity);
                SDKLog.d(TAG, "播放广告获取动态id获取接口 response: " + response);
                // An empty or one-character reply returns after the loading dialog has already
                // been closed, and the callback is not invoked.
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");
                        String placementName = data.optString("sdk_ad_id");
                        commonCallBack.callback("1", placementName);
                    } else {
                        Toast.makeText(activity, "error：" + jsonobjectJson.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(final String error) {
                closeLoading(activity);
                Toast.makeText(activity, "error：" + error, Toast.LENGTH_SHORT).show();
                SDKLog.d(TAG, " 播放广告获取动态id获取接口：" + error);
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void get_userdata(final CommonCallBack commonCallBack) {
        // Fetches the user profile from /users/getDetail with the current oauth_code. On code 1
        // the callback gets "1" and the data JSON text, or "0" and "{}" when data is absent. Other
        // codes pass "0" with the server msg, and failures pass "0" with the error.
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        SDKLog.d(TAG, " : 获取用户信息接口 url--" + hashMapTOgetParams(paramsData, UserDataModel.getInstance().base_url + "/users/getDetail"));
        OkHttp.post(UserDataModel.getInstance().base_url + "/users/getDetail", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "获取用户信息接口 response: " + response + "  open_id:" + UserDataModel.getInstance().open_id);
                // Empty or one-character replies return without calling the callback, so a caller
                // waiting on it gets no answer in that case.
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");
                        if (data != null) {
                            commonCallBack.callback("1", data.toString());
                        } else {
                            commonCallBack.callback("0", "{}");
                        }
                    } else {
                        commonCallBack.callback("0", jsonobjectJson.optString("msg"));
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, " 获取用户信息接口：" + error);
                commonCallBack.callback("0", error);
            }
        });
    }

    /**
     * 消息展示统计
     */
    public void news_statistics(String message_id, String udid, String pext) {
        // Reports that a message was displayed to /api/message/messageShow on the news host; the
        // reply is only logged.
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("message_id", message_id);
        paramsData.put("udid", udid);
        // od_id is always sent as "1" by both message statistics methods.
        paramsData.put("od_id", "1");
        paramsData.put("pext", pext);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        SDKLog.d(TAG, " : 消息展示统计接口 url--" + hashMapTOgetParams(paramsData, UserDataModel.getInstance().base_news_url + "/api/message/messageShow"));
        OkHttp.post(UserDataModel.getInstance().base_news_url + "/api/message/messageShow", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "消息展示统计接口 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, " 消息统计接口error：" + error);
            }
        });
    }

    /**
     * 消息点击统计
     */
    public void news_click_statistics(String message_id, String udid, String pext) {
        // Reports a message click with the same parameter set as news_statistics, to
        // /api/message/messageClick.
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("message_id", message_id);
        paramsData.put("udid", udid);
        paramsData.put("od_id", "1");
        paramsData.put("pext", pext);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        SDKLog.d(TAG, " : 消息点击统计接口 url--" + hashMapTOgetParams(paramsData, UserDataModel.getInstance().base_news_url + "/api/message/messageClick"));
        OkHttp.post(UserDataModel.getInstance().base_news_url + "/api/message/messageClick", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "消息点击统计接口 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, " 消息统计接口error：" + error);
            }
        });
    }

    //获取平台uid
    public void get_uid(Context mContext, CommonCallBack commonCallBack) {
        // The current open_id is read once here; getUid compares it against the cached pair to
        // decide between the cache and the server.
        String open_id = UserDataModel.getInstance().open_id;
        getUid(mContext, open_id, commonCallBack);
    }

    // 获取并更新数据
    private void getUid(final Context mContext, final String open_id, final CommonCallBack commonCallBack) {
        // 从 SPUtil 中获取缓存的旧数据
        String old_data = (String) SPUtil.get(mContext, "link_uid", "");
        // The cache under SPUtil "link_uid" holds one JSON object, {"open_id": ..., "uid": ...},
        // written by updateData; only the most recent user's uid is kept.
        Gson gson = new Gson();

        String old_open_id = null;
        String old_uid = null;
        // A missing cache or one that fails to parse leaves old_open_id null, so the comparison
        // below fails and the uid is fetched from the server.
        if (!old_data.isEmpty()) {
            try {
                // 解析旧数据
                JsonObject oldJsonObject = gson.fromJson(old_data, JsonObject.class);
                old_open_id = oldJsonObject.get("open_id").getAsString();
                old_uid = oldJsonObject.get("uid").getAsString();
            } catch (JsonSyntaxException e) {
                e.printStackTrace(); // 处理解析错误
            }
        }

        // 比较新旧 open_id
        if (open_id.equals(old_open_id)) {
            // 如果 open_id 相同，返回旧数据中的 uid
            SDKLog.d(TAG, "返回缓存的uid: " + old_uid);
            // A cache hit answers the callback at once, with no network request.
            commonCallBack.callback("1", old_uid);
        } else {
            // 如果 open_id 不同，请求服务器获取新的 uid
            fetchUidFromServer(mContext, open_id, commonCallBack);
        }
    }

    // 更新缓存数据
    private static void updateData(Context mContext, String open_id, String new_uid) {
        // Overwrites the whole cache entry, so a new open_id replaces the previous user's uid
        // instead of adding to it.
        Gson gson = new Gson();
        JsonObject newJsonObject = new JsonObject();
        newJsonObject.addProperty("open_id", open_id); // 使用新的 open_id
        newJsonObject.addProperty("uid", new_uid);
        SPUtil.put(mContext, "link_uid", gson.toJson(newJsonObject)); // 保存新的数据
        SDKLog.d(TAG, "更新缓存的uid: " + new_uid + "  openid:" + open_id);
    }

    // 请求服务器获取新的 uid
    private void fetchUidFromServer(final Context mContext, final String open_id, final CommonCallBack commonCallBack) {
        // Requests the uid from /userUids/get using oauth_code, not the open_id; the open_id is
        // only stored next to the result so getUid can validate the cache next time.
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        OkHttp.post(UserDataModel.getInstance().base_url + "/userUids/get", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "获取uid response: " + response);
                if (response != null) {
                    if (response.length() <= 1) {
                        return;
                    }
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        String code = jsonobjectJson.optString("code");
                        if (code.equals("1")) {
                            JSONObject data = jsonobjectJson.optJSONObject("data");
                            String new_uid = data.optString("uid");
                            // The cache is updated before the callback, so a getUid call made from
                            // inside the callback already sees the new uid.
                            updateData(mContext, open_id, new_uid); // 更新缓存数据
                            commonCallBack.callback("1", new_uid);
                        } else {
                            commonCallBack.callback("0", jsonobjectJson.optString("msg"));
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                commonCallBack.callback("0", error);
            }
        });
    }

    /**
     * Posts a permission-flow step to /logs/rightDot. start_up_session_id groups all steps of one
     * launch. Failures are ignored.
     */
    public void permissions_log(Context mContext, String step, String result) {
        HashMap<String, Object> paramsData_permissions = new HashMap<>();
        paramsData_permissions.put("session_id", UserDataModel.getInstance().start_up_session_id);
        paramsData_permissions.put("step", step);
        paramsData_permissions.put("result", result);
        paramsData_permissions.put("client_time", Phoneuitl.getCurrencyTime());
        String sign = UserDataModel.getMD5Sing1(paramsData_permissions);
        paramsData_permissions.put("sign", sign);
        OkHttp.post(UserDataModel.getInstance().base_log_url + "/logs/rightDot", paramsData_permissions, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "权限打点 step:" + step + "   response: " + response);
            }
            @Override
            public void onFailure(final String error) {
            }
        });
    }

    /**
     * Stores the callback in UserDataModel.wayBack before starting LinkWayctivity; that activity
     * reaches the caller only through this field, so a later call replaces the earlier callback.
     */
    public void showRecWay(Activity activity, CommonCallBack commonCallBack) {
        UserDataModel.getInstance().wayBack = commonCallBack;
        activity.startActivity(new Intent(activity, LinkWayctivity.class));
    }

    //显示公告
    public void showAncWay(final Activity activity, final String announcement_type, final CommonCallBack commonCallBack) {
        SDKLog.d(TAG, "显示公告 activity: " + activity);
        // The callback is stored in ancBack before the request because the dialog buttons in
        // show_anc answer through that field, not through the local parameter.
        UserDataModel.getInstance().ancBack = commonCallBack;
        get_announcement_info(activity, announcement_type, new CommonCallBack() {
            @Override
            public void callback(String result, String msg) {
                SDKLog.d(TAG, "显示公告 response: " + msg);
                if (result.equals("1")) {
                    if (msg != null) {
                        try {
                            JSONObject data = new JSONObject(msg);
                            JSONObject anc_info = data.optJSONObject("announcement_info");
                            SDKLog.d(TAG, "显示公告 result: " + anc_info);
                            String show_type = anc_info.optString("show_type").toString();
                            UserDataModel.getInstance().is_intercept = anc_info.optString("is_intercept").toString();
                            UserDataModel.getInstance().announcement_title = anc_info.optString("announcement_title").toString();
                            UserDataModel.getInstance().announcement_content = anc_info.optString("announcement_content").toString();
                            UserDataModel.getInstance().is_redirect = anc_info.optString("is_redirect").toString();
                            UserDataModel.getInstance().redirect_url = anc_info.optString("redirect_url").toString();
                            UserDataModel.getInstance().url_access_type = anc_info.optString("url_access_type").toString();
                            // show_type "1" limits the announcement to once per day.
                            // announcement_type "1" uses the "anc_local_day" record and every
                            // other type uses "anc_local_day_login", so both kinds can each appear
                            // once on the same day.
                            if (show_type.equals("1")) {
                                if (announcement_type.equals("1")){
                                    // When already shown today, the caller is released at once
                                    // with "1","anc"; when shown, the caller is answered later
                                    // through ancBack when the user closes the dialog.
                                    if (anc_once_day(activity)){
                                        show_anc(activity);
                                    } else {
                                        commonCallBack.callback("1", "anc");
                                    }
                                } else {
                                    if (anc_once_day_login(activity)){
                                        show_anc(activity);
                                    } else {
                                        commonCallBack.callback("1", "anc");
                                    }
                                }

                            } else {
                                // Any show_type other than "1" shows the announcement on every
                                // call, posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        show_anc(activity);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // Parse errors, a null message, and a non-"1" result all release the
                            // caller with "1","anc", so a failing announcement request never
                            // blocks the game flow.
                            commonCallBack.callback("1", "anc");
                        }
                    } else {
                        commonCallBack.callback("1", "anc");
                    }
                } else {
                    commonCallBack.callback("1", "anc");
                }
            }
        });

    }

    /**
     * The dialog currently showing; each show_anc call replaces it, and the button handlers
     * dismiss whichever dialog is stored here when they run.
     */
    LinkAnc_Dialog linkAnc_dialog;

    // 公告弹窗的展示
    private void show_anc(Activity activity) {
        // Builds and shows the announcement dialog from the texts and redirect settings that
        // showAncWay copied into UserDataModel; those fields must be set before this runs.
        linkAnc_dialog = new LinkAnc_Dialog(activity);
        LinearLayout mDialogView = (LinearLayout) linkAnc_dialog.findViewById(ResourceUtils.getResourceId(activity, "anc_lin", "id"));
        // The panel is drawn at 92% opacity, and its width is set to 95% of the display width
        // after show(), for example 1080 px gives (int)(1080 * 0.95) = 1026 px.
        mDialogView.setAlpha((float) 0.92);
        View mLinkml = linkAnc_dialog.findViewById(ResourceUtils.getId(activity, "link_contact"));
        View iv_close = linkAnc_dialog.findViewById(ResourceUtils.getId(activity, "link_limit_close"));
        linkAnc_dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = linkAnc_dialog.getWindow().getAttributes();
        // Window attributes are changed after show(), because the dialog's window layout is set up
        // by then.
        lp.width = (int) (display.getWidth() * 0.95);
        linkAnc_dialog.getWindow().setAttributes(lp);
        TextView anc_title = linkAnc_dialog.findViewById(ResourceUtils.getId(activity, "anc_title"));
        anc_title.setText(UserDataModel.getInstance().announcement_title);
        // The close control is visible only when a redirect is possible: redirect_url longer than
        // one character and is_redirect "1". Without a redirect, only the main button remains.
        if (UserDataModel.getInstance().redirect_url == null || UserDataModel.getInstance().redirect_url.length() <= 1 ||//判断跳转地址
                !UserDataModel.getInstance().is_redirect.equals("1")) {//判断是否可以跳转
            iv_close.setVisibility(View.GONE);
        } else {
            iv_close.setVisibility(View.VISIBLE);
        }
        TextView link_limit_tip = linkAnc_dialog.findViewById(ResourceUtils.getId(activity, "link_limit_tip"));
        link_limit_tip.setText(UserDataModel.getInstance().announcement_content);

        String contact = ResourceUtils.getString(activity, "anc_ok");
        // The same redirect test picks the button label: the "anc_details" string resource when a
        // redirect is possible, otherwise "anc_ok".
        if (UserDataModel.getInstance().redirect_url != null && UserDataModel.getInstance().redirect_url.length() > 1 &&
                UserDataModel.getInstance().is_redirect.equals("1")) {//判断是否可以跳转
            contact = ResourceUtils.getString(activity, "anc_details");
        }
        TextView contact_new = linkAnc_dialog.findViewById(ResourceUtils.getId(activity, "link_ok_text"));
        contact_new.setText(contact);
        // Closing with is_intercept "1" ends the whole process with System.exit(0); otherwise the
        // caller is released with "1" and the dialog is dismissed. Nothing happens if ancBack is
        // null.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserDataModel.getInstance().ancBack == null) {
                } else {
                    if (UserDataModel.getInstance().is_intercept.equals("1")) {
                        System.exit(0);
                    } else {
                        UserDataModel.getInstance().ancBack.callback("1", "");
                        linkAnc_dialog.dismiss();
                    }
                }
            }
        });
        // The main button does nothing until ancBack is set; otherwise anc_ok_click decides
        // between closing, exiting and opening the link.
        mLinkml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserDataModel.getInstance().ancBack == null) {
                } else {
                    anc_ok_click(activity);
                }
            }
        });
    }

    // 弹出公告的按钮的点击逻辑
    private void anc_ok_click(Activity activity) {
        // Without a usable redirect, the button behaves like close: is_intercept "1" exits the
        // process, otherwise the caller gets "1" and the dialog is dismissed. With a redirect, the
        // dialog stays open and the caller is not answered here.
        if (UserDataModel.getInstance().redirect_url == null || UserDataModel.getInstance().redirect_url.length() <= 1 ||//判断跳转地址
                !UserDataModel.getInstance().is_redirect.equals("1")) {//判断是否可以跳转
            if (UserDataModel.getInstance().is_intercept.equals("1")) {//判断是否拦截
                System.exit(0);
            } else {
                UserDataModel.getInstance().ancBack.callback("1", "");
                linkAnc_dialog.dismiss();
            }
        } else {
            // url_access_type "2" opens redirect_url in an external app through ACTION_VIEW. Any
            // other value, including null, opens it inside TermsActivity via the "url_str" extra.
            if (UserDataModel.getInstance().url_access_type == null || !UserDataModel.getInstance().url_access_type.equals("2")) {//跳转类型
                Intent intent1 = new Intent(activity, TermsActivity.class);
                intent1.putExtra("url_str", UserDataModel.getInstance().redirect_url);
                activity.startActivity(intent1);
            } else {
                try {
                    Uri uri = Uri.parse(UserDataModel.getInstance().redirect_url);
                    Intent link_intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(link_intent);
                } catch (Exception e) {
                    getInstance().showMsg(activity, e.toString());
                }
            }
        }
    }

    /**
     * 获取公告信息
     */
    public void get_announcement_info(final Context context, String announcement_type, final CommonCallBack commonCallBack) {
        // Fetches announcement data from /announcements/get. The callback gets "1" and the data
        // JSON text, or "0" and the server msg or error. Empty replies and parse errors produce no
        // callback.
        HashMap<String, Object> paramsData = new HashMap<>();
        // oauth_code is sent only when it is longer than one character, so a request made before
        // login asks without a user token.
        if (UserDataModel.getInstance().oauth_code != null && UserDataModel.getInstance().oauth_code.length() > 1) {
            paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        }
        paramsData.put("announcement_type", announcement_type);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        OkHttp.post(UserDataModel.getInstance().base_url + "/announcements/get", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "获取公告信息 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");
                        commonCallBack.callback("1", data.toString());
                    } else {
                        commonCallBack.callback("0", jsonobjectJson.optString("msg"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(final String error) {
                commonCallBack.callback("0", error);
            }
        });
    }

    /**
     * 一天一次的判断，返回true代表今天首次，保存日期并需要显示公告，false代表今天已经显示过
     */
    public boolean anc_once_day(Activity activity) {
        // Only the day of month is recorded, as a two-digit string such as "07"; a stored "07" and
        // today's "07" count as already shown, and any other value is replaced and reported as the
        // first showing.
        final SimpleDateFormat weeksdf = new SimpleDateFormat("dd", Locale.getDefault());
        long timestamp = System.currentTimeMillis();
        String date = weeksdf.format(timestamp);
        String date_sp = (String) SPUtil.get(activity, "anc_local_day", "");
        // An empty stored value means nothing was recorded yet, so the announcement shows and
        // today's day is written.
        if (date_sp.length() >= 1 && date_sp.equals(date)) {
            return false;
        }
        SPUtil.put(activity, "anc_local_day", date);
        return true;
    }

    /**
     * 一天一次的判断(登录后公告)，返回true代表今天首次，保存日期并需要显示公告，false代表今天已经显示过
     */
    public boolean anc_once_day_login(Activity activity) {
        // Same once-per-day rule as anc_once_day, but recorded under "anc_local_day_login", so
        // both checks keep separate days.
        final SimpleDateFormat weeksdf = new SimpleDateFormat("dd", Locale.getDefault());
        long timestamp = System.currentTimeMillis();
        String date = weeksdf.format(timestamp);
        String date_sp = (String) SPUtil.get(activity, "anc_local_day_login", "");
        if (date_sp.length() >= 1 && date_sp.equals(date)) {
            return false;
        }
        SPUtil.put(activity, "anc_local_day_login", date);
        return true;
    }

    //展示支付页面
    public void cut_rec(final Activity mActivity) {
        // Opens LinkCutActivity on the UI thread, so it may be called from a network callback.
        SDKLog.d(TAG, "展示支付");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, LinkCutActivity.class);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Opens the given URL in an external app through a VIEW intent, posted to the UI thread.
     */
    public void direct_cut_rec(final Activity mActivity, final String currentUrl) {
        SDKLog.d(TAG, "直接跳转:" + currentUrl);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri content_url = Uri.parse(currentUrl);
                intent.setData(content_url);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Chooses hw_currency when is_hw() is true, otherwise ayment_currency. An empty value falls
     * back to "USD"; for example, ayment_currency "" returns "USD".
     */
    public String getCurrency() {
        // 如果是华为渠道，返回华为的货币类型 如果不是返回支付货币类型 如果都没有返回USD
        String currentCurrencyStr = CommonModel.getInstance().is_hw() ? UserDataModel.getInstance().hw_currency : UserDataModel.getInstance().ayment_currency;
        if (currentCurrencyStr.length() < 1) {
            currentCurrencyStr = "USD";
        }
        Log.d(TAG, "getCurrency:" + currentCurrencyStr);
        return currentCurrencyStr;
    }

    /**
     * True only when package_id is exactly "33"; getCurrency uses this to pick its currency field.
     */
    public boolean is_hw() {
        if (UserDataModel.getInstance().package_id.equals("33")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the URL through ACTION_VIEW with the given Context; a Context that is not an Activity
     * may need FLAG_ACTIVITY_NEW_TASK for startActivity to succeed.
     */
    public void to_sys_browser(Context mContext, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    /**
     * Posting to the main looper lets network callbacks show or hide the shared loading dialog
     * without calling runOnUiThread themselves.
     */
    private void showLoading(final Activity load_activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().showLoading(load_activity);
            }
        });
    }

    private void closeLoading(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().hideLoading(activity);
            }
        });
    }

    // hashmap转换为 getparam参数
    public static synchronized String hashMapTOgetParams(HashMap<String, Object> param, String wholeUrl) {
        // Returns null for a null or empty map or an empty URL; callers that only log the result
        // then print "null".
        if (param == null || param.size() <= 0 || TextUtils.isEmpty(wholeUrl)) {
            return null;
        }
        StringBuilder builder = new StringBuilder(wholeUrl);
        // Builds url?key=value&key=value in HashMap iteration order. Values are URL-encoded and
        // keys are not. For example {"a":"x y"} with base U gives U?a=x+y.
        builder.append("?");
        for (String key : param.keySet()) {
            try {
                // If encoding throws for one entry, that entry is skipped and the loop continues
                // with the rest.
                builder.append(key).append("=").append(URLEncoder.encode(String.valueOf(param.get(key)), "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        // Removes the trailing "&" left after the last pair; the map is non-empty here, so at
        // least one character was appended after "?".
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    // hashmap转换为字符串
    public String hashMap_to_string(HashMap<String, Object> paramsData) {
        // Returns the map as JSON text, or "" when conversion throws; to_games sends this text as
        // role_info.
        String jsonString1 = "";
        try {
            JSONObject jsonobject = new JSONObject(paramsData);
            jsonString1 = jsonobject.toString();
        } catch (Exception e) {

        }
        return jsonString1;
    }

    /**
     * Stores the callback in UserDataModel.logout_user_callback and fetches the account-deletion
     * notice from /users/logOffTip. On code 1 the notice fields go into UserDataModel and
     * LinkWayctivity opens to show them. Other replies and failures are only logged, and the
     * callback is not invoked here.
     */
    public void logout_user(final Activity activity, CommonCallBack commonCallBack) {
        UserDataModel.getInstance().logout_user_callback = commonCallBack;
        HashMap<String, Object> map = new HashMap<>();
        map.put("oauth_code", UserDataModel.getInstance().oauth_code);
        String sign = UserDataModel.getMD5Sing1(map);
        map.put("sign", sign);
        OkHttp.post(UserDataModel.getInstance().base_url + "/users/logOffTip", map, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "注销账号请求：" + response);
                if (response != null) {

                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        int code = jsonobjectJson.optInt("code");
                        if (code == 1) {
                            JSONObject data_obj = jsonobjectJson.optJSONObject("data");
                            UserDataModel.getInstance().logout_title = data_obj.optString("title");
                            UserDataModel.getInstance().logout_content_mark = data_obj.optString("content_mark");
                            UserDataModel.getInstance().logout_cooldown_time = data_obj.optString("cooldown_time");
                            UserDataModel.getInstance().logout_content = data_obj.optString("content");
                            UserDataModel.getInstance().logout_type = data_obj.optString("type");
                            // The five logout fields must be set before the activity starts,
                            // because show_logout_activity passes nothing in the Intent.
                            show_logout_activity(activity);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "应用内更新日志上传发生错误：" + error);
            }
        });
    }

    private void show_logout_activity(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // rec_show "3" is set before starting LinkWayctivity, the same activity showRecWay
                // opens, so this value must be in place when that activity reads it.
                UserDataModel.getInstance().rec_show = "3";
                Intent intent = new Intent(activity, LinkWayctivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 上传平台注销账号
     */
    public void logout_account(final Activity activity, String do_type, final CommonCallBack commonCallBack) {
        // Performs the account deletion at /users/logOff with the chosen do_type. The callback
        // fires only on code 1, with the server msg. Error codes are toasted and failures only
        // logged.
        HashMap<String, Object> paramsData_google = new HashMap<>();
        paramsData_google.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData_google.put("do_type", do_type);
        String sign = UserDataModel.getMD5Sing1(paramsData_google);
        paramsData_google.put("sign", sign);
        OkHttp.post(UserDataModel.getInstance().base_url + "/users/logOff", paramsData_google, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "注销谷歌等账号 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        commonCallBack.callback("1", jsonobjectJson.optString("msg"));
                    } else {
                        Toast.makeText(activity, "error：" + jsonobjectJson.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "注销谷歌等账号 onFailure: " + error);
            }
        });
    }

    /**
     * 保存自动登录数据
     */
    public void save_account_to_autoLogin(final Activity activity, String login_type, String oauth_code_h) {
        // Writes the token and the current time in milliseconds, as a decimal string, to
        // SPLoginUtil. Because isAutoLogin finds the SPLoginUtil oauth_code first, it then returns
        // "1" without checking this login_time.
        SPLoginUtil.put(activity, "oauth_code", oauth_code_h);
        SPLoginUtil.put(activity, "login_time", Long.toString(new Date().getTime()));
        SDKLog.d(TAG, "登录数据保存 " + " loginType:" + login_type + " oauth_code:" + oauth_code_h);
    }

    public void logout_account_to_autoLogin(Context context){
        //sp中存token
        SharedPreferences sharedPreferences = context.getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
        //存入数据
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Blanks the token, udid and login_time in the "autoLogin" file and clears SPLoginUtil.
        // This way neither path of isAutoLogin can find a stored login, and getUDID3K skips both
        // of those stores.
        editor.putString("oauth_code", "");
        editor.putString("udid", "");
        editor.putString("login_time","");
        editor.commit();
        // UserDataModel's token and role JSON are cleared too, so requests made after this in the
        // same session go out without a user token or role data.
        SPLoginUtil.clear(context);
        UserDataModel.getInstance().oauth_code = "";
        UserDataModel.getInstance().roleDataJsonString = "";

    }
    /**
     * Blanks only the udid in the "autoLogin" file; the token stays, but isAutoLogin's "autoLogin"
     * path then finds no udid and falls back to SPUtil "link_udid".
     */
    public void test_logout(Context context){
        SharedPreferences sharedPreferences;
        if (accountSharedPreferences == null) {
            accountSharedPreferences = context.getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
        }
        sharedPreferences = accountSharedPreferences;
        //存入数据
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("udid", "");
        editor.commit();
    }
    /**
     * Returns "1" when an automatic login should happen and "0" otherwise, setting
     * UserDataModel.oauth_code when a token is found. SPLoginUtil is checked first. If it holds no
     * token, the "autoLogin" file is used and its values are copied into SPLoginUtil for the next
     * launch.
     */
    public String isAutoLogin(Context context) {

        String oauth_code = "";
        String udid = "";
        long mIntervalsTime_local = mIntervalsTime;
        Log.d(TAG, "isAutoLogin-----");
        String old_oauth_code_1 = (String) SPLoginUtil.get(context, "oauth_code", "");
        Log.d(TAG, "isAutoLogin-----has oauth_code_1:" + (old_oauth_code_1 != null && old_oauth_code_1.length() > 1));
        // A stored token longer than one character is accepted at once, with no age check.
        if (old_oauth_code_1 != null && old_oauth_code_1.length() > 1) {
            Log.d(TAG, "新isAutoLogin方法");
            UserDataModel.getInstance().oauth_code = old_oauth_code_1;
            return "1";
        } else {
            Log.d(TAG, "老isAutoLogin方法");
            SharedPreferences sharedPreferences;
            if (accountSharedPreferences == null) {
                accountSharedPreferences = context.getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
            }
            sharedPreferences = accountSharedPreferences;
            // 从sp中取出旧的token和udid
            oauth_code = sharedPreferences.getString("oauth_code", "");
            udid = sharedPreferences.getString("udid", "");
            // The "autoLogin" file without a udid falls back to SPUtil "link_udid", the same
            // fallback getUDID3K uses.
            if (udid == null || udid.length() < 1) {
                udid = (String) SPUtil.get(context, "link_udid", "");
            }
            Log.d(TAG, "---获取自动登录：  mIntervalsTime:" + mIntervalsTime_local);
            // With no token or udid stored locally, the server's is_device_account_exists flag
            // decides: "1" still allows automatic login, and anything else, including null,
            // returns "0".
            if (oauth_code == null || oauth_code.length() <= 0 || udid == null || udid.length() <= 1) {
                if (UserDataModel.getInstance().is_device_account_exists != null && UserDataModel.getInstance().is_device_account_exists.equals("1")){
                    Log.d(TAG, "服务端请求到自动登录");
                    return "1";
                } else {
                    Log.d(TAG, "服务端返回不需要自动登录");
                    return "0";
                }
            } else {
                // The "autoLogin" values are moved into SPLoginUtil here, so the next launch takes
                // the SPLoginUtil path above.
                UserDataModel.getInstance().oauth_code = oauth_code;
                SPLoginUtil.put(context, "oauth_code", UserDataModel.getInstance().oauth_code);
                SPLoginUtil.put(context, "udid", udid);
                String login_time = sharedPreferences.getString("login_time", "");
                // Without a stored login_time, the token is accepted with no age check.
                if (login_time != null && login_time.length() > 1) {
                    SPLoginUtil.put(context, "login_time", login_time);
                    long storedTimeStamp = Long.parseLong(login_time);
                    Date currentDate = new Date();
                    long currentTimeStamp = currentDate.getTime();
                    // Age check: milliseconds converted to seconds and compared with the 30-day
                    // limit. For example, stored 1,000,000,000 ms and now 3,600,000,000 ms gives
                    // 2,600,000 s, which is over 2,592,000, so a toast appears and "0" is
                    // returned.
                    long timeDifference = (currentTimeStamp - storedTimeStamp )/1000; // 计算时间差（秒）
                    if (timeDifference > mIntervalsTime) {//如果相差超过30天，则认为已失效
                        CommonModel.getInstance().showMsg(context, "Login token is invalid, please login again");
                        return "0";
                    }
                }
            }
        }
        // Reached only from the "autoLogin" path after a token and udid were found and not judged
        // expired.
        return "1";
    }

    /**
     * Returns a device id, checking stores in a fixed order: SPLoginUtil "udid", then the
     * "autoLogin" file, then SPUtil "link_udid". Only when all three are empty does it build a new
     * id. Any value found in an older store is copied into SPLoginUtil, so later calls stop at the
     * first check.
     */
    public String getUDID3K(Context context) {
        //获取udid
        String old_udid = (String) SPLoginUtil.get(context, "udid", "");
        // Values of one character or less are treated as missing here and in the "autoLogin"
        // check, but "link_udid" is accepted at any non-zero length.
        if(old_udid != null && old_udid.length() > 1) {
            return old_udid;
        }

        SharedPreferences sharedPreferences;
        if (accountSharedPreferences == null) {
            accountSharedPreferences = context.getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
        }
        sharedPreferences = accountSharedPreferences;
        //从旧的sp中取出udid
        String udid = sharedPreferences.getString("udid", "");

        if (udid != null && udid.length() > 1) {
            SPLoginUtil.put(context, "udid", udid);
            return udid;
        }

        String link_udid = (String) SPUtil.get(context, "link_udid", "");
        if (link_udid != null && link_udid.length() != 0) {
            SPLoginUtil.put(context, "udid", link_udid);
            return link_udid;
        }
        // A new id is built from the Android ID when that is longer than one character: "uar_"
        // plus the 32-hex-digit MD5 of the Android ID joined with the model name.
        String android_id = Phoneuitl.get_androidID(context);
        if (android_id != null && android_id.length() > 1) {
            android_id = android_to_udid(context,android_id);
        } else {
            // Without an Android ID, the fallback is "uar_", then the current time in seconds,
            // then 18 random characters, for example "uar_1700000000" followed by 18 characters;
            // being random, it differs on every generation, so storing it below is what keeps it
            // stable.
            long samyid_long = System.currentTimeMillis() / 1000;
            String str_sup = genRandomNum(18);
            android_id = "uar_" + samyid_long + str_sup;
        }
        SPLoginUtil.put(context, "udid", android_id);
        return android_id;
    }

    /**
     * 安卓id转换类型udid
     * @param context
     * @return
     */
    private String android_to_udid(Context context, String android_id) {
        // Mixing in the model name means the same Android ID yields a different id on a different
        // model name. Any exception returns "", which getUDID3K then stores as the udid.
        try {
            String id_str = md5(android_id + Phoneuitl.getModelName());
            return "uar_" + id_str;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 字符串加密为MD5（android_id）
     *
     * @param inStr
     * @return
     */
    public static String md5(String inStr) {
        // Empty or null input returns "" without hashing.
        if (TextUtils.isEmpty(inStr)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes, so non-ASCII input gives the same digest as on the server
            // whatever the platform charset.
            byte[] byteArray = md.digest(inStr.getBytes(StandardCharsets.UTF_8));
            String md5Str = "";
            for (int i = 0, j = byteArray.length; i < j; i++) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits; for
                // example, byte -1 becomes "ff" and byte 5 becomes "5", padded to "05". The 16
                // bytes always give 32 characters.
                String hex = Integer.toHexString(byteArray[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                md5Str += hex;
            }
            return md5Str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 生成指定长度的随机字符串
     */
    private static String genRandomNum(int pwd_len) {
        // Each character is drawn from a 35-character alphabet, a to z plus 1 to 9 with no 0,
        // using a new java.util.Random per call.
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        String str="abcdefghijklmnopqrstuvwxyz123456789";
        for (int i = 0; i < pwd_len; i++) {
            sb.append(str.charAt(random.nextInt(str.length())));
        }
        return sb.toString();
    }

    /**
     * Fetches a questionnaire URL from /customerServiceForms/getQuestionnaire for the current user
     * and role JSON. The callback fires only with "1" and questionnaire_url; error codes, parse
     * errors and failures are toasted instead.
     */
    public void get_survey(final Activity activity, final CommonCallBack commonCallBack) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData.put("role_info", UserDataModel.getInstance().roleDataJsonString);
        SDKLog.d(TAG, " : 获取问卷调查 role_info--" + UserDataModel.getInstance().roleDataJsonString);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        SDKLog.d(TAG, " : 获取问卷调查 url--" + hashMapTOgetParams(paramsData, UserDataModel.getInstance().base_url + "/customerServiceForms/getQuestionnaire"));
        // The loading dialog is closed in both callbacks, and survey_open is reset to false on any
        // reply, so another survey request can be made after this one ends.
        showLoading(activity);
        OkHttp.post(UserDataModel.getInstance().base_url + "/customerServiceForms/getQuestionnaire", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(activity);
                UserDataModel.getInstance().survey_open = false;
                SDKLog.d(TAG, "获取问卷调查 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");
                        String questionnaire_url = data.optString("questionnaire_url");
                        commonCallBack.callback("1", questionnaire_url);
                    } else {
                        Toast.makeText(activity, "error：" + jsonobjectJson.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "error：" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(final String error) {
                closeLoading(activity);
                UserDataModel.getInstance().survey_open = false;
                Toast.makeText(activity, "error：" + error, Toast.LENGTH_SHORT).show();
                SDKLog.d(TAG, " 获取问卷调查 onFailure：" + error);
            }
        });
    }

    // 获取客服页面地址
    public void get_cs(final Activity activity, String position_id, final CommonCallBack commonCallBack) {
        // Asks /customerServices/getPositionUrl for the support page tied to position_id.
        // server_id and role_id come from UserDataModel.roleDataParams. The callback gets "1" and
        // page_url; errors are toasted.
        SDKLog.d(TAG, " : get_cs--:" + position_id);
        String server_id = "";
        String role_id = "";
        HashMap<String, Object> paramsData = new HashMap<>();
        // Values that Phoneuitl.not_empty rejects are sent as "", and if roleDataParams cannot be
        // read both ids stay "", so the request is still sent without role context.
        try {
            server_id = "" + UserDataModel.getInstance().roleDataParams.get("server_id");
            role_id = "" + UserDataModel.getInstance().roleDataParams.get("role_id");
            if (!Phoneuitl.not_empty(server_id)) {
                server_id = "";
            }
            if (!Phoneuitl.not_empty(role_id)) {
                role_id = "";
            }
        } catch (Exception e) {
        }
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData.put("server_id", server_id);
        paramsData.put("role_id", role_id);
        paramsData.put("position_id", position_id);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        String url = UserDataModel.getInstance().base_url + "/customerServices/getPositionUrl";
        SDKLog.d(TAG, " : 获取客服 url--" + hashMapTOgetParams(paramsData, url));
        showLoading(activity);
        OkHttp.post(url, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(activity);
                UserDataModel.getInstance().survey_open = false;
                SDKLog.d(TAG, "获取客服 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");
                        String questionnaire_url = data.optString("page_url");
                        commonCallBack.callback("1", questionnaire_url);
                    } else {
                        Toast.makeText(activity, "error：" + jsonobjectJson.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "error：" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(final String error) {
                closeLoading(activity);
                UserDataModel.getInstance().survey_open = false;
                Toast.makeText(activity, "error：" + error, Toast.LENGTH_SHORT).show();
                SDKLog.d(TAG, " 获取客服 onFailure：" + error);
            }
        });
    }

    /**
     * 浮窗客服入口地址：与 get_cs 是同一个请求
     */
    public void get_float_cs(final Activity activity, String position_id, final CommonCallBack commonCallBack) {
        get_cs(activity, position_id, commonCallBack);
    }

    /**
     * 清除服务端的提醒（客服反馈 customer_feedback、浮窗问卷 float_questionnaire）
     */
    public void clean_notices(String notice_type, CommonCallBack commonCallBack) {
        clean_notices(notice_type, null, commonCallBack);
    }

    /**
     * Posts notice_type and, when given, the questionnaire's recode_id to /notices/clean. The
     * callback gets "1" on code 1, otherwise the code (or "0" on a failure) with the message.
     */
    public void clean_notices(final String notice_type, String recode_id, final CommonCallBack commonCallBack) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData.put("notice_type", notice_type);
        paramsData.put("recode_id", recode_id);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        String url = UserDataModel.getInstance().base_url + "/notices/clean";
        SDKLog.d(TAG, "clean_notices url: " + hashMapTOgetParams(paramsData, url));
        OkHttp.post(url, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "clean_notices " + notice_type + " response: " + response);
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    commonCallBack.callback(jsonobjectJson.optString("code"), jsonobjectJson.optString("msg"));
                } catch (Exception e) {
                    commonCallBack.callback("0", e.toString());
                }
            }

            @Override
            public void onFailure(final String error) {
                commonCallBack.callback("0", error);
            }
        });
    }

    /**
     * Fetches a list of tracking events from /dot/eventGet on a new background thread and forwards
     * each one to Firebase or to LinkTiktokModel, depending on its report_channel.
     */
    public void get_event(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Waits 10,000 ms, 10 seconds, before asking, so open_id and the other
                    // UserDataModel fields have time to be filled after startup; the sleep blocks
                    // only this new thread.
                    Thread.sleep(10000);
                    final HashMap<String, Object> paramsData = new HashMap<>();
                    paramsData.put("open_id", UserDataModel.getInstance().open_id);
                    String sign = UserDataModel.getMD5Sing1(paramsData);
                    paramsData.put("sign", sign);
                    SDKLog.d(TAG, " : SDK打点事件获取接口 url--" + hashMapTOgetParams(paramsData, UserDataModel.getInstance().base_data_url + "/dot/eventGet"));
                    OkHttp.post(UserDataModel.getInstance().base_data_url + "/dot/eventGet", paramsData, new OkCallback() {
                        @Override
                        public void onResponse(String response) {
                            SDKLog.d(TAG, "SDK打点事件获取接口 response: " + response);
                            if (response == null || response.length() <= 1) {
                                return;
                            }
                            try {
                                JSONObject jsonobjectJson = new JSONObject(response);
                                String code = jsonobjectJson.optString("code");
                                if (code.equals("1")) {
                                    JSONObject data = jsonobjectJson.optJSONObject("data");
                                    if (data != null) {
                                        JSONArray eventListArray = data.optJSONArray("event_list");
                                        if (eventListArray != null) {
                                            // Each event is handled in its own try, so one
                                            // malformed entry is logged and skipped without
                                            // stopping the rest of the list.
                                            for (int i = 0; i < eventListArray.length(); i++) {
                                                try {
                                                    JSONObject eventObject = eventListArray.optJSONObject(i);
                                                    if (eventObject != null) {
                                                        String report_channel = eventObject.optString("report_channel");
                                                        SDKLog.d(TAG, "SDK打点事件获取接口 report_channel: " + report_channel);
                                                        // report_channel "firebase" logs event_code; when
                                                        // event_content is a non-empty array it is passed
                                                        // along as well, otherwise the event is logged by
                                                        // code alone.
                                                        if (report_channel.equals("firebase")) {
                                                            String event_code = eventObject.optString("event_code");
                                                            JSONArray event_array = eventObject.optJSONArray("event_content");
                                                            if (event_array == null || event_array.length() <= 0) {
                                                                SDKLog.d(TAG, "get_event event_content为空:");
                                                                LinkFirebaseModel.getInstance().firebaseLog(context, event_code);
                                                            } else {
                                                                LinkFirebaseModel.getInstance().firebaseLog(context, event_code, event_array);
                                                            }
                                                        } else if (report_channel.equals("tiktok")){
                                                            SDKLog.d(TAG, "tiktok eventObject:" + eventObject);
                                                            // Events with report_channel "tiktok" are handed
                                                            // over whole to LinkTiktokModel.dealData; other
                                                            // channels are ignored.
                                                            LinkTiktokModel.getInstance().dealData(eventObject);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    SDKLog.e(TAG, "Error in processing eventObject: " + e.getMessage());
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                SDKLog.e(TAG, "Error in processing response JSON: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(final String error) {
                            SDKLog.d(TAG, "SDK打点事件获取接口：" + error);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    SDKLog.e(TAG, "Thread interrupted: " + e.getMessage());
                } catch (Exception e) {
                    SDKLog.e(TAG, "Unexpected error in get_event: " + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Posts a game-side event to /dot/gameClientEvent; the reply may carry an event_list that is
     * forwarded to Firebase.
     */
    public void game_client_event(final Context context, String event_name, String event_content, String event_triggering_time) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("event_name", event_name);
        paramsData.put("event_content", event_content);
        paramsData.put("event_triggering_time", event_triggering_time);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        SDKLog.d(TAG, " : 游戏客户端打点接口 url--" + hashMapTOgetParams(paramsData, UserDataModel.getInstance().base_data_url + "/dot/gameClientEvent"));
        OkHttp.post(UserDataModel.getInstance().base_data_url + "/dot/gameClientEvent", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "游戏客户端打点接口 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");
                        if (data != null) {
                            JSONArray eventListArray = data.optJSONArray("event_list");
                            if (eventListArray != null) {
                                for (int i = 0; i < eventListArray.length(); i++) {
                                    JSONObject eventObject = eventListArray.optJSONObject(i);
                                    if (eventObject != null) {
                                        String report_channel = eventObject.optString("report_channel");
                                        // Only report_channel "firebase" entries are handled here.
                                        // report_frequency "one" limits an event to once per
                                        // install, tracked by an SPUtil flag named after
                                        // event_code; any other frequency logs the event every
                                        // time.
                                        if (report_channel.equals("firebase")) {
                                            String report_frequency = eventObject.optString("report_frequency");
                                            String event_code = eventObject.optString("event_code");
                                            if (!report_frequency.equals("one")) {
                                                LinkFirebaseModel.getInstance().firebaseLog(context,event_code);
                                            } else {
                                                // The flag is set to "1" before the event is logged.
                                                // A stored "1" suppresses further logging; an empty
                                                // value means it has not been logged yet.
                                                String need_report = (String) SPUtil.get(context, event_code, "");
                                                if (need_report == null || need_report.equals("1")) {
                                                    SDKLog.d(TAG, "不需要多次打点");
                                                } else {
                                                    SPUtil.put(context, event_code, "1");
                                                    LinkFirebaseModel.getInstance().firebaseLog(context,event_code);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "游戏客户端打点接口：" + error);
            }
        });
    }

    // 在正式地址和测试地址之间切换
    public void set_testUrl(final Activity activity) {
        // 原始URL
        String original_url = UserDataModel.getInstance().base_url;
        // 检查原始URL是否以指定前缀开头
        if (original_url.startsWith("https://test")) {
            try {
                // 创建URL对象
                URL url = new URL(original_url);

                // 获取协议、主机和路径
                String protocol = url.getProtocol()+"://";
                // Only protocol, host and path are reused, so a port, query or fragment in
                // base_url is left out of the rebuilt address.
                String host = url.getHost();
                String path = url.getPath();

                // 修改主机部分，去掉“test-”
                if (host.startsWith("test-")) {
                    host = host.substring("test-".length());
                }

                // 重新构建URL字符串
                String modified_url = protocol + host + path;

                SDKLog.d(TAG, "Modified URL: " + modified_url);
                // The new address is only stored under SPUtil "test_url"; base_url in memory is
                // not changed, which is why the app must restart below.
                SPUtil.put(activity, "test_url", modified_url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
        } else {
            // Any other base_url is switched to test by prefixing the host with "test-", so host
            // "api" becomes "test-api".
            try {
                // 创建URL对象
                URL url = new URL(original_url);

                // 获取协议、主机和路径
                String protocol = url.getProtocol()+"://";
                String host = url.getHost();
                String path = url.getPath();

                // 修改主机部分，加上“test-”
                host = "test-"+host;

                // 重新构建URL字符串
                String modified_url = protocol + host + path;

                SDKLog.d(TAG, "Modified URL: " + modified_url);
                SPUtil.put(activity, "test_url", modified_url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
        }

        // 退出登录
        PayManager.getInstance().logout(new LogoutCallBack() {
            @Override
            public void logoutCallBack() {

            }
        });
        // After logout, a dialog that cannot be cancelled offers a single button that ends the
        // process with System.exit(0), so the stored address takes effect on the next launch.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("切换成功，需要重新打开");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });


        builder.show();
    }

    /**
     * Checks /customerServiceForms/checkQuestionnaire with oauth_code and the stored role JSON.
     * The callback gets "1" and the is_questionnaire value, or "0" and "" for other codes. Parse
     * errors and failures are toasted, with no callback.
     */
    public void isSurveyVisible(final Context context, final CommonCallBack commonCallBack) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData.put("role_info", UserDataModel.getInstance().roleDataJsonString);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        SDKLog.d(TAG, " : 是否展示问卷调查 url--" + hashMapTOgetParams(paramsData, UserDataModel.getInstance().base_url + "/customerServiceForms/checkQuestionnaire"));
        OkHttp.post(UserDataModel.getInstance().base_url + "/customerServiceForms/checkQuestionnaire", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "是否展示问卷调查 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");

                        String is_questionnaire = data.optString("is_questionnaire");
                        commonCallBack.callback("1", is_questionnaire);
                    } else {
                        commonCallBack.callback("0", "");
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "error：" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(final String error) {
                Toast.makeText(context, "error：" + error, Toast.LENGTH_SHORT).show();
                SDKLog.d(TAG, " 是否展示问卷调查 onFailure：" + error);
            }
        });
    }

    // 获取对应key的值
    public static String get_bindResults(String key) {
        // Reads one key from the third-party user info JSON kept in UserDataModel.tp_user_info.
        // Missing keys give "", parse failures return " error:" followed by the exception text,
        // and empty info returns "".
        SDKLog.d(TAG, " get_bindResults：" + UserDataModel.getInstance().tp_user_info);
        if (Phoneuitl.not_empty(UserDataModel.getInstance().tp_user_info)) {
            try {
                JSONObject obj = new JSONObject(UserDataModel.getInstance().tp_user_info);
                String strVaule = obj.optString(key);
                Log.d(TAG, "key:" + key + "   strVaule :" + strVaule);
                return strVaule;
            } catch (Exception e) {

                return " error:" + e.toString();
            }
        }
        SDKLog.d(TAG, " get_bindResults empty");
        return "";
    }

    // 平台分享
    public void platform_fb_share(final Activity activity) {
        // Fetches share text and URL for "facebook" through getShareListInfo; only on success does
        // PayManager.fb_share run on the UI thread with the stored share_url.
        getInstance().getShareListInfo(activity, "facebook", new CommonCallBack() {
            @Override
            public void callback(String result, String msg) {
                if (result.equals("1")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PayManager.getInstance().fb_share(AccountType.Share_facebook_link, UserDataModel.getInstance().share_url, "");
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as platform_fb_share for any platform, but shows LinkShareDialog with
     * share_content followed directly by share_url, for example content "Play" and URL part "/x"
     * give "Play/x".
     */
    public void platform_share(final Activity activity, final String platform) {
        getInstance().getShareListInfo(activity, platform, new CommonCallBack() {
            @Override
            public void callback(String result, String msg) {
                if (result.equals("1")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String content = UserDataModel.getInstance().share_content + UserDataModel.getInstance().share_url;
                            new LinkShareDialog(activity, content,platform).show();
                        }
                    });
                }
            }
        });
    }

    // 获取平台分享
    public void getShareList(final Context context, final CommonCallBack commonCallBack) {
        // Asks /shares/getPlatformList which share platforms are enabled. Error codes and failures
        // fall back to "0" with "facebook" as the platform. A parse error is toasted with no
        // callback.
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        OkHttp.post(UserDataModel.getInstance().base_url + "/shares/getPlatformList", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "平台分享 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");

                        String share_platforms = data.optString("share_platforms");
                        commonCallBack.callback("1", share_platforms);
                    } else {
                        commonCallBack.callback("0", "facebook");
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "error：" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(final String error) {
                commonCallBack.callback("0", "facebook");
                SDKLog.d(TAG, " 平台分享 onFailure：" + error);
            }
        });
    }

    // 获取平台信息
    public void getShareListInfo(final Activity activity, String platform, final CommonCallBack commonCallBack) {
        // Fetches share_url and content for one platform from /shares/getInfo into UserDataModel,
        // where the share methods read them. The callback result is "1" or "0", with an empty
        // message either way.
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData.put("share_platform", platform);
        try {
            String server_id = "" + UserDataModel.getInstance().roleDataParams.get("server_id");
            String role_id = "" + UserDataModel.getInstance().roleDataParams.get("role_id");
            Log.i(TAG, "getDataToH5 role_id:" + role_id);
            // server_id and role_id are added only when both texts are non-empty; if
            // roleDataParams cannot be read, the catch leaves them out and the request goes out
            // without role context.
            if (server_id.length() > 0 && role_id.length() > 0) {
                paramsData.put("server_id", server_id);
                paramsData.put("role_id", role_id);
            }
        } catch (Exception e) {
        }
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        showLoading(activity);
        OkHttp.post(UserDataModel.getInstance().base_url + "/shares/getInfo", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(activity);
                SDKLog.d(TAG, "平台分享 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");
                        UserDataModel.getInstance().share_url = data.optString("share_url");
                        UserDataModel.getInstance().share_content = data.optString("content");
                        Log.i(TAG, "getShareListInfo share_url:" + UserDataModel.getInstance().share_url);
                        Log.i(TAG, "getShareListInfo share_content:" + UserDataModel.getInstance().share_content);
                        commonCallBack.callback("1", "");
                    } else {
                        commonCallBack.callback("0", "");
                    }
                } catch (Exception e) {
                    commonCallBack.callback("0", "");
                }
            }

            @Override
            public void onFailure(final String error) {
                closeLoading(activity);
                SDKLog.d(TAG, " 平台分享 onFailure：" + error);
                commonCallBack.callback("0", "");
            }
        });
    }

    /**
     * Reports a completed share to /shares/send with the same role fields as getShareListInfo; the
     * reply is only logged.
     */
    public void share_send(String platform) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData.put("share_platform", platform);
        try {
            String server_id = "" + UserDataModel.getInstance().roleDataParams.get("server_id");
            String role_id = "" + UserDataModel.getInstance().roleDataParams.get("role_id");
            if (server_id.length() > 0 && role_id.length() > 0) {
                paramsData.put("server_id", server_id);
                paramsData.put("role_id", role_id);
            }
        } catch (Exception e) {
        }
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        OkHttp.post(UserDataModel.getInstance().base_url + "/shares/send", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "平台分享同步 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, " 平台分享同步 onFailure：" + error);
            }
        });
    }

    /**
     * 客户端注销
     */
    public void logout(final Activity activity, final CommonCallBack commonCallBack) {
        // Logs the user out on the server at APIConstants.LOGOUT_URL. The callback fires only on
        // code 1, with an empty message. Other codes and failures are shown as toasts. survey_open
        // is reset on any reply.
        HashMap<String, Object> paramsData_google = new HashMap<>();
        paramsData_google.put("oauth_code", UserDataModel.getInstance().oauth_code);
        String sign = UserDataModel.getMD5Sing1(paramsData_google);
        paramsData_google.put("sign", sign);
        showLoading(activity);
        OkHttp.post(APIConstants.LOGOUT_URL, paramsData_google, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(activity);
                UserDataModel.getInstance().survey_open = false;
                SDKLog.d(TAG, "客户端注销 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");
                        commonCallBack.callback("1", "");
                    } else {
                        CommonModel.getInstance().showMsg(activity,jsonobjectJson.optString("msg"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(final String error) {
                closeLoading(activity);
                SDKLog.d(TAG, "客户端注销 onFailure: " + error);
                Toast.makeText(activity, "error：" + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens LinkGDPR_small_Activity with show_type "1" and the given content text; the back
     * callback is not passed on.
     */
    public void showCustomerService(final Activity activity, final String content, CommonCallBack back) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, LinkGDPR_small_Activity.class);
                intent.putExtra("show_type", "1");
                intent.putExtra("content", content);
                activity.startActivity(intent);
            }
        });

    }

    /**
     * Fetches the questionnaire list from /customerServiceForms/getQuestionnaireList. The callback
     * gets "1" and the list as JSON array text; errors are toasted.
     */
    public void getQuestionnaireList(final Activity activity, final CommonCallBack commonCallBack) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData.put("role_info", UserDataModel.getInstance().roleDataJsonString);
        SDKLog.d(TAG, " : 获取问卷调查列表 role_info--" + UserDataModel.getInstance().roleDataJsonString);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        String url = UserDataModel.getInstance().base_url + "/customerServiceForms/getQuestionnaireList";
        SDKLog.d(TAG, " : 获取问卷调查列表 url--" + hashMapTOgetParams(paramsData, url));
        showLoading(activity);
        OkHttp.post(url, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(activity);
                SDKLog.d(TAG, "获取问卷调查列表 response: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }
                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");
                        JSONArray questionnaire_list_array = data.optJSONArray("questionnaire_list");
                        // A reply without "questionnaire_list" makes optJSONArray return null, so
                        // this throws and the catch shows the exception as a toast with no
                        // callback.
                        String questionnaire_list = questionnaire_list_array.toString();
                        commonCallBack.callback("1", questionnaire_list);
                    } else {
                        Toast.makeText(activity, "error：" + jsonobjectJson.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "error：" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(final String error) {
                closeLoading(activity);
                Toast.makeText(activity, "error：" + error, Toast.LENGTH_SHORT).show();
                SDKLog.d(TAG, " 获取问卷调查列表 onFailure：" + error);
            }
        });
    }

    // ironsource广告打点
    public void ironsources_event(final String step_id, String callback_msg, String placement, String advertising_failure_reason) {
        // Posts one step of the rewarded-ad flow to /logs/ironsourcesDot; the reply is only
        // logged, and advertising_failure_reason is sent under "fail_reason".
        SDKLog.d(TAG, "广告打点" + step_id);
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("step_id", step_id);
        paramsData.put("callback_msg", callback_msg);
        paramsData.put("placement", placement);
        paramsData.put("fail_reason", advertising_failure_reason);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        OkHttp.post(UserDataModel.getInstance().base_log_url + "/logs/ironsourcesDot", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "ironsources_event step_id: " + step_id + "  onResponse：" + response);
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "ironsources_event error：" + error);
            }
        });
    }

    // 获取反馈问题类型列表
    public void getFeedbackType(final CommonCallBack commonCallBack) {
        // Fetches feedback question types from /customerServices/getPositionQuestionTypes with
        // use_position_id "2". The result is rebuilt as
        // {"question_types":[{"name":...,"question_type_id":...}]} and sent with "1".
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("use_position_id", "2");
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);

        OkHttp.post(UserDataModel.getInstance().base_url + "/customerServices/getPositionQuestionTypes", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, " getFeedbackType  response：" + response);
                if (response == null || response.length() <= 1) {
                    return;
                }

                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    // Any code other than "1" answers "0" with an empty message and stops.
                    if (!code.equals("1")) {
                        commonCallBack.callback("0", "");
                        return;
                    }

                    JSONObject data = jsonobjectJson.optJSONObject("data");
                    if (data != null) {
                        JSONArray questionTypesArray = data.optJSONArray("question_types");
                        // A missing or empty question_types array, or a missing data object,
                        // produces no callback at all.
                        if (questionTypesArray != null && questionTypesArray.length() > 0) {
                            String[] namesArray = new String[questionTypesArray.length()];
                            int[] idsArray = new int[questionTypesArray.length()];
                            for (int i = 0; i < questionTypesArray.length(); i++) {
                                JSONObject questionType = questionTypesArray.optJSONObject(i);
                                // A non-object entry leaves its slot as name null and id 0, so the
                                // output keeps one element per input position.
                                if (questionType != null) {
                                    String name = questionType.optString("name");
                                    int id = questionType.optInt("question_type_id");

                                    namesArray[i] = name;
                                    idsArray[i] = id;
                                }
                            }
                            // Both arrays come from the same length, so the length check in
                            // combineToJsonString always passes here. For example, names ["Pay"]
                            // and ids [3] give
                            // {"question_types":[{"name":"Pay","question_type_id":3}]}.
                            String jsonString = combineToJsonString(namesArray, idsArray);

                            commonCallBack.callback("1", jsonString);
                        }
                    }
                } catch (Exception e) {
                    commonCallBack.callback("0", "");
                }
            }

            @Override
            public void onFailure(final String error) {
                commonCallBack.callback("0", "");
                SDKLog.d(TAG, "ironsources_event error：" + error);
            }
        });
    }

    /**
     * Pairs names and ids by index into one JSON object. Null arrays or unequal lengths throw
     * IllegalArgumentException, and a JSONException returns null. A null name is left out of its
     * element, because JSONObject.put with a null value removes the key.
     */
    private static String combineToJsonString(String[] namesArray, int[] idsArray) {
        if (namesArray == null || idsArray == null || namesArray.length != idsArray.length) {
            throw new IllegalArgumentException("Arrays must be non-null and of the same length");
        }

        try {
            // 创建一个JSONArray来存储所有的question_types对象
            JSONArray questionTypesArray = new JSONArray();

            for (int i = 0; i < namesArray.length; i++) {
                // 为每个名称和ID创建一个JSONObject
                JSONObject questionTypeObj = new JSONObject();
                questionTypeObj.put("name", namesArray[i]);
                questionTypeObj.put("question_type_id", idsArray[i]);

                // 将每个JSONObject添加到数组中
                questionTypesArray.put(questionTypeObj);
            }

            // 创建一个顶层JSONObject来包含question_types数组
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("question_types", questionTypesArray);

            // 转换为JSON字符串
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 评分引导弹窗
     */
    public void showRatingGuide(final Context context, final CommonCallBack commonCallBack) {
        // Shows a three-button rating prompt built from the "link_custom_alert_dialog" layout. The
        // buttons answer "1", "2" or "3" through the callback and then dismiss the dialog.
        // rating_event "1" is reported once the dialog is shown.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtils.getLayout(context, "link_custom_alert_dialog"), null);

        // 创建AlertDialog.Builder实例
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        // 创建AlertDialog实例
        final AlertDialog alertDialog = builder.create();

        // 初始化视图元素
        Button positiveButton = (Button) view.findViewById(ResourceUtils.getId(context, "positive_button"));
        Button neutralButton = (Button) view.findViewById(ResourceUtils.getId(context, "neutral_button"));
        Button negativeButton = (Button) view.findViewById(ResourceUtils.getId(context, "negative_button"));

        // 设置按钮的监听事件
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 处理点击事件
                commonCallBack.callback("1", "");
                alertDialog.dismiss();
            }
        });

        // The neutral and negative buttons each send their own rating_event code, "4" and "8",
        // before answering; the positive button sends none here.
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 处理点击事件
                EventReportModel.getInstance().rating_event("4", "");
                commonCallBack.callback("2", "");
                alertDialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 处理点击事件
                EventReportModel.getInstance().rating_event("8", "");
                commonCallBack.callback("3", "");
                alertDialog.dismiss();
            }
        });

        // 显示对话框
        alertDialog.show();

        EventReportModel.getInstance().rating_event("1", "");
    }

    /**
     * 上传反馈
     */
    public void uploadFeedback(Activity activity, String concat, String feedBackType, CommonCallBack commonCallBack) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("content", concat);
        // Sends the feedback with source_id "2", the chosen question type and the current open_id
        // to /customerServices/artificialChat.
        paramsData.put("source_id", "2");
        paramsData.put("question_type_id", feedBackType);
        paramsData.put("open_id", UserDataModel.getInstance().open_id);
        // Role ids are added whenever roleDataParams can be read; unlike getShareListInfo, there
        // is no length check, and if reading throws, both keys are left out.
        try {
            String server_id = "" + UserDataModel.getInstance().roleDataParams.get("server_id");
            String role_id = "" + UserDataModel.getInstance().roleDataParams.get("role_id");
            paramsData.put("server_id", server_id);
            paramsData.put("role_id", role_id);
        } catch (Exception e) {
        }
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);

        SDKLog.d(TAG, "uploadFeedback params：" + paramsData);
        OkHttp.post(UserDataModel.getInstance().base_url + "/customerServices/artificialChat", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "uploadFeedback: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }

                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (!code.equals("1")) {
                        commonCallBack.callback("0", jsonobjectJson.optString("msg"));
                        return;
                    }
                    commonCallBack.callback("1", "");

                } catch (Exception e) {
                    commonCallBack.callback("0", e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(final String error) {
                commonCallBack.callback("0", error);
                SDKLog.d(TAG, "uploadFeedback error：" + error);
            }
        });
    }

    /**
     * Sends the reason a payment was cancelled to /orders/payCancelFeedback. The callback gets "1"
     * or "0" with the server msg, or "0" with the exception text or error. Empty replies give no
     * callback.
     */
    public void uploadPayFailFeedback(String order_id, String cancel_payment_feedback_id, String cancel_payment_feedback_content, CommonCallBack commonCallBack) {
        Log.d(TAG, "cancel_payment_feedback_id:" + cancel_payment_feedback_id + "   cancel_payment_feedback_content:" + cancel_payment_feedback_content);
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData.put("order_id", order_id);
        paramsData.put("cancel_payment_feedback_id", cancel_payment_feedback_id);
        paramsData.put("cancel_payment_feedback_content", cancel_payment_feedback_content);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);

        OkHttp.post(UserDataModel.getInstance().base_url + "/orders/payCancelFeedback", paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "uploadPayFailFeedback: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }

                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (!code.equals("1")) {
                        commonCallBack.callback("0", jsonobjectJson.optString("msg"));
                        return;
                    }
                    commonCallBack.callback("1", jsonobjectJson.optString("msg"));
                } catch (Exception e) {
                    commonCallBack.callback("0", e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "uploadPayFailFeedback error：" + error);
                commonCallBack.callback("0", error);
            }
        });
    }

    // fireFlys初始化用户接口
    public void fireFlysInitUser(final Activity activity,  String role_id, String server_id) {
        // Starts the FireflyShowActivity page: /fireFlys/init returns a page url and an init_info
        // object, which are passed as the "url" and "datajson" extras. Errors and failures are
        // shown through showMsg.
        Log.d(TAG, "fireFlysInitUser role_id:" + role_id + "   server_id:" + server_id);
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        paramsData.put("role_id", role_id);
        paramsData.put("server_id", server_id);
        paramsData.put("country_code", UserDataModel.getInstance().country_code);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        showLoading(activity);
        // The request is posted to the query-string form of the URL built from the signed map, and
        // the same map is also passed to OkHttp.post.
        String url = hashMapTOgetParams(paramsData, UserDataModel.getInstance().base_ad_url + "/fireFlys/init");
        SDKLog.d(TAG, " : fireFlys获取接口 url--" + url);
        OkHttp.post(url, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(activity);
                SDKLog.d(TAG, "fireFlysInitUser: " + response);
                if (response == null || response.length() <= 1) {
                    return;
                }

                try {
                    JSONObject jsonobjectJson = new JSONObject(response);
                    String code = jsonobjectJson.optString("code");
                    if (code.equals("1")) {
                        JSONObject data = jsonobjectJson.optJSONObject("data");
                        final String url = data.optString("url");
                        JSONObject init_info_json = data.optJSONObject("init_info");
                        final String initInfoString = init_info_json.toString();
                        SDKLog.d(TAG, "uploadPayFailFeedback url：" + url);
                        SDKLog.d(TAG, "uploadPayFailFeedback initInfoString：" + initInfoString);

                        // The activity is started from a newly created thread rather than through
                        // runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(activity, FireflyShowActivity.class);
                                intent.putExtra("url",url);
                                intent.putExtra("datajson",initInfoString);
                                activity.startActivity(intent);
                            }
                        }).start();
                        return;
                    } else {
                        CommonModel.getInstance().showMsg(activity,"fireFlysInitUser error：" + jsonobjectJson.optString("msg"));
                    }
                } catch (Exception e) {
                    CommonModel.getInstance().showMsg(activity,"fireFlysInitUser error：" + e.getLocalizedMessage());
                }
            }
            @Override
            public void onFailure(final String error) {
                closeLoading(activity);
                SDKLog.d(TAG, "uploadPayFailFeedback error：" + error);
                CommonModel.getInstance().showMsg(activity,"fireFlysInitUser error：" + error);
            }
        });
    }

    /**
     * Converts a map to JSON text, converting nested HashMap values recursively into nested
     * objects. A null or empty map gives "". Any exception, including a nested empty map whose ""
     * cannot be parsed, makes the whole result "".
     */
    public String hashMapToJsonString(HashMap<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }

        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                // Only HashMap values are converted recursively; other Map types, lists and plain
                // values go to JSONObject.put as they are.
                if (value instanceof HashMap) {
                    // 递归处理嵌套的 HashMap
                    String nestedJson = hashMapToJsonString((HashMap<String, Object>) value);
                    JSONObject nestedObject = new JSONObject(nestedJson);
                    json.put(entry.getKey(), nestedObject);
                } else {
                    json.put(entry.getKey(), value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return json.toString();
    }

    /**
     * Exchanges a platform authorization code at /tpUsers/loginGGPlay. The context must be an
     * Activity because of the loading-dialog casts. Success gives "1" with the full reply JSON.
     */
    public void gs_checkLogin(final Context context, String authorization_code, final CommonCallBack commonCallBack) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("authorization_code", authorization_code);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        showLoading((Activity) context);
        String url = UserDataModel.getInstance().base_url + "/tpUsers/loginGGPlay";
        SDKLog.d(TAG, "谷歌服务url: " + hashMapTOgetParams(paramsData, url));
        OkHttp.post(url, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading((Activity) context);
                SDKLog.d(TAG, "谷歌服务登录: " + response);
                if (response != null) {
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        int code = jsonobjectJson.optInt("code");
                        if (code == 1) {
                            commonCallBack.callback("1",jsonobjectJson.toString());
                        } else {
                            // Non-1 replies pass the server's own code as the result together with
                            // its msg, so callers see codes other than "0" and "1".
                            commonCallBack.callback(jsonobjectJson.optString("code"),jsonobjectJson.optString("msg"));
                        }
                    } catch (Exception e) {
                        // "404" marks a reply that could not be parsed; network failures use "0".
                        commonCallBack.callback("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                closeLoading((Activity) context);
                SDKLog.d(TAG, "gs登录：" + error);
                commonCallBack.callback("0", error);
            }
        });
    }

    /**
     * Fetches the game's product list from /orders/getGameProductList. The context must be an
     * Activity for the loading dialog. The result codes follow gs_checkLogin: "1" with the data
     * JSON, the server code with msg, "404" on a parse error, or "0" on failure.
     */
    public void getProduct(final Context context, final CommonCallBack commonCallBack) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("oauth_code", UserDataModel.getInstance().oauth_code);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        showLoading((Activity) context);
        String url = UserDataModel.getInstance().base_url + "/orders/getGameProductList";
        SDKLog.d(TAG, "获取商品id url: " + hashMapTOgetParams(paramsData, url));
        OkHttp.post(url, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading((Activity) context);
                SDKLog.d(TAG, "获取商品 response: " + response);
                if (response != null) {
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        int code = jsonobjectJson.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonobjectJson.optJSONObject("data");
                            commonCallBack.callback("1",data.toString());
                        } else {
                            commonCallBack.callback(jsonobjectJson.optString("code"),jsonobjectJson.optString("msg"));
                        }
                    } catch (Exception e) {
                        commonCallBack.callback("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                closeLoading((Activity) context);
                SDKLog.d(TAG, "获取商品 error：" + error);
                commonCallBack.callback("0", error);
            }
        });
    }

    /**
     * Has the server encrypt the given data at /tools/encrypt; the callback gets "1" and the
     * "encrypt" value. Server errors and failures are only shown through showMsg, with no
     * callback. Only a reply that cannot be parsed answers "404".
     */
    public void passwordEncrypt(final Context context, String data, final CommonCallBack commonCallBack) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("data", data);
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        String url = UserDataModel.getInstance().base_url + "/tools/encrypt";
        SDKLog.d(TAG, "passwordEncrypt url: " + url);
        OkHttp.post(url, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "passwordEncrypt response: " + response);
                if (response != null) {
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        int code = jsonobjectJson.optInt("code");
                        if (code == 1) {
                            try {
                                JSONObject data = jsonobjectJson.optJSONObject("data");
                                String password_data = data.optString("encrypt");
                                commonCallBack.callback("1",password_data);
                            } catch (Exception e){
                                CommonModel.getInstance().showMsg(context,e.getLocalizedMessage());
                            }
                        } else {
                            // A non-1 code shows the server msg and leaves the callback uncalled,
                            // so a caller waiting on it gets no answer.
                            CommonModel.getInstance().showMsg(context,jsonobjectJson.optString("msg"));
                        }
                    } catch (Exception e) {
                        commonCallBack.callback("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "passwordEncrypt error：" + error);
                CommonModel.getInstance().showMsg(context,error);
            }
        });
    }

    /**
     * Polls /notices/get with only a signature. When notice_data holds a "customer_feedback"
     * object that has a "data" key, the whole object is passed as JSON text to
     * UserDataModel.customerFeedbackCallback, if one is set.
     */
    public void getCustomerNotice() {
        HashMap<String, Object> paramsData = new HashMap<>();
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        String url = UserDataModel.getInstance().base_url + "/notices/get";
        SDKLog.d(TAG, "getCustomerNotice url: " + hashMapTOgetParams(paramsData, url));
        OkHttp.post(url, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "getCustomerNotice onResponse: " + response);
                if (response != null) {
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        int code = jsonobjectJson.optInt("code");
                        if (code == 1) {
                            // getJSONObject throws when notice_data is missing, and the empty
                            // catch then drops the reply without calling anything.
                            JSONObject notice_data = jsonobjectJson.optJSONObject("data").getJSONObject("notice_data");
                            if (notice_data.has("customer_feedback")) {
                                JSONObject customer_feedback = notice_data.getJSONObject("customer_feedback");
                                if (customer_feedback.has("data")) {
                                    String jsonString = customer_feedback.toString();
                                    if (UserDataModel.getInstance().customerFeedbackCallback != null) {
                                        SDKLog.d(TAG, "getCustomerNotice jsonString: " + jsonString);
                                        UserDataModel.getInstance().customerFeedbackCallback.callback("1",jsonString);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "passwordEncrypt error：" + error);
            }
        });
    }

    // 上传设备数据，成功后记录已发送
    public void upload_devices_adid(final Context context, String adid, CommonCallBack commonCallBack) {
        // Runs at most once until the "have_sent_adid" flag is cleared: any non-empty stored value
        // returns early. adjust_uploadEvent removes this flag after a successful upload with that
        // key.
        String sent_adid = (String) SPUtil.get(context, "have_sent_adid", "");
        SDKLog.d(TAG, "have_sent_adid: " + sent_adid);
        if (Phoneuitl.not_empty(sent_adid)) {
            return;
        }
        HashMap<String, Object> paramsData = new HashMap<>();

        // getMD5Sing1 fills the empty map with the global entries, the stored adid among them, so
        // the request carries those and "sign"; the adid and callback arguments are not used.
        String sign = UserDataModel.getMD5Sing1(paramsData);
        paramsData.put("sign", sign);
        String url = UserDataModel.getInstance().base_data_url + "/devices/dataSync";
        SDKLog.d(TAG, "upload_devices_adid url: " + hashMapTOgetParams(paramsData, url));
        OkHttp.post(url, paramsData, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "upload_devices_adid response: " + response);
                if (response != null) {
                    try {
                        JSONObject jsonobjectJson = new JSONObject(response);
                        int code = jsonobjectJson.optInt("code");
                        if (code == 1) {
                            SPUtil.put(context, "have_sent_adid", "1");
                        }
                    } catch (Exception e){
                    }
                }
            }
            @Override
            public void onFailure(final String error) {}
        });
    }

    /**
     * Posts an empty map to any URL and shows the raw reply or error in a toast, for checking that
     * an endpoint answers.
     */
    public void testUrl(final Context context, final String url) {
        SDKLog.d(TAG, "testUrl  url:" + url);
        HashMap<String, Object> hashMap = new HashMap<>();
        OkHttp.post(url, hashMap, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "testUrl :" + url + " onResponse:" + response);
                CommonModel.getInstance().showMsg(context,"testUrl :" + url + " onResponse:" + response);
            }
            @Override
            public void onFailure(final String error) {
                SDKLog.d(TAG, "testUrl  onFailure:" + error);
                CommonModel.getInstance().showMsg(context,"testUrl  onFailure:" + error);
            }
        });
    }

}

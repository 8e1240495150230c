/*
 * Signs accounts in, binds and unbinds third-party logins, checks bind status and places orders
 * against the SDK's server, and shows account-ban dialogs. Each public entry builds a HashMap of
 * request fields, adds a sign computed by UserDataModel.getMD5Sing1 over the fields present at
 * that moment, shows the shared loading dialog, and posts through OkHttp to one of the OkCallback
 * fields. Login requests record refresh_url and refresh_params so that a network-failure retry or
 * a token refresh can resend them. Every login response goes through getLoginData, which stores
 * the session in UserDataModel and SPUtil and then notifies the callbacks. A purchase takes two
 * steps: rechargeGetLinkOrderid posts an order check, and checkOrderCallback then either calls
 * recharge to post the stored order_params or hands off to CommonModel.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;
import com.android.splus.sdk.apiinterface.loading.LinkKKKLoadingDialog;
import com.android.splus.sdk.apiinterface.privacyagreement.CustomerServiceActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.Link_ban_Dialog;
import com.android.splus.sdk.apiinterface.privacyagreement.Link_ban_tips_Dialog;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each kind of request keeps its callback in a single field. A second call of the same kind made
 * before the first response arrives replaces the callback that the earlier response will notify.
 * onCreate must run before any request, because the response handlers use ap_Activity for toasts,
 * dialogs and preferences.
 */
public class AbstractIPayManager implements IPayManager {

    public static final String TAG = "AbstractIPayManager";
    public static String mserverId = "";
    /**
     * Set by loginAbstract. loginCallback passes it to the announcement dialog, and
     * refresh_codeCallback shows some of its toasts with it, so those paths need loginAbstract to
     * have run on this instance.
     */
    Activity activity;
    /**
     * Set in onCreate. Most response handlers show toasts and dialogs and read or write SPUtil
     * preferences through it, and closeLoading hides the loading dialog against it.
     */
    public Activity ap_Activity;
    protected ProgressDialog mProgressDialog;
    protected UserAccount mUserModel = null;
    /**
     * Session token from the last successful login. getLoginData also copies it into
     * UserDataModel, and unbandAccount sends this field, so it stays empty until a login succeeds
     * on this instance.
     */
    protected String mOauth_code = "";
    protected String mG_sign = "";
    protected String mLoginType = "";
    protected String orderid_request_url = "";
    protected String mPartner_Uid = "";
    /**
     * Long-lived code from the login response. It is saved to SPUtil under "refresh_code" only
     * when it is longer than one character, and it is read back from there when the server answers
     * 2008.
     */
    protected String refresh_code = "";
    protected String isSwitchAccount = "";
    protected String isHaveSwitchAcoount = "";
    /**
     * Only login_account and login_email set this. A loginAbstract call therefore reports to
     * whatever callback an earlier call left here, or to none.
     */
    protected LoginCallBack mLoginCallBack = null;
    /**
     * Receives ("1", "") after each success notification sent to mLoginCallBack or
     * mAccountCallBack.
     */
    protected CommonCallBack fragmentLoginCallBack;

    protected AccountCallBack mAccountCallBack = null;

    private LogingStateListener login_Listener;
    /**
     * While true, getLoginData skips mLoginCallBack on success. mAccountCallBack does not depend
     * on this flag.
     */
    private boolean isLoginCallback=false;
    LoginFailrCallBack loginFailrCallBack = null;

    BandAccuntCallBack mBandAccuntCallBack = null;
    CheckBandAccuntCallBack mCheckBandAccuntCallBack = null;
    RechargeCallBack mRechargeCallBack = null;
    RechargeOriderCallBack mOriderCallBack = null;
    CheckPayCallBack mCheckPayCallBack = null;
    /**
     * URL of the last request sent by loginAbstract. loginAgain resends refresh_params to it when
     * the user retries after a network failure.
     */
    protected String refresh_url = "";
    protected boolean isSdkLoginCanle = true;
    String mOride = "";
    /**
     * Follows the host activity's visibility: onStop sets it and onResume clears it.
     */
    boolean endAfter = false;

    /**
     * The ban-tip counter lives in its own SharedPreferences file. accountBanTip stops showing the
     * tip once the stored count reaches MAX_DISPLAY_COUNT.
     */
    private static final String PREFS_NAME = "banTipsPrefs";
    private static final String PREF_KEY_DISPLAY_COUNT = "displayCount";
    private static final int MAX_DISPLAY_COUNT = 5;

    public void setLogingStateListener(LogingStateListener login_Listener) {
        this.login_Listener = login_Listener;
    }

    @Deprecated
    public void setLoginFailrCallBack(LoginFailrCallBack loginFailrCallBack) {
        this.loginFailrCallBack = loginFailrCallBack;
    }

    /**
     * getLoginData replaces mUserModel on every successful login, so a value set here lasts only
     * until the next login succeeds.
     */
    @Deprecated
    public void setmUserModel(UserAccount mUserModel) {
        this.mUserModel = mUserModel;
    }
    private String mPexLogin_Url = null;

    /**
     * mLoginType picks the request. Each branch puts that type's fields into params, signs them,
     * shows loading, stores the map and URL as refresh_params and refresh_url, and posts to
     * loginCallback. A type that matches no branch sends nothing and shows no loading dialog.
     * equals throws NullPointerException on a null type, so automatic login is requested with "".
     */
    public void loginAbstract(Activity activity, String mLoginType, String user_name, String code_or_token) {
        this.activity = activity;
        this.mLoginType = mLoginType;
        // Type "1" signs an empty map, so sign is the only field this code posts.
        if (mLoginType.equals("1")) {
            //游客登陆验证
            HashMap<String, Object> params = new HashMap<>();
            // The sign is computed before it is put into the map, so it covers only the fields
            // already present. Every request in this class follows that order, and
            // loginAgain_refresh removes the old sign before re-signing for the same reason.
            String sign = UserDataModel.getMD5Sing1(params);
            params.put("sign", sign);
            showLoading(activity);
            String url = APIConstants.LOGIN_VISITOR_URL;
            android.util.Log.d(TAG, "LINKSDK 游客登陆登陆验证url:" + url);
            refresh_params = params;
            this.refresh_url = url;
            // Every login type posts to the same loginCallback, so all of them share
            // getLoginData's handling of codes 1, 1006 and 2008.
            OkHttp.post(url, params, loginCallback);
        } else if (mLoginType.equals("2")) {
            //谷歌登陆验证
            HashMap<String, Object> params = new HashMap<>();
            params.put("id_token", code_or_token);
            String sign = UserDataModel.getMD5Sing1(params);
            params.put("sign", sign);
            String url = APIConstants.LOGIN_GOOGLE_URL;
            android.util.Log.d(TAG, "LINKSDK 谷歌登陆验证url:" + url);
            showLoading(activity);
            refresh_params = params;
            this.refresh_url = url;
            OkHttp.post(url, params, loginCallback);
        } else if (mLoginType.equals("3")) {
            //facebook登陆验证
            HashMap<String, String> params1 = new HashMap<>();
            HashMap<String, Object> params = new HashMap<>();
            // user_name becomes fb_openid and code_or_token becomes fb_token. fb_email is read
            // from UserDataModel rather than from the arguments, so it must be stored there before
            // this call.
            params.put("fb_openid", user_name);
            params.put("fb_token", code_or_token);
            params.put("fb_email", UserDataModel.getInstance().fb_email);
            String sign = UserDataModel.getMD5Sing1(params);
            params.put("sign", sign);
            String url = APIConstants.LOGIN_FACEBOOK_URL;
            android.util.Log.d(TAG, "LINKSDK facebook登陆验证url:" + url);
            showLoading(activity);
            refresh_params = params;
            this.refresh_url = url;
            OkHttp.post(url, params, loginCallback);
        } else if (mLoginType.equals("4")) {
            //邮箱登陆验证
            HashMap<String, Object> params = new HashMap<>();
            // Sends the same fields as login_email: user_name is the email, code_or_token is the
            // verification code, and vtype is fixed at "1".
            params.put("email", user_name);
            params.put("vcode", code_or_token);
            params.put("vtype", "1");
            String s = UserDataModel.getMD5Sing1(params);
            params.put("sign", s);
            showLoading(activity);
            String url = APIConstants.EMAILLOGIN_URL;
            android.util.Log.d(TAG, "LINKSDK 邮箱登陆验证url:" + url);
            refresh_params = params;
            this.refresh_url = url;
            OkHttp.post(url, params, loginCallback);
        } else if (mLoginType.equals(AccountType.GooglePlay)) {
            //google service登陆验证
            String name = user_name;
            String token = code_or_token;
            HashMap<String, Object> httpParams1 = new HashMap<>();
            HashMap<String, Object> httpParams = new HashMap<>();
            // The arguments are sent under these keys: user_name as authorization_code and
            // code_or_token as email.
            httpParams.put("authorization_code", name);
            httpParams.put("email", token);
            String sign = UserDataModel.getMD5Sing1(httpParams);
            httpParams.put("sign", sign);
            String url = APIConstants.LOGIN_GOOGLE_PLAY_URL;
            android.util.Log.d(TAG, "LINKSDK google service登陆验证url:" + url);
            showLoading(activity);
            refresh_params = httpParams;
            this.refresh_url = url;
            OkHttp.post(url, httpParams, loginCallback);
        } else if (mLoginType.equals(AccountType.Line)) {
            //Line登陆验证
            String accessToken = user_name;
            String email = code_or_token;
            HashMap<String, Object> httpParams1 = new HashMap<>();
            HashMap<String, Object> httpParams = new HashMap<>();
            // user_name is sent as access_token and code_or_token as email.
            httpParams.put("access_token", accessToken);
            httpParams.put("email", email);
            String sign = UserDataModel.getMD5Sing1(httpParams);
            httpParams.put("sign", sign);
            String url = APIConstants.LOGIN_LINE_URL;
            android.util.Log.d(TAG, "LINKSDK line登陆验证url:" + url);
            showLoading(activity);
            refresh_params = httpParams;
            this.refresh_url = url;
            OkHttp.post(url, httpParams, loginCallback);
        } else if (mLoginType.equals("8")) {
            //亚马逊登录验证
            String data = code_or_token;
            HashMap<String, Object> httpParams = new HashMap<>();
            // Only code_or_token is sent, as access_token; user_name is ignored.
            httpParams.put("access_token", data);
            String sign = UserDataModel.getMD5Sing1(httpParams);
            httpParams.put("sign", sign);
            String url = APIConstants.LOGIN_AMAZON_URL;
            android.util.Log.d(TAG, "LINKSDK 亚马逊登录验证url:" + url);
            showLoading(activity);
            refresh_params = httpParams;
            this.refresh_url = url;
            OkHttp.post(url, httpParams, loginCallback);
        } else if (mLoginType.equals("9")) {
            //伦奇录验证
            HashMap<String, Object> params = new HashMap<>();
            // Types "9", "10" and "leidian" build the same request: user_name goes out as
            // channel_login_info to LOGIN_CHANNEL_URL. Only the log text differs between them.
            params.put("channel_login_info", user_name);
            String sign = UserDataModel.getMD5Sing1(params);
            params.put("sign", sign);
            String url = APIConstants.LOGIN_CHANNEL_URL;
            android.util.Log.d(TAG, "LINKSDK 伦奇录验证url:" + url);
            showLoading(activity);
            refresh_params = params;
            this.refresh_url = url;
            OkHttp.post(url, params, loginCallback);
        } else if (mLoginType.equals("10")) {
            //雷电登录验证
            HashMap<String, Object> params = new HashMap<>();
            params.put("channel_login_info", user_name);
            String sign = UserDataModel.getMD5Sing1(params);
            params.put("sign", sign);
            String url = APIConstants.LOGIN_CHANNEL_URL;
            android.util.Log.d(TAG, "LINKSDK 雷电登录url:" + url);
            showLoading(activity);
            refresh_params = params;
            this.refresh_url = url;
            OkHttp.post(url, params, loginCallback);
        } else if (mLoginType.equals(AccountType.Twitter)) {
            //推特登录验证
            String name = user_name;
            String token = code_or_token;
            HashMap<String, Object> httpParams = new HashMap<>();
            // user_name goes out as authorization_code and code_or_token as code_verifier.
            httpParams.put("authorization_code", name);
            httpParams.put("code_verifier", token);
            String sign = UserDataModel.getMD5Sing1(httpParams);
            httpParams.put("sign", sign);
            String url = APIConstants.LOGIN_TWITTER_URL;
            android.util.Log.d(TAG, "LINKSDK 推特登录验证url:" + url);
            showLoading(activity);
            refresh_params = httpParams;
            this.refresh_url = url;
            OkHttp.post(url, httpParams, loginCallback);
        } else if (mLoginType.equals(AccountType.VK)) {
            //VK登陆验证

            try {
                // user_name must be a JSON object string. optString gives "" for any of the four
                // keys that is missing, e.g. {"access_token":"a","device_id":"d"} sends
                // refresh_token="" and id_token="". If the text is not JSON, the exception is only
                // logged: no request is sent, no loading dialog appears and no callback fires.
                JSONObject vk_json = new JSONObject(user_name);
                String access_token = vk_json.optString("access_token");
                String refresh_token = vk_json.optString("refresh_token");
                String id_token = vk_json.optString("id_token");
                String device_id = vk_json.optString("device_id");
                HashMap<String, Object> httpParams = new HashMap<>();
                httpParams.put("refresh_token", refresh_token);
                httpParams.put("access_token", access_token);
                httpParams.put("id_token", id_token);
                httpParams.put("device_id", device_id);
                String sign = UserDataModel.getMD5Sing1(httpParams);
                httpParams.put("sign", sign);
                String url = APIConstants.LOGIN_VK_URL;
                android.util.Log.d(TAG, "LINKSDK VK登录验证url:" + url);
                showLoading(activity);
                refresh_params = httpParams;
                this.refresh_url = url;
                OkHttp.post(url, httpParams, loginCallback);

            } catch (Exception e) {
                android.util.Log.d(TAG, "VK登录登录验证url:" + e.getLocalizedMessage());
            }

        } else if (mLoginType.equals("leidian")) {
            //雷电登录验证
            HashMap<String, Object> params = new HashMap<>();
            params.put("channel_login_info", user_name);
            String sign = UserDataModel.getMD5Sing1(params);
            params.put("sign", sign);
            String url = APIConstants.LOGIN_CHANNEL_URL;
            android.util.Log.d(TAG, "LINKSDK 雷电登录url:" + url);
            showLoading(activity);
            refresh_params = params;
            this.refresh_url = url;
            OkHttp.post(url, params, loginCallback);
        } else if (mLoginType.equals("")) {
            // An empty type means automatic login. When UserDataModel already holds an oauth_code,
            // the request goes to LOGIN_AUTO_URL; otherwise a sign-only request goes to
            // TP_DEVICE_LOGIN.
            if (Phoneuitl.not_empty(UserDataModel.getInstance().oauth_code)) {
                //自动登陆
                HashMap<String, String> params1 = new HashMap<>();
                HashMap<String, Object> params = new HashMap<>();
                // The test checks the oauth_code stored in UserDataModel, but the value sent is
                // the user_name argument, so the caller supplies the token there.
                params.put("oauth_code", user_name);
                String sign = UserDataModel.getMD5Sing1(params);
                params.put("sign", sign);
                showLoading(activity);
                refresh_params = params;
                String url = APIConstants.LOGIN_AUTO_URL;
                android.util.Log.d(TAG, "LINKSDK 自动登录登陆验证url:" + url);
                this.refresh_url = url;
                OkHttp.post(url, params, loginCallback);
            } else {
                //请求服务器自动登录
                Log.d("AbstractIPayManager", "请求服务器自动登录");
                HashMap<String, Object> params = new HashMap<>();
                String sign = UserDataModel.getMD5Sing1(params);
                params.put("sign", sign);
                String url = APIConstants.TP_DEVICE_LOGIN;
                android.util.Log.d(TAG, "请求服务器自动登录url:" + url);
                showLoading(activity);
                refresh_params = params;
                this.refresh_url = url;
                OkHttp.post(url, params, loginCallback);
            }
        }

    }

    @Override
    public void login_account(Activity activity, String username, String password, LoginCallBack loginCallBack) {
        // Fixes mLoginType at "6", so a successful response persists "6" as link_login_type. This
        // method does not call showLoading, although loginCallback still calls closeLoading.
        this.activity = activity;
        mLoginType = "6";
        android.util.Log.d(TAG, "LINKSDK 账号密码登陆activity:" + activity);
        this.mLoginCallBack = loginCallBack;
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", username);
        params.put("password", password);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        String url = APIConstants.ACCOUNTLOGIN_URL;
        // the request parameters contain the password and are not logged
        android.util.Log.d(TAG, "LINKSDK 账号密码登陆验证url:" + url);
        refresh_params = params;
        this.refresh_url = url;
        OkHttp.post(url, params, loginCallback);
    }

    @Override
    public void login_email(Activity activity, String email, String vcode, LoginCallBack loginCallBack) {
        // Sends the same request as loginAbstract type "4". In addition, it registers
        // loginCallBack for the result and sets mLoginType to AccountType.Email.
        this.activity = activity;
        this.mLoginCallBack = loginCallBack;
        mLoginType = AccountType.Email;
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("vcode", vcode);
        params.put("vtype", "1");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        String url = APIConstants.EMAILLOGIN_URL;
        android.util.Log.d(TAG, "LINKSDK 邮箱登陆验证url:" + url);
        refresh_params = params;
        this.refresh_url = url;
        OkHttp.post(url, params, loginCallback);
    }

    /**
     * Signed order fields kept by rechargeGetLinkOrderid, so that recharge can post the same map
     * after the check passes.
     */
    protected HashMap<String, Object> order_params;
    /**
     * Fields of the last login request. loginAgain resends this map, and refresh_codeCallback adds
     * a new oauth_code to it in place before calling loginAgain_refresh.
     */
    protected HashMap<String, Object> refresh_params;
    /**
     * Shared handler for every login request. That includes the retry from loginAgain and the
     * re-login that follows a token refresh.
     */
    protected OkCallback loginCallback = new OkCallback() {
        @Override
        public void onResponse(String s) {
            closeLoading();
            android.util.Log.d(TAG, "link callbackSuccess 登陆成功返回数据");
            // When announcement_show is "2" or "3", the announcement is shown first and the
            // response is parsed only from the announcement's callback, so login success waits
            // until that callback fires. announcement_show must not be null, or equals throws
            // here.
            if (UserDataModel.getInstance().announcement_show.equals("2") || UserDataModel.getInstance().announcement_show.equals("3")) {
                CommonModel.getInstance().showAncWay(activity, "2", new CommonCallBack() {
                    @Override
                    public void callback(String key, String data) {
                        getLoginData(s);
                    }
                });
            } else {
                getLoginData(s);
            }
        }

        @Override
        public void onFailure(String s) {
            closeLoading();
            // Records the failure as startup event 2090 before offering a retry.
            StartLogModel.getInstance().start_up2090("2090", "获取服务端的登陆信息","失败：无网络，重新检查网络登录");
            android.util.Log.d(TAG, "link 登陆回调 onFailure:" + s);
            // A transport failure reports nothing to the callbacks at this point. loginAgain lets
            // the user resend the same request instead.
            loginAgain();
        }
    };

    /**
     * Parses a login response of the form {code, msg, data}. Code 1 stores the session and
     * notifies success, 1006 shows the ban dialog, 2008 tries a token refresh, and any other code
     * reports failure 8002 with the server msg as a toast. A null or one-character response only
     * shows "no data returned" and notifies no callback.
     */
    public void getLoginData(String data) {
        if(data != null && data.length() >1) {
            try {
                final JSONObject result = new JSONObject(data);
                android.util.Log.d(TAG, "获取登陆数据 code： " + result.optInt("code"));
                if (result.optInt("code") == 1) {
                    // optJSONObject returns null when data is absent, and the next optString then
                    // throws NullPointerException. The catch below reports that as failure 8002,
                    // like a parse error.
                    JSONObject data_response = result.optJSONObject("data");
                    mOauth_code = data_response.optString("oauth_code");
                    UserDataModel.getInstance().oauth_code = mOauth_code;
                    mG_sign = data_response.optString("sign");
                    this.refresh_code = data_response.optString("refresh_code");
                    UserDataModel.getInstance().open_id = data_response.optString("open_id");
                    UserDataModel.getInstance().binding_gg = data_response.optString("binding_gg");
                    UserDataModel.getInstance().binding_fb = data_response.optString("binding_fb");
                    String is_gzone_verify = data_response.optString("is_gzone_verify");
                    android.util.Log.d(TAG, "0展示越南渠道信息验证： " + is_gzone_verify);
                    UserDataModel.getInstance().get_tp_id(data_response);
                    UserDataModel.getInstance().tp_user_info = data_response.optString("tp_user_info");
                    // The ban tip is shown before the session is saved, and only when ban_data is
                    // non-empty. Login carries on afterwards in either case.
                    accountBanTip(ap_Activity, data_response.optString("ban_data"));
                    UserDataModel.getInstance().show_vertify_vn(ap_Activity, is_gzone_verify);
                    // A missing or one-character refresh_code leaves the earlier saved value in
                    // SPUtil untouched, so a later 2008 response can still use that older code.
                    if (refresh_code != null && refresh_code.length() > 1) {
                        android.util.Log.d(TAG, "登陆成功拿到 refresh_code");
                        SPUtil.put(ap_Activity, "refresh_code", refresh_code);
                    }
                    android.util.Log.d(TAG, "登陆成功拿到 mOauth_code");
                    // Saves the same token for automatic login and copies it into the bind and
                    // check-order fields of UserDataModel. Later bind and order requests therefore
                    // use this session.
                    UserDataModel.getInstance().no_splash = "1";
                    CommonModel.getInstance().save_account_to_autoLogin(ap_Activity, "", mOauth_code);
                    UserDataModel.getInstance().bang_account_oauth_code = mOauth_code;
                    UserDataModel.getInstance().check_order_oauth_code = mOauth_code;
                    CommonModel.getInstance().get_event(ap_Activity);

                    // The anonymous UserAccount reads the outer mOauth_code and mG_sign fields
                    // each time it is asked. Holders of an earlier reference therefore see the
                    // values written by a later login.
                    mUserModel = new UserAccount() {
                        @Override
                        public String getOauth_code() {
                            return mOauth_code;
                        }

                        @Override
                        public String getG_sign() {
                            return mG_sign;
                        }
                    };
                    // The type is saved only when it is non-empty. An automatic login with type ""
                    // therefore keeps the type saved by the login that issued the token.
                    if (Phoneuitl.not_empty(mLoginType)) {
                        SPUtil.put(ap_Activity, "link_login_type", mLoginType);
                    }
                    // Publishes the account through UserDataModel, then records event 2090 as a
                    // success and fetches the customer notice before the callbacks fire.
                    UserDataModel.getInstance().userAccount = mUserModel;
                    StartLogModel.getInstance().start_up2090("2090", "获取服务端的登陆信息", "成功");
                    //获取公告信息
                    CommonModel.getInstance().getCustomerNotice();
                    // If both mLoginCallBack and mAccountCallBack are set, each receives the data
                    // object as JSON text. fragmentLoginCallBack and login_Listener are then
                    // called once for each of them, i.e. twice.
                    if (mLoginCallBack != null && !isLoginCallback) {
                        String loginData = data_response.toString();
                        if (loginData.length() > 1) {
                            mLoginCallBack.loginSuccess(loginData);
                            if (fragmentLoginCallBack != null) {
                                fragmentLoginCallBack.callback("1", "");
                            }
                            if (login_Listener != null) {
                                login_Listener.loginSuccess("1");
                            }
                        }
                    }
                    if (mAccountCallBack != null) {
                        String loginData = data_response.toString();
                        if (loginData.length() > 1) {
                            mAccountCallBack.loginSuccess(loginData);
                            if (fragmentLoginCallBack != null) {
                                fragmentLoginCallBack.callback("1", "");
                            }
                            if (login_Listener != null) {
                                login_Listener.loginSuccess("1");
                            }
                        }
                    }
                } else {
                    // For code 1006 the ban dialog is built on the UI thread through
                    // runOnUiThread, and both callbacks are told about the failure.
                    if (result.optInt("code") == 1006) {
                        android.util.Log.d(TAG, "link login code:1006 账号封禁");
                        JSONObject data_json = result.optJSONObject("data");
                        String customer_service_url = data_json.optString("customer_service_url");
                        String recharge_url = data_json.optString("recharge_url");
                        ap_Activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                accountBan(ap_Activity, result.optString("msg"), customer_service_url, recharge_url);
                            }
                        });
                        if (mLoginCallBack != null) {
                            mLoginCallBack.loginFaile(8002, "账号封禁");
                        }
                        if (mAccountCallBack != null) {
                            mAccountCallBack.loginFaile(8002, "账号封禁");
                        }
                    } else if (result.optInt("code") != 2008) {
                        android.util.Log.d(TAG, "link login ---->登陆失败回调");
                        StartLogModel.getInstance().start_up2090("2090", "获取服务端的登陆信息", "失败：" + result.optString("msg"));
                        if (mLoginCallBack != null) {
                            mLoginCallBack.loginFaile(8002, "");
                        }
                        if (mAccountCallBack != null) {
                            mAccountCallBack.loginFaile(8002, "");
                        }
                        Toast.makeText(ap_Activity, result.optString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Code 2008 means the token has expired. A refresh code saved by an
                        // earlier successful login, if longer than one character, goes to
                        // refresh_codeRequest, whose callback logs in again. Without one, both
                        // callbacks receive 8002 "Token is invalid".
                        android.util.Log.d(TAG, "link login code2008 令牌失效");
                        String refresh_codee = (String) SPUtil.get(ap_Activity, "refresh_code", "");
                        StartLogModel.getInstance().start_up2090("2090", "获取服务端的登陆信息", "失败：令牌失效，要刷新");
                        if (refresh_codee != null && refresh_codee.length() > 1) {
                            refresh_codeRequest(ap_Activity, refresh_codee);
                        } else {
                            if (mLoginCallBack != null) {
                                mLoginCallBack.loginFaile(8002, "Token is invalid");
                            }
                            if (mAccountCallBack != null) {
                                mAccountCallBack.loginFaile(8002, "Token is invalid");
                            }
                        }

                    }

                }
            } catch (Exception e) {
                // Any exception in the success branch lands here as well, including ones thrown by
                // the UserDataModel or CommonModel calls, not only JSON parse errors.
                StartLogModel.getInstance().start_up2090("2090", "获取服务端的登陆信息", "失败：数据解析失败");
                if (mLoginCallBack != null) {
                    mLoginCallBack.loginFaile(8002, "failed to parse login data");
                }
                if (mAccountCallBack != null) {
                    mAccountCallBack.loginFaile(8002, "failed to parse login data");
                }
                Toast.makeText(ap_Activity, ResourceUtils.getString(ap_Activity, "data_error"), Toast.LENGTH_SHORT).show();
            }
        }else {
            // This path calls no callback, so callers waiting on loginFaile hear nothing for an
            // empty response.
            CommonModel.getInstance().showMsg(ap_Activity, "no data returned");
        }

    }

    /**
     * 无网络
     */
    private void loginAgain() {

        // Shows a network-error dialog the user cannot cancel. Its button resends refresh_params
        // to refresh_url through loginCallback, so the retry repeats whichever request last stored
        // them, and a retry that fails again opens this dialog again.
        new AlertDialog.Builder(ap_Activity)
                .setTitle(ResourceUtils.getString(ap_Activity, "network_tips"))
                .setMessage(ResourceUtils.getString(ap_Activity, "network_noNetWork"))
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // This handler reports 8004 to both callbacks and records event 2090 with
                        // a cancel reason.
                        StartLogModel.getInstance().start_up2090("2090", "获取服务端的登陆信息", "失败：无网络，用户选择取消再次登录");
                        if (mLoginCallBack != null) {
                            mLoginCallBack.loginFaile(8004, "An unknown exception occurred");
                        }
                        if (mAccountCallBack != null) {
                            mAccountCallBack.loginFaile(8004, "An unknown exception occurred");
                        }
                        Toast.makeText(ap_Activity, ResourceUtils.getString(ap_Activity, "data_error"), Toast.LENGTH_SHORT).show();
                    }
                })
                .setPositiveButton(ResourceUtils.getString(ap_Activity, "network_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry is posted to the UI thread so that showLoading and the request
                        // start from there, as they do in loginAbstract.
                        ap_Activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(ap_Activity);
                                Log.d(TAG, "login again url:" + refresh_url);
                                OkHttp.post(refresh_url, refresh_params, loginCallback);
                            }
                        });
                    }

                })
                .show();

    }

    public void rechargeGetLinkOrderid(final Activity mActivity, RechargeBean mRechargeBean, final RechargeCallBack mRechargeCallBack, RechargeOriderCallBack callBack) {
        // First step of a purchase. It stores the activity and both callbacks in fields, builds
        // and signs the order fields from mRechargeBean, keeps them in order_params and posts them
        // to CHECK_ORDER_URL. checkOrderCallback then decides whether recharge posts the same map
        // to PAY_URL.
        this.mActivity = mActivity;
        mOriderCallBack = callBack;
        this.mRechargeCallBack = mRechargeCallBack;
        //下单之前要检查
        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        String role_id = mRechargeBean.getRoleId();
        android.util.Log.d(TAG, "下单检查role_id：" + role_id);
        try {
            // An empty role id from the bean falls back to the role data held by UserDataModel. If
            // that lookup throws, role_id keeps the bean's value; a missing key gives null.
            if (!Phoneuitl.not_empty(role_id)) {
                role_id = (String) UserDataModel.getInstance().roleDataParams.get("role_id");
                android.util.Log.d(TAG, "下单检查1role_id：" + role_id);
            }
        } catch (Exception e) {

        }
        params.put("role_id", role_id);
        params.put("role_name", mRechargeBean.getRoleName());
        params.put("server_name", mRechargeBean.getServerName());
        params.put("role_level", mRechargeBean.getLevelRole());
        params.put("goods_id", mRechargeBean.getGoodsId());
        params.put("goods_name", mRechargeBean.getGoodsName());
        params.put("server_id", mRechargeBean.getServerId());
        params.put("game_order_id", mRechargeBean.getOrderId());
        params.put("game_product_id", mRechargeBean.getProductId());
        // Package "94" takes default_currency_type from UserDataModel, and every other package
        // asks CommonModel.getCurrency. pay_type is "4" when CommonModel.is_hw is true and "1"
        // otherwise.
        String currencyType = UserDataModel.getInstance().package_id.equals("94")?UserDataModel.getInstance().default_currency_type :CommonModel.getInstance().getCurrency();
        params.put("currency_type", currencyType);
        params.put("pay_type", CommonModel.getInstance().is_hw() ? "4" : "1");
        params.put("ext", mRechargeBean.getPext());

        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);

        // Only the key names are logged, not the values.
        android.util.Log.d(TAG, "下单检查params：" + params.keySet());

        // goods_name is kept in UserDataModel because the order response handled later does not
        // carry the bean.
        UserDataModel.getInstance().goods_name = mRechargeBean.getGoodsName();
        order_params = params;
        showLoading(mActivity);
        String linkU = APIConstants.CHECK_ORDER_URL;
        android.util.Log.d(TAG, "下单检查：" + linkU);
        OkHttp.post(linkU, params, checkOrderCallback);

    }

    /**
     * Handles the order check. It always hides the loading dialog first, so recharge runs with no
     * dialog on screen.
     */
    protected OkCallback checkOrderCallback = new OkCallback() {
        @Override
        public void onResponse(String s) {
            closeLoading();
            SDKLog.d(TAG, "下单检查回调：" + s);
            if (s != null && s.length() > 1) {
                try {
                    JSONObject result = new JSONObject(s);
                    if (result.optInt("code") == 1) {
                        //进行下单操作，
                        JSONObject data_json = result.optJSONObject("data");
                        // On code 1 the whole data object is kept as order_json, and pay_cut_type
                        // and redirect_location are stored for CommonModel before the route is
                        // chosen.
                        UserDataModel.getInstance().order_json = data_json.toString();
                        String pay_cut_way = data_json.optString("pay_cut_way");
                        String pay_cut_type = data_json.optString("pay_cut_type");
                        UserDataModel.getInstance().rec_cut_type = pay_cut_type;
                        String redirect_location = data_json.optString("redirect_location");
                        UserDataModel.getInstance().cut_url = redirect_location;
                        //0继续下单 1切量 2弹出
                        if (pay_cut_way.equals("0")) {
                            recharge();
                        } else if (pay_cut_way.equals("1")) {
                            CommonModel.getInstance().cut_rec(mActivity);
                        } else if (pay_cut_way.equals("2")) {
                            UserDataModel.getInstance().rec_show = "0";
                            CommonModel.getInstance().showRecWay(mActivity, new CommonCallBack() {
                                @Override
                                public void callback(String key, String data) {
                                    if (data.equals("1")) {
                                        recharge();
                                    } else {

                                        CommonModel.getInstance().cut_rec(mActivity);
                                    }
                                }
                            });
                        }
                    } else if (result.optInt("code") == 1010) {
                        // Code 1010 stores the server msg as rec_tips, tells the game the order was
                        // refused and shows showRecWay with rec_show "1". The user's choice there
                        // starts no order from this class.
                        UserDataModel.getInstance().rec_show = "1";
                        UserDataModel.getInstance().rec_tips = result.optString("msg");
                        if (mRechargeCallBack != null) {
                            mRechargeCallBack.rechargeFaile(1010, UserDataModel.getInstance().rec_tips);
                        }
                        CommonModel.getInstance().showRecWay(mActivity, new CommonCallBack() {
                            @Override
                            public void callback(String key, String data) {
                                if (data.equals("3")) {

                                }
                            }
                        });
                    } else {
                        Toast.makeText(ap_Activity, result.optString("msg"), Toast.LENGTH_SHORT).show();
                        if (mRechargeCallBack != null) {
                            mRechargeCallBack.rechargeFaile(result.optInt("code"), result.optString("msg"));
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(ap_Activity, ResourceUtils.getString(ap_Activity, "data_parse_error"), Toast.LENGTH_SHORT).show();
                    if (mRechargeCallBack != null) {
                        mRechargeCallBack.rechargeFaile(0, "");
                    }
                }
            }else {
                CommonModel.getInstance().showMsg(ap_Activity, "no data returned");
                if (mRechargeCallBack != null) {
                    mRechargeCallBack.rechargeFaile(0, "");
                }
            }
        }

        // A failed check hides the loading dialog and tells the game, as orderCallback does.
        @Override
        public void onFailure(String s) {
            closeLoading();
            if (mRechargeCallBack != null) {
                mRechargeCallBack.rechargeFaile(0, s);
            }
        }
    };

    /**
     * Handles the PAY_URL response. Code 1 passes the data object to mOriderCallBack. Every
     * failure path uploads event "1020" with logRequestUrl and reports rechargeFaile when a
     * callback is set.
     */
    protected OkCallback orderCallback = new OkCallback() {
        @Override
        public void onResponse(String s) {
            SDKLog.d(TAG, "下单回调：" + s);
            if (s != null && s.length() > 1) {
                try {
                    JSONObject result = new JSONObject(s);
                    if (result.optInt("code") == 1) {
                        JSONObject data_json = result.optJSONObject("data");
                        mOriderCallBack.callBack(data_json);
                    } else {
                        Log.d(TAG, "下单返回失败 ----code：" + result.optInt("code"));
                        // getString throws when msg is absent, which sends control to the catch
                        // below. That path reports code 0 rather than the server code.
                        String msg = result.getString("msg");
                        Toast.makeText(ap_Activity, "failed: " + msg, Toast.LENGTH_SHORT).show();
                        CommonModel.getInstance().pay_uploadEvent("1020", "SDK调用SDK服务端下单接口", logRequestUrl, result.toString(), msg);
                        if (mRechargeCallBack != null) {
                            mRechargeCallBack.rechargeFaile(result.optInt("code"), msg);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "下单返回失败 ----e：" + e.getLocalizedMessage());
                    Toast.makeText(ap_Activity, ResourceUtils.getString(ap_Activity, "data_parse_error"), Toast.LENGTH_SHORT).show();
                    CommonModel.getInstance().pay_uploadEvent("1020", "SDK调用SDK服务端下单接口", logRequestUrl, e.getLocalizedMessage(), e.getLocalizedMessage());
                    if (mRechargeCallBack != null) {
                        mRechargeCallBack.rechargeFaile(0, "");
                    }
                }

            } else {
                // For an empty response the event records the same text as both the response and
                // the reason, and rechargeFaile gets code 0 with an empty message.
                CommonModel.getInstance().pay_uploadEvent("1020", "SDK调用SDK服务端下单接口", logRequestUrl, "返回的response为空", "返回的response为空");
                if (mRechargeCallBack != null) {
                    mRechargeCallBack.rechargeFaile(0, "");
                }
                CommonModel.getInstance().showMsg(ap_Activity, "no data returned");
            }

        }
        @Override
        public void onFailure(String s) {
            // Transport failure passes the OkHttp message both to the event and to rechargeFaile
            // with code 0.
            CommonModel.getInstance().pay_uploadEvent("1020", "SDK调用SDK服务端下单接口", logRequestUrl, s, "连接服务器失败");
            CommonModel.getInstance().showMsg(ap_Activity, "get order an unknown exception occurred: " + s);
            if (mRechargeCallBack != null) {
                mRechargeCallBack.rechargeFaile(0, s);
            }
        }

    };
    /**
     * GET-style form of the last order request. recharge sets it, and the "1020" failure events
     * attach it.
     */
    private String logRequestUrl = "";
    /**
     * Passes a login-format response received from elsewhere straight to getLoginData, so it goes
     * through the same code 1, 1006 and 2008 handling and the same callbacks.
     */
    public void _registerEmail(String code) {

        android.util.Log.d(TAG, "_registerEmail");
        getLoginData(code);
    }

    /**
     * Activity from the latest rechargeGetLinkOrderid call. checkOrderCallback uses it for the
     * CommonModel routing and choice dialogs.
     */
    Activity mActivity;

    /**
     * Must run after rechargeGetLinkOrderid has filled order_params; it reuses that signed map
     * unchanged. logRequestUrl is built before posting so that orderCallback can include it in
     * failure events.
     */
    private void recharge() {
        String l_url = APIConstants.PAY_URL;
        logRequestUrl = orderid_request_url = hashMapTOgetParams(order_params, l_url);
        Log.d(TAG, "融合下单：" + l_url);
        OkHttp.post(l_url, order_params, orderCallback);
    }


    /**
     * Shared by every bandAccount_* method. The first argument of bandSuccess, not the method
     * name, carries the outcome: "1" on success, "0" for other codes, parse errors and transport
     * failures. A null or one-character response shows a message and reports nothing.
     */
    protected OkCallback bandAccountCallback = new OkCallback() {
        @Override
        public void onResponse(String s) {
            closeLoading();
            SDKLog.d(TAG, "绑定账号回调：" + s);
            if (s != null && s.length() > 1) {
                try {
                    JSONObject result = new JSONObject(s);
                    if (result.optInt("code") == 1) {
                        // On success tp_user_info in UserDataModel is replaced by the server's
                        // user_info, the same string passed to the callback.
                        JSONObject data = result.optJSONObject("data");
                        String user_info = data.optString("user_info");
                        UserDataModel.getInstance().tp_user_info =data.optString("user_info");
                        if (mBandAccuntCallBack != null) {
                            mBandAccuntCallBack.bandSuccess("1", user_info);
                        }

                    } else {
                        if (mBandAccuntCallBack != null) {
                            mBandAccuntCallBack.bandSuccess("0", result.optString("msg"));
                        }
                        Toast.makeText(ap_Activity, result.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (mBandAccuntCallBack != null) {
                        mBandAccuntCallBack.bandSuccess("0", "");
                    }
                    Toast.makeText(ap_Activity, ResourceUtils.getString(ap_Activity, "data_parse_error"), Toast.LENGTH_SHORT).show();
                }

            } else {
                CommonModel.getInstance().showMsg(ap_Activity, "no data returned");
            }
        }

        @Override
        public void onFailure(String s) {
            closeLoading();
            if (mBandAccuntCallBack != null) {
                mBandAccuntCallBack.bandSuccess("0", s);
            }
            CommonModel.getInstance().showMsg(ap_Activity, "failed : " + s);
        }
    };


    /**
     * 账号绑定
     */
    public void bandAccount_google(Activity activity, String oauth_code
            , String binding_type
            , String id_token
            , BandAccuntCallBack mBandAccuntCallBack) {
        // Each bind method overwrites the single mBandAccuntCallBack field, so only the latest
        // caller hears from bandAccountCallback. Here the caller supplies oauth_code and
        // binding_type, and id_token is the third-party credential.
        this.mBandAccuntCallBack = mBandAccuntCallBack;
        HashMap<String, Object> params = new HashMap<>();
        params.put("binding_type", binding_type);
        params.put("oauth_code", oauth_code);
        params.put("id_token", id_token);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        String url = APIConstants.BAND_GOOGLE_URL;
        android.util.Log.d(TAG, "LINKSDK 调用谷歌绑定url:" + url);
        showLoading(activity);
        OkHttp.post(url, params, bandAccountCallback);

    }

    public void bandAccount_facebook(Activity activity
            , String oauth_code
            , String binding_type
            , String fb_token
            , String fb_openid
            , BandAccuntCallBack mBandAccuntCallBack) {

        this.mBandAccuntCallBack = mBandAccuntCallBack;
        HashMap<String, Object> params = new HashMap<>();
        params.put("binding_type", binding_type);
        params.put("oauth_code", oauth_code);
        params.put("fb_openid", fb_openid);
        params.put("fb_token", fb_token);
        // As in the facebook login branch, fb_email comes from UserDataModel and is not passed in.
        params.put("fb_email", UserDataModel.getInstance().fb_email);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        String url = APIConstants.BAND_FB_URL;
        android.util.Log.d(TAG, "LINKSDK 调用facebook绑定url:" + url);
        showLoading(activity);
        OkHttp.post(url, params, bandAccountCallback);
    }


    /**
     * Argument order differs from the google and facebook binds: access_token comes before
     * oauth_code.
     */
    public void bandAccount_line(Activity activity
            , String access_token
            , String oauth_code
            , String email
            , BandAccuntCallBack bandAccuntCallBack) {

        this.mBandAccuntCallBack = bandAccuntCallBack;

        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_code", oauth_code);
        params.put("access_token", access_token);
        params.put("email", email);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        String url = APIConstants.BAND_LINE_URL;
        android.util.Log.d(TAG, "LINKSDK 调用line绑定url:" + url);
        showLoading(activity);
        OkHttp.post(url, params, bandAccountCallback);

    }

    /**
     * authorization_code comes before oauth_code here, and code_verifier is sent with it.
     */
    public void bandAccount_twitter(Activity activity
            , String authorization_code
            , String oauth_code
            , String code_verifier
            , BandAccuntCallBack bandAccuntCallBack) {
        this.mBandAccuntCallBack = bandAccuntCallBack;

        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_code", oauth_code);
        params.put("authorization_code", authorization_code);
        params.put("code_verifier", code_verifier);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        String url = APIConstants.BAND_TWITTER_URL;
        android.util.Log.d(TAG, "LINKSDK 调用twitter绑定url:" + url);
        showLoading(activity);
        OkHttp.post(url, params, bandAccountCallback);
    }


    public void bandAccount_vk(Activity activity
            , String oauth_code
            , String token
            , BandAccuntCallBack bandAccuntCallBack) {
        this.mBandAccuntCallBack = bandAccuntCallBack;
        // token has the same JSON shape as in VK login. If it cannot be parsed, the exception is
        // logged and the callback just stored receives bandSuccess("0", "").
        try {
            JSONObject vk_json = new JSONObject(token);
            String access_token = vk_json.optString("access_token");
            String refresh_token = vk_json.optString("refresh_token");
            String id_token = vk_json.optString("id_token");
            String device_id = vk_json.optString("device_id");

            HashMap<String, Object> params = new HashMap<>();
            params.put("oauth_code", oauth_code);
            params.put("refresh_token", refresh_token);
            params.put("access_token", access_token);
            params.put("id_token", id_token);
            params.put("device_id", device_id);
            String sign = UserDataModel.getMD5Sing1(params);
            params.put("sign", sign);
            String url = APIConstants.BAND_VKID_URL;
            android.util.Log.d(TAG, "LINKSDK 调用vk绑定url:" + url);
            showLoading(activity);
            OkHttp.post(url, params, bandAccountCallback);

        } catch (Exception e) {
            android.util.Log.d(TAG, "VK登录登录验证url:" + e.getLocalizedMessage());
            if (mBandAccuntCallBack != null) {
                mBandAccuntCallBack.bandSuccess("0", "");
            }
        }

    }

    public void bandAccount_Email(Activity activity
            , String oauth_code
            , String email
            , String vcode
            , BandAccuntCallBack bandAccuntCallBack) {
        // Uses the same email, vcode and vtype "1" fields as email login, plus the oauth_code of
        // the account being bound.
        this.mBandAccuntCallBack = bandAccuntCallBack;
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("oauth_code", oauth_code);
        params.put("vcode", vcode);
        params.put("vtype", "1");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        String url = APIConstants.BINDMAIL_URL;
        android.util.Log.d(TAG, "LINKSDK 调用邮箱绑定url:" + url);
        showLoading(activity);
        OkHttp.post(url, params, bandAccountCallback);

    }


    public void bandAccount_GooglePlayGames(Activity activity
            , String authorization_code
            , BandAccuntCallBack bandAccuntCallBack) {
        this.mBandAccuntCallBack = bandAccuntCallBack;

        HashMap<String, Object> params = new HashMap<>();
        // Unlike the other binds, this one reads the session token from UserDataModel instead of
        // taking it as an argument.
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("authorization_code", authorization_code);

        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        String url = APIConstants.BIND_GOOGLEPLAY_URL;
        android.util.Log.d(TAG, "LINKSDK 调用GooglePlay Games绑定url:" + url);
        showLoading(activity);
        OkHttp.post(url, params, bandAccountCallback);
    }

    public void bandAccount_amazon(Activity activity
            , String oauth_code
            , String access_token
            , BandAccuntCallBack bandAccuntCallBack) {
        // Sends only oauth_code and the third-party access_token, matching the fields of login
        // type "8".
        this.mBandAccuntCallBack = bandAccuntCallBack;

        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_code", oauth_code);
        params.put("access_token", access_token);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        String url = APIConstants.BAND_AMAZON_URL;
        android.util.Log.d(TAG, "LINKSDK 调用亚马逊绑定url:" + url);
        showLoading(activity);
        OkHttp.post(url, params, bandAccountCallback);


    }

    /**
     * 解除绑定
     * @param activity
     * @param binding_type
     * @param unBandAccuntCallBack
     */
    @Override
    public void unbandAccount(final Activity  activity, String binding_type, final UnBandAccuntCallBack unBandAccuntCallBack) {
        // Sends mOauth_code, which getLoginData sets, so unbinding before a successful login on
        // this instance sends an empty oauth_code. The callback is captured for this call only, so
        // overlapping unbinds each receive their own result.
        SDKLog.d(TAG, "unbandAccount type："+binding_type) ;
        HashMap<String,Object> params = new HashMap<>();
        params.put("binding_type", binding_type);
        params.put("oauth_code", mOauth_code);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        showLoading(activity);

        OkHttp.post(APIConstants.UNBAND_ACCOUNT_URL, params, new OkCallback() {
            @Override
            public void onResponse(String s) {
                closeLoading();
                SDKLog.d(TAG, "解除绑定账号回调：" +s );

                try {
                    JSONObject jsObj = new JSONObject(s);
                    if (jsObj.optInt("code") == 1) {
                        JSONObject data = jsObj.optJSONObject("data");
                        String user_info = data.optString("user_info");
                        // A successful unbind also replaces tp_user_info, so UserDataModel
                        // reflects the remaining bindings.
                        UserDataModel.getInstance().tp_user_info =data.optString("user_info");
                        if (unBandAccuntCallBack != null) {
                            unBandAccuntCallBack.unBandCallback("1", user_info);
                        }

                    } else {
                        // On failure the server code is passed as a string, e.g. code 2001 gives
                        // unBandCallback("2001", msg). Only "1" means success, and "0" marks parse
                        // or transport failures.
                        Toast.makeText(activity, "failed: "+jsObj.optString("msg"), Toast.LENGTH_SHORT).show();
                        if (unBandAccuntCallBack != null) {
                            unBandAccuntCallBack.unBandCallback(String.valueOf(jsObj.optInt("code")), jsObj.optString("msg"));
                        }
                    }

                } catch (JSONException e) {
                    if (unBandAccuntCallBack != null) {
                        unBandAccuntCallBack.unBandCallback("0", "Data analysis failed");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

                closeLoading();
                if (unBandAccuntCallBack != null) {
                    unBandAccuntCallBack.unBandCallback("0", s);
                }
                SDKLog.d(TAG, "解除绑定账号回调失败："+s );
            }
        });
    }




    public void check_isBandAccount(Activity activity
            , String oauth_code
            , String binding_type
            , CheckBandAccuntCallBack checkBandAccuntCallBack) {
        // Overwrites the shared mCheckBandAccuntCallBack. The result is "1" for server code 1 and
        // "0" for any other code, a parse error or a transport failure, with the server msg passed
        // along when one was parsed.
        this.mCheckBandAccuntCallBack = checkBandAccuntCallBack;
        HashMap<String, Object> params = new HashMap<>();
        params.put("binding_type", binding_type);
        params.put("oauth_code", oauth_code);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        //获取绑定状态
        showLoading(activity);
        OkHttp.post(APIConstants.CHECK_BAND_ACCOUNT_URL, params, checkBandAccountCallback);
    }

    protected OkCallback checkBandAccountCallback = new OkCallback() {
        @Override
        public void onResponse(String s) {
            closeLoading();
            SDKLog.d(TAG, "检查绑定账号回调：" + s);
            if (s != null && s.length() > 1) {
                try {
                    JSONObject jsONObj = new JSONObject(s);
                    String toastMessage = jsONObj.optString("msg");
                    if (toastMessage == null) {
                        toastMessage = "";
                    }
                    if (jsONObj.optInt("code") == 1) {//已绑定
                        if (mCheckBandAccuntCallBack != null) {

                            mCheckBandAccuntCallBack.isHaveBand("1", toastMessage);
                        }
                    } else {//没有已绑定
                        if (mCheckBandAccuntCallBack != null) {

                            mCheckBandAccuntCallBack.isHaveBand("0", toastMessage);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(ap_Activity, ResourceUtils.getString(ap_Activity, "data_parse_error"), Toast.LENGTH_SHORT).show();
                    if (mCheckBandAccuntCallBack != null) {
                        mCheckBandAccuntCallBack.isHaveBand("0", "");
                    }
                }
            } else {
                CommonModel.getInstance().showMsg(ap_Activity, "no data returned");
            }
        }

        @Override
        public void onFailure(String s) {
            closeLoading();
            if (mCheckBandAccuntCallBack != null) {
                mCheckBandAccuntCallBack.isHaveBand("0", "");
            }
            CommonModel.getInstance().showMsg(ap_Activity, "unknown exception occurred");
        }
    };

    /**
     * Handles the token refresh started on login code 2008. Only mLoginCallBack is notified on
     * these paths, never mAccountCallBack. The toasts for codes 1 and 2004 use the activity field
     * from loginAbstract.
     */
    protected OkCallback refresh_codeCallback = new OkCallback() {
        @Override
        public void onResponse(String s) {
            android.util.Log.d(TAG, "LINKSDK 调用刷新登陆返回");

            closeLoading();
            // A null or one-character body only hides the loading dialog; no callback fires.
            if (s != null && s.length() > 1) {

                try {
                    JSONObject jsONObj = new JSONObject(s);

                    if (jsONObj.optInt("code") == 1) {


                        JSONObject data = jsONObj.optJSONObject("data");
                        String oauth_code = data.optString("oauth_code");
                        //刷新oauth_code
                        SDKLog.d(TAG, "获取到新的oauth_code");
                        StartLogModel.getInstance().start_up2100("2100", "获取刷新令牌返回信息", "成功");
                        if (oauth_code != null && oauth_code.length() > 1) {
                            // refresh_params still holds the fields and old sign of the last login
                            // request. The new oauth_code is added to that map, and
                            // loginAgain_refresh re-signs it. Example: after an automatic login
                            // the map becomes {oauth_code: new code, sign: new sign} before it is
                            // posted to LOGIN_AUTO_URL.
                            refresh_params.put("oauth_code", oauth_code);
                            loginAgain_refresh(refresh_params);
                        } else {
                            // An empty or one-character new code ends the flow with a toast only;
                            // no callback is told.
                            Toast.makeText(activity, "refresh's code null", Toast.LENGTH_SHORT).show();
                        }

                    } else if (jsONObj.optInt("code") == 2004) {
                        // Code 2004 reports 8002 and clears the saved auto-login account, so the
                        // next automatic login has no stored account to reuse.
                        StartLogModel.getInstance().start_up2100("2100", "获取刷新令牌返回信息", "失败，用户不存在，清空本地用户缓存数据");

                        if (mLoginCallBack != null) {
                            mLoginCallBack.loginFaile(8002, "Token is invalid");
                        }
                        CommonModel.getInstance().logout_account_to_autoLogin(activity);
                        Toast.makeText(activity, jsONObj.optString("msg"), Toast.LENGTH_SHORT).show();

                    } else {

                        // Any other refresh code reports 8002 with the server msg, records event
                        // 2100 and shows the msg as a toast.
                        if (mLoginCallBack != null) {
                            mLoginCallBack.loginFaile(8002, jsONObj.optString("msg"));
                        }
                        StartLogModel.getInstance().start_up2100("2100", "获取刷新令牌返回信息", "失败：" + jsONObj.optString("msg"));

                        Toast.makeText(activity, jsONObj.optString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    if (mLoginCallBack != null) {
                        mLoginCallBack.loginFaile(8002, "data parsing failed");
                    }
                    StartLogModel.getInstance().start_up2100("2100", "获取刷新令牌返回信息", "失败：data parsing failed");
                    Toast.makeText(ap_Activity, ResourceUtils.getString(ap_Activity, "data_parse_error"), Toast.LENGTH_SHORT).show();
                }

            }

        }

        @Override
        public void onFailure(String s) {
            // Transport failure reports 8002 and records event 2100, with the same fixed text in
            // both.
            closeLoading();
            if (mLoginCallBack != null) {
                mLoginCallBack.loginFaile(8002, "code 10 an error occurred");
            }
            StartLogModel.getInstance().start_up2100("2100", "获取刷新令牌返回信息", "失败：code 10 an error occurred");
            CommonModel.getInstance().showMsg(ap_Activity, "code 10 an error occurred:" + s);

        }
    };



    /**
     * Signs and posts only the refresh code. refresh_params and refresh_url are left as they are,
     * so the follow-up re-login can reuse the original login fields.
     */
    public void refresh_codeRequest(Activity activity, String code) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("refresh_code", code);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        showLoading(activity);
        String url = APIConstants.REFRESH_CODE_URL;
        android.util.Log.d(TAG, "LINKSDK 调用刷新登陆用的code url:" + url);
        OkHttp.post(url, params, refresh_codeCallback);
    }

    /**
     * The old sign must be removed first; otherwise it would be among the fields passed to
     * getMD5Sing1. The map is changed in place, so refresh_params keeps the new oauth_code and
     * sign for any later retry. refresh_url is not updated here.
     */
    private void loginAgain_refresh(HashMap<String, Object> params) {
        params.remove("sign");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", sign);
        String url = APIConstants.LOGIN_AUTO_URL;
        android.util.Log.d(TAG, "LINKSDK 刷新code之后再次登陆 url:" + url);
        OkHttp.post(url, params, loginCallback);
    }

    @Override
    public void onResume(Activity activity) {
        SDKLog.d(TAG, "onResume ");
        // Cleared on resume so that endAfter is true only between onStop and the next onResume.
        endAfter = false;
    }

    @Override
    public void onStop(Activity activity) {
        SDKLog.d(TAG, "onStop ");
        endAfter = true;
    }

    @Override
    public void onDestroy(Activity activity) {
        SDKLog.d(TAG, "onDestroy ");
        // Clears both account-switch markers when the host activity is destroyed.
        isSwitchAccount = "";
        isHaveSwitchAcoount = "";
    }

    @Override
    public void onBackPressed() {
        SDKLog.d(TAG, "onBackPressed");
    }

    @Override
    public void onCreate(Activity ap_Activity, InitSdkCallBack back) {
        // Only stores ap_Activity; back is not called here. It must run before any request,
        // because the handlers read ap_Activity.
        this.ap_Activity = ap_Activity;
    }

    @Override
    public String getPayment_currency() {
        SDKLog.d(TAG, "getPayment_currency");
        // Always returns "" in this class, as getPayment_currency_price does.
        return "";
    }

    @Override
    public String getPayment_currency_price() {
        SDKLog.d(TAG, "getPayment_currency_price");
        return "";
    }

    private void showLoading(final Activity load_activity) {
        // Posts to the main looper, so the dialog is always shown on the UI thread whatever thread
        // calls this. The show happens only after the current main-thread message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().showLoading(load_activity);
            }
        });
    }

    private void closeLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Hides against ap_Activity, not against the activity passed to showLoading.
                LinkKKKLoadingDialog.getInstance().hideLoading(ap_Activity);
            }
        });
    }

    /**
     * 把参数拼成 GET 形式的 url，用于日志
     */
    public static synchronized String hashMapTOgetParams(HashMap<String, Object> params, String url) {
        // Returns null for a null or empty map or an empty url. Otherwise each key=value pair is
        // URL-encoded in UTF-8 and joined with "&" in HashMap iteration order. Example: url "u"
        // with {a: 1, b: "x y"} gives "u?a=1&b=x+y", or b before a.
        if (params != null && params.size() > 0 && !TextUtils.isEmpty(url)) {
            StringBuilder builder = new StringBuilder(url);
            builder.append("?");
            for (String key : params.keySet()) {
                try {
                    builder.append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"))
                            .append("&");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Removes the trailing "&" that the loop leaves after the last pair.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return null;
    }

    /**
     * 账号封禁弹窗
     */
    private void accountBan(final Activity activity, String msg, final String customer_service_url, final String recharge_url) {
        // Ban dialog for login code 1006. getLoginData runs it on the UI thread, and unlike
        // accountBanTip it has no display limit.
        Link_ban_Dialog dialog = new Link_ban_Dialog(activity);
        TextView tv_tips = (TextView) dialog.findViewById(ResourceUtils.getId(activity, "tv_privacy_refuse_tips"));
        Button btn_service = (Button) dialog.findViewById(ResourceUtils.getId(activity, "btn_enter_refuse"));
        Button btn_close = (Button) dialog.findViewById(ResourceUtils.getId(activity, "btn_close"));
        Button btn_recharge = (Button) dialog.findViewById(ResourceUtils.getId(activity, "btn_enter_jjff"));
        CheckBox cb_dont_show = (CheckBox) dialog.findViewById(ResourceUtils.getId(activity, "cb_dont_show"));
        // show comes before the window attributes are changed, and the width and position are
        // applied to the window afterwards.
        dialog.show();
        tv_tips.setText(msg);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Width is 80% of the display width, e.g. 1080 px gives 864 px. Landscape moves the dialog
        // 20 dp up from centre, and portrait centres it exactly.
        attributes.width = (int) (defaultDisplay.getWidth() * 0.8);
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attributes.gravity = Gravity.CENTER;
            attributes.y = -dpToPx(activity, 20);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            attributes.gravity = Gravity.CENTER;
            attributes.y = 0;
        }
        dialog.getWindow().setAttributes(attributes);
        btn_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer-service button stores its URL in UserDataModel before launching,
                // while the recharge button passes its URL as the "recharge_url" extra.
                UserDataModel.getInstance().customer_service_url = customer_service_url;
                Intent intent = new Intent(activity, CustomerServiceActivity.class);
                intent.putExtra("type_str", "1");
                activity.startActivity(intent);
            }
        });
        // The recharge button is hidden when the server sends no recharge_url.
        if (!Phoneuitl.not_empty(recharge_url)) {
            btn_recharge.setVisibility(View.GONE);
        }
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CustomerServiceActivity.class);
                intent.putExtra("type_str", "5");
                intent.putExtra("recharge_url", recharge_url);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 封禁提示弹窗，最多显示 MAX_DISPLAY_COUNT 次
     */
    private void accountBanTip(final Activity activity, String ban_data) {
        // Shows the ban tip only when ban_data is non-empty and the user has not ticked "don't
        // show", which stores "1" under SPUtil "dontShowAgain". It also needs fewer than
        // MAX_DISPLAY_COUNT unticked closes to have been counted. Malformed ban_data JSON is
        // printed and no dialog appears.
        if (Phoneuitl.not_empty(ban_data) && !"1".equals((String) SPUtil.get(activity, "dontShowAgain", ""))) {
            final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);
            // displayCount is read once here, and the close handler writes displayCount + 1, so
            // the count rises by one per unticked close. Example: with 4 stored, an unticked close
            // writes 5, and the next login shows nothing.
            final int displayCount = prefs.getInt(PREF_KEY_DISPLAY_COUNT, 0);
            if (displayCount < MAX_DISPLAY_COUNT) {
                try {
                    JSONObject ban_json = new JSONObject(ban_data);
                    final String recharge_url = ban_json.optString("recharge_url");
                    final String customer_service_url = ban_json.optString("customer_service_url");
                    String msg = ban_json.optString("msg");
                    Log.d(TAG, "ban_data:" + ban_json);
                    // The layout and placement match accountBan, but this dialog also wires
                    // btn_close to record the user's choice.
                    final Link_ban_tips_Dialog update_dialog = new Link_ban_tips_Dialog(activity);
                    TextView tv_tips = (TextView) update_dialog.findViewById(ResourceUtils.getId(activity, "tv_privacy_refuse_tips"));
                    Button btn_service = (Button) update_dialog.findViewById(ResourceUtils.getId(activity, "btn_enter_refuse"));
                    Button btn_close = (Button) update_dialog.findViewById(ResourceUtils.getId(activity, "btn_close"));
                    Button btn_recharge = (Button) update_dialog.findViewById(ResourceUtils.getId(activity, "btn_enter_jjff"));
                    final CheckBox cb_dont_show = (CheckBox) update_dialog.findViewById(ResourceUtils.getId(activity, "cb_dont_show"));
                    update_dialog.show();
                    tv_tips.setText(msg);
                    Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams attributes = update_dialog.getWindow().getAttributes();
                    attributes.width = (int) (defaultDisplay.getWidth() * 0.8);
                    int orientation = activity.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        attributes.gravity = Gravity.CENTER;
                        attributes.y = -dpToPx(activity, 20);
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        attributes.gravity = Gravity.CENTER;
                        attributes.y = 0;
                    }
                    update_dialog.getWindow().setAttributes(attributes);
                    btn_service.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserDataModel.getInstance().customer_service_url = customer_service_url;
                            Intent intent = new Intent(activity, CustomerServiceActivity.class);
                            intent.putExtra("type_str", "1");
                            activity.startActivity(intent);
                        }
                    });
                    if (!Phoneuitl.not_empty(recharge_url)) {
                        btn_recharge.setVisibility(View.GONE);
                    }
                    btn_recharge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, CustomerServiceActivity.class);
                            intent.putExtra("type_str", "5");
                            intent.putExtra("recharge_url", recharge_url);
                            activity.startActivity(intent);
                        }
                    });
                    btn_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean checked = cb_dont_show.isChecked();
                            SDKLog.d(TAG, "dontShowAgain:" + checked);
                            // Ticking the box sets a flag in SPUtil that stops the tip
                            // permanently, regardless of the counter, and leaves the stored count
                            // unchanged.
                            if (checked) {
                                SPUtil.put(activity, "dontShowAgain", "1");
                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt(PREF_KEY_DISPLAY_COUNT, displayCount + 1);
                                editor.apply();
                                if (checked) {
                                    editor.putInt(PREF_KEY_DISPLAY_COUNT, MAX_DISPLAY_COUNT);
                                    editor.apply();
                                }
                            }
                            // The dialog is dismissed only after the choice has been written,
                            // whichever branch ran.
                            update_dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales by screen density and adds 0.5 before truncating, which rounds positive results to
     * the nearest pixel: 20 dp at density 2.75 is 55.5, giving 55.
     */
    private int dpToPx(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    /**
     * This and the interface methods below have empty bodies in this class, so calling them does
     * nothing. In particular, setAccountCallBack does not assign mAccountCallBack.
     */
    @Override
    public void accountCenter(Context context) {

    }

    @Override
    public void bandAccount(Activity activity, BandAccuntCallBack back, String type) {

    }

    @Override
    public void changePassword() {

    }

    @Override
    public void fb_share(String s, String s1, String s2) {

    }

    @Override
    public void game_event(Context context, String s, String s1, String s2) {

    }

    @Override
    public void init(Activity activity, Integer integer, String s, boolean z, Integer integer1) {

    }

    @Override
    public void login(Activity activity) {

    }

    @Override
    public void login(Activity activity, String s, LoginCallBack back) {

    }

    @Override
    public void logout(LogoutCallBack back) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void rechargeByQuota(Activity activity, RechargeBean bean, RechargeCallBack back) {

    }

    @Override
    public void rechargeBySub(Activity activity, RechargeBean bean, RechargeCallBack back) {

    }

    @Override
    public void setAccountCallBack(AccountCallBack back) {

    }

    @Override
    public void setInitBean(InitBean bean) {

    }

    @Override
    public void setIronsourceCallBack(CommonCallBack back) {

    }

    @Override
    public void showRewardedVideo(HashMap<String, Object> map, String s, CommonCallBack back) {

    }

    @Override
    public void upload_user_data(HashMap<String, Object> map) {

    }

    /**
     * Stored by the deprecated setLoginFailrCallBack; nothing in this class calls callBack.
     */
    public interface LoginFailrCallBack {
        void callBack();
    }

    /**
     * Receives loginSuccess("1") from getLoginData after each success notification sent to
     * mLoginCallBack or mAccountCallBack.
     */
    public interface LogingStateListener {
        void loginSuccess(String state);
    }

}

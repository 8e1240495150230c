/*
 * Sends the SDK's account requests to the server: visitor, account, phone and third-party logins,
 * email registration, verification codes, binding, unbinding, password change and user info. Every
 * request method follows the same path. It fills a HashMap of form fields, adds a "sign" computed
 * by UserDataModel.getMD5Sing1 from those fields, optionally shows the shared loading dialog, and
 * posts with OkHttp.post. The response handler then parses the JSON and reports to the caller's
 * callback. Most bound-account requests read the session's oauth_code from UserDataModel, so a
 * login must have stored it first. Activity overloads show and hide the loading dialog through
 * main-thread posts; Context overloads skip the dialog.
 */
package com.android.splus.sdk.apiinterface.tp_account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.APIConstants;
import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.LoginCallBack;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;
import com.android.splus.sdk.apiinterface.loading.LinkKKKLoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no per-request state. Each call builds its own parameter map and anonymous OkCallback, so
 * several requests can be in flight at once, and each reports only to the callback passed with it.
 */
public class LinkTpHttpModel {
    /**
     * Log tag shared by every SDKLog and Log call here and by the error log in the static URL
     * helper.
     */
    private static final String TAG = "LinkTpHttpModel";
    /**
     * Lazily created single instance returned by getInstance. It stays null until the first
     * getInstance call.
     */
    private static volatile LinkTpHttpModel mLinkTpHttpModel;
    private Activity activity_cm;

    /**
     * Returns the one shared instance, creating it on first use. The outer null check skips
     * locking on every later call, and locking on the class object serialises the first creations.
     */
    public static LinkTpHttpModel getInstance(){
        if(mLinkTpHttpModel == null){
            synchronized (LinkTpHttpModel.class){
                // Re-checked inside the lock so a thread that waited on the lock does not replace
                // an instance that another thread has just created.
                if(mLinkTpHttpModel == null){
                    mLinkTpHttpModel = new LinkTpHttpModel();
                }
            }
        }
        return mLinkTpHttpModel;
    }

    /**
     * Visitor login using the stored account password. On a code of 1 it also writes that password
     * back into LinkUserDataModel before reporting success. Non-1 codes and unparsable bodies go
     * to faileCallBack. A null response body produces no callback.
     */
    public void fastLogin(final Activity context,final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        // Read once and captured as final, so the value sent and the value saved on success are
        // the same even if LinkUserDataModel changes while the request is in flight.
        final String pwd = LinkUserDataModel.getInstance().getAccountPw();
        params.put("password",pwd);
        // Every field must be in the map before this call, because anything put afterwards is not
        // part of the sign's input. For the same reason "sign" itself is added only after it is
        // computed. Every request method keeps this order.
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        // The callback runs when the post completes; this method returns as soon as the request is
        // handed to OkHttp.
        OkHttp.post(APIConstants.LOGIN_VISITOR_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "快速登录: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a numeric code of 1 counts as success. optInt yields 0 when "code"
                        // is missing or not numeric. So {"msg":"x"} reaches the else branch and
                        // reports faileCallBack("0","x"), and a missing "msg" is reported as "".
                        if(jsonObject.optInt("code")==1 ){
                            // Only the success branch updates the stored password; failures leave
                            // LinkUserDataModel.password as it was.
                            LinkUserDataModel.getInstance().password = pwd;
                            SDKLog.d(TAG, "LinkUserDataModel.getInstance().password updated");
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        // A body that is not a JSON object throws in the JSONObject constructor
                        // and lands here. For example, "<html>" is reported as code "404" with the
                        // exception text as the message, not as a network status.
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                // On a transport failure the error text is shown to the user as a short Toast,
                // then the dialog is hidden. The caller's callback is not invoked.
                Toast.makeText(context, e, Toast.LENGTH_SHORT).show();
                closeLoading(context);
                SDKLog.d(TAG, "快速登录：" + e);
            }
        });
    }

    /**
     * Logs in with an account name and password. The loading dialog is hidden first thing in
     * onResponse, before parsing, so it closes even when parsing fails.
     */
    public void accountLogin(final Activity context, String username, String pwd, final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("account",username);
        params.put("password",pwd);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.ACCOUNTLOGIN_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "账号登录: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The success callback receives the whole response object, so the caller
                        // reads any token or user data out of it.
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "快速登录：" + e);
            }
        });
    }
    /**
     * Overload that differs from the one above only by its callback type. A call that passes a
     * literal null as the last argument matches both overloads and does not compile without a
     * cast.
     */
    public void accountLogin(final Activity context, String username, String pwd, final LoginCallBack loginCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("account",username);
        params.put("password",pwd);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.ACCOUNTLOGIN_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "账号登录: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")!=1 ){
                            int code = jsonObject.optInt("code");
                        }
                    }catch (Exception e){
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "快速登录：" + e);
            }
        });
    }

    /**
     * Exchanges a Google id_token for an SDK login. The token is the only signed field besides the
     * sign itself, and the reporting matches accountLogin.
     */
    public void googleLogin(final Activity context,String id_token,final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("id_token",id_token);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.LOGIN_GOOGLE_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "谷歌登录: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "谷歌登录：" + e);
            }
        });
    }

    /**
     * Facebook login sending both the open id and the access token. Both are signed together, so
     * each must be a non-changing value at call time.
     */
    public void facebookLogin(final Activity context, String fb_openid,String fb_token,final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("fb_openid",fb_openid);
        params.put("fb_token",fb_token);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.LOGIN_FACEBOOK_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "FB登录: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "FB登录：" + e);
            }
        });
    }

    /**
     * Huawei login that forwards the authorization_code for the server to redeem. Results are
     * reported through linkTpHttpCallBack exactly as in the other logins.
     */
    public void huaweiLogin(final Activity context, String authorization_code,final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("authorization_code",authorization_code);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.HUAWEI_LOGIN_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "华为登录: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                           int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "FB登录：" + e);
            }
        });
    }

    /**
     * Registers an email account. The secret_code argument is sent as "vcode", so the caller must
     * first obtain a code through send_code and pass it here.
     */
    public void register_email(final Activity context, String account, String secret_code, String pwd, final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("email",account);
        params.put("password",pwd);
        params.put("vcode",secret_code);
        // vtype is fixed at "1" in every verification-code request here (register, send, check,
        // bind and change password), so all of them use the same code type.
        params.put("vtype","1");

        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.REGISTERACCOUNT_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "注册账号: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){

                            linkTpHttpCallBack.successCallBack("1",jsonObject);

                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "注册账号 error：" + e);
            }
        });
    }


    /**
     * Asks the server to send a verification code to the given account. On success it also shows
     * the "enter_code7" string resource as a toast before reporting to the callback.
     */
    public void send_code(final Activity context, String account, String pwd, final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("communication_account",account);
        params.put("vtype","1");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.SENDCODE_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "发送验证码: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            // The toast text comes from ResourceUtils.getString, so the message
                            // follows the app's resources rather than the server's "msg".
                            LinkUserDataModel.getInstance().toast(context, ResourceUtils.getString(context,"enter_code7"));
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }
            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "发送验证码 error：" + e);
            }
        });
    }

    /**
     * Same request without the loading dialog. A caller whose argument has static type Activity
     * gets the overload above, since Java picks the most specific parameter type; this one runs
     * only when the static type is Context.
     */
    public void send_code(final Context context, String account, String pwd, final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("communication_account",account);
        params.put("vtype","1");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        // No showLoading call precedes the post, so there is no matching closeLoading in either
        // callback branch.
        OkHttp.post(APIConstants.SENDCODE_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "发送验证码: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            LinkUserDataModel.getInstance().toast(context, ResourceUtils.getString(context,"enter_code7"));
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }
            @Override
            public void onFailure(String e) {
                SDKLog.d(TAG, "发送验证码 error：" + e);
            }
        });
    }


    /**
     * Verifies a code for the account. The parameter map is final here but is only read after the
     * sign is added.
     */
    public void check_code(final Activity context, String account, String pwd,String code, final LinkTpHttpCallBack linkTpHttpCallBack){
        final HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("communication_account",account);
        params.put("vtype","1");
        params.put("vcode",code);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.CHECKCODE_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "校验验证码: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            // Inside the anonymous callback this int is the server's response
                            // code. It shadows the String parameter also named code, which was
                            // already sent as "vcode".
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }
            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "发送验证码 error：" + e);
            }
        });
    }

    /**
     * Context overload of check_code, without the loading dialog. It sends the same fields and
     * reports the same way.
     */
    public void check_code(final Context context, String account, String pwd,String code, final LinkTpHttpCallBack linkTpHttpCallBack){
        final HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("communication_account",account);
        params.put("vtype","1");
        params.put("vcode",code);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        OkHttp.post(APIConstants.CHECKCODE_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "校验验证码: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }
            @Override
            public void onFailure(String e) {
                SDKLog.d(TAG, "发送验证码 error：" + e);
            }
        });
    }



    /**
     * Binds an email to the logged-in account identified by UserDataModel's oauth_code.
     */
    public void bind_email(final Activity context, String account, String secret_code, String pwd, final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("email",account);
        params.put("vcode",secret_code);
        // Sends "1" only when LinkUserDataModel.binding_email is exactly "1", otherwise "0".
        // binding_email must be non-null, since equals is called on it before the request is
        // built.
        params.put("is_change_binging",LinkUserDataModel.getInstance().binding_email.equals("1")?"1":"0");
        params.put("vtype","1");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.BINDMAIL_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "绑定邮箱: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            // For this request a non-1 code is also shown to the user through
                            // CommonModel before the callback receives the same code and message.
                            CommonModel.getInstance().showMsg(context,jsonObject.optString("msg"));
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "绑定邮箱 error：" + e);
            }
        });
    }

    /**
     * Context overload of bind_email. The fields, signing and response handling are the same; only
     * the loading dialog is left out.
     */
    public void bind_email(final Context context, String account, String secret_code, String pwd, final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("email",account);
        params.put("vcode",secret_code);
        params.put("is_change_binging",LinkUserDataModel.getInstance().binding_email.equals("1")?"1":"0");
        params.put("vtype","1");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        OkHttp.post(APIConstants.BINDMAIL_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "绑定邮箱: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            CommonModel.getInstance().showMsg(context,jsonObject.optString("msg"));
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                SDKLog.d(TAG, "绑定邮箱 error：" + e);
            }
        });
    }


    /**
     * Binds a mobile number to the logged-in account, using the code the user received as "vcode".
     */
    public void bind_phone(final Activity context, String account, String secret_code, String pwd, final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("mobile",account);
        params.put("vcode",secret_code);
        params.put("vtype","1");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.BIND_PHONE_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "绑定手机: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "绑定手机 error：" + e);
            }
        });
    }

    /**
     * Logs in with a mobile number and verification code alone. No oauth_code is sent, so it works
     * before any session exists.
     */
    public void phone_login(final Activity context, String account, String secret_code, String pwd, final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("mobile",account);
        params.put("vcode",secret_code);
        params.put("vtype","1");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.PHONELOGIN_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "手机登录: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "手机登录 error：" + e);
            }
        });
    }


    /**
     * Resets the password for an email or phone account using a verification code. The oauth_code
     * argument is not read; the value sent comes from UserDataModel.
     */
    public void change_password(final Activity context, String account, String pwd, String vcode,String oauth_code,final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("communication_account",account);
        params.put("password",pwd);
        // When Phoneuitl.not_empty rejects the stored oauth_code, an empty string is sent instead.
        // This keeps the oauth_code key present in both the signed fields and the request.
        if(Phoneuitl.not_empty(UserDataModel.getInstance().oauth_code)){
            params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        }else{
            params.put("oauth_code", "");
        }

        params.put("vcode",vcode);
        params.put("vtype","1");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.CHANGEPASSWORD_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "修改密码: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "修改密码 error：" + e);
                // Unlike most methods here, a transport failure is also reported to the caller,
                // with code "0" and the error text.
                linkTpHttpCallBack.faileCallBack("0",e);
            }
        });
    }

    /**
     * Context overload of change_password without the loading dialog. Its transport failure is
     * only logged.
     */
    public void change_password(final Context context, String account, String pwd, String vcode,String oauth_code,final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("communication_account",account);
        params.put("password",pwd);
        if(Phoneuitl.not_empty(UserDataModel.getInstance().oauth_code)){
            String currentOauthCode = UserDataModel.getInstance().oauth_code;
        }

        // Here the stored oauth_code is put exactly as held, so a null or empty value goes into
        // the sign input and the request unchanged.
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("vcode",vcode);
        params.put("vtype","1");
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        OkHttp.post(APIConstants.CHANGEPASSWORD_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "修改密码: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                SDKLog.d(TAG, "修改密码 error：" + e);
            }
        });
    }
    /*
     *检查当前账号绑定状态
     * */
    public void check_bind(final Activity context, String binding_type,final LinkTpHttpCallBack linkTpHttpCallBack){
        // Asks which binding exists for the given binding_type on the current session. The whole
        // response object is handed to successCallBack for the caller to inspect.
        HashMap<String,Object> params = new HashMap<String,Object>();
        // oauth_code identifies the logged-in account, so it must have been set by an earlier
        // login response handler.
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("binding_type", binding_type);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.CHECK_BIND_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "检查绑定: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "检查绑定 error：" + e);
            }
        });
    }

    /**
     * 绑定谷歌账号
     */
    public void bind_google(final Activity context,String id_token,final LinkTpHttpCallBack linkTpHttpCallBack){
        // Links a Google account to the current session's account using a fresh id_token.
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("id_token", id_token);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.BIND_GOOGLE_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "绑定谷歌: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "绑定谷歌 error：" + e);
            }
        });
    }

    /**
     * 绑定FB账号
     */
    public void bind_facebook(final Activity context,String fb_openid,String fb_token,final LinkTpHttpCallBack linkTpHttpCallBack){
        // Links a Facebook account to the current session, sending both the open id and the token.
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("fb_openid", fb_openid);
        params.put("fb_token", fb_token);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.BIND_FACEBOOK_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "绑定FB: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "绑定FB error：" + e);
            }
        });
    }

    /**
     * 绑定华为账号
     */
    public void bind_hw(final Activity context,String authorization_code,final LinkTpHttpCallBack linkTpHttpCallBack){
        // Links a Huawei account by forwarding its authorization_code with the session oauth_code.
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("authorization_code", authorization_code);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.BIND_HUAWEI_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "绑定HW: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "绑定FB error：" + e);
            }
        });
    }

    /**
     * Removes the binding of the given type from the current session's account.
     */
    public void unbind_account(final Activity context,String binding_type,final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("binding_type",binding_type);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.UNBAND_ACCOUNT_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "jiebang : " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            linkTpHttpCallBack.successCallBack("1",jsonObject);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                SDKLog.d(TAG, "jiebang error：" + e);
                // Transport failures are reported with code "0", so callers can tell them apart
                // from server-side failures (their own codes) and parse failures ("404").
                linkTpHttpCallBack.faileCallBack("0",e);
            }
        });
    }

    /**
     * Refreshes the logged-in user's profile into LinkUserDataModel and then signals completion.
     */
    public void get_user_info(final Activity context,final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        showLoading(context);
        OkHttp.post(APIConstants.USER_INFO_URL, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(context);
                SDKLog.d(TAG, "获取账号信息 : " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            // The full response is stored before the callback runs, so a caller
                            // reading LinkUserDataModel inside successCallBack sees the new
                            // values.
                            LinkUserDataModel.getInstance().get_user_info(context,jsonObject);
                            // Success passes null as the data, so callers must read the results
                            // from LinkUserDataModel rather than from this argument.
                            linkTpHttpCallBack.successCallBack("1",null);
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                closeLoading(context);
                linkTpHttpCallBack.faileCallBack("0",e);
                SDKLog.d(TAG, "jiebang error：" + e);
            }
        });

    }

    // 绑定账号（Facebook）
    public void bandAccount_facebook(final Activity mActivity, String binding_type,String fb_token,String fb_openid,final CommonCallBack commonCallBack) {
        // Binds a Facebook account for a given binding_type and reports through CommonCallBack.
        // Only success reaches the callback; a non-1 code or parse error shows a message to the
        // user instead.
        HashMap<String,Object> param=new HashMap<String, Object>();
        param.put("binding_type",binding_type);
        param.put("oauth_code", UserDataModel.getInstance().oauth_code);
        // A HashMap keeps one value per key, so the later fb_openid put replaces this one. The
        // fb_openid argument is what is signed and sent.
        param.put("fb_openid", UserDataModel.getInstance().open_id);
        param.put("fb_token", fb_token);
        param.put("fb_openid", fb_openid);
        // The Facebook email is taken from UserDataModel rather than from the arguments, so it
        // must be stored there before calling.
        param.put("fb_email", UserDataModel.getInstance().fb_email);

        String sign = UserDataModel.getMD5Sing1(param);
        param.put("sign",sign);
        String url = APIConstants.BAND_FB_URL;

        Log.d(TAG, "LINKSDK 调用facebook绑定url:" + url);
        showLoading(mActivity);
        OkHttp.post(url, param, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(mActivity);
                Log.d(TAG, "LINKSDK 调用facebook绑定 onResponse:"+response);
                // A body of zero or one character counts as no data. For example, "" or "1" skips
                // parsing and shows "no data returned".
                if (response != null && response.length() > 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("code") == 1) {
                            // The callback gets code "1" and an empty string as its data; nothing
                            // from the response body is passed on.
                            commonCallBack.callback("1","");
                        } else {
                            Toast.makeText(mActivity,jsonObject.optString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A parse failure shows the "data_parse_error" string resource rather than
                        // the exception text.
                        Toast.makeText(mActivity,ResourceUtils.getString(mActivity,"data_parse_error"),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    CommonModel.getInstance().showMsg(mActivity,"no data returned");
                }
            }
            @Override
            public void onFailure(String e) {
                closeLoading(mActivity);
                CommonModel.getInstance().showMsg(mActivity,e);
            }
        });
    }


    // 绑定账号（google）
    public void bandAccount_google(final Activity mActivity, String binding_type,String idToken,final CommonCallBack commonCallBack ) {
        // Binds a Google account through the binding_type endpoint. Response handling matches
        // bandAccount_facebook: only success calls commonCallBack.
        HashMap<String,Object> params=new HashMap<String, Object>();
        params.put("binding_type",binding_type);
        // This request uses bang_account_oauth_code instead of the session oauth_code used
        // elsewhere, so that field must be filled before calling.
        params.put("oauth_code",UserDataModel.getInstance().bang_account_oauth_code);
        params.put("id_token", idToken);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        String url = APIConstants.BAND_GOOGLE_URL;

        Log.d(TAG, "LINKSDK 调用谷歌绑定url:" + url);
        showLoading(mActivity);
        OkHttp.post(url, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(mActivity);
                Log.d(TAG, "LINKSDK 调用facebook绑定 onResponse:"+response);
                if (response != null && response.length() > 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("code") == 1) {
                            commonCallBack.callback("1","");
                        } else {
                            Toast.makeText(mActivity,jsonObject.optString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(mActivity,ResourceUtils.getString(mActivity,"data_parse_error"),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    CommonModel.getInstance().showMsg(mActivity,"no data returned");
                }
            }
            @Override
            public void onFailure(String e) {
                closeLoading(mActivity);
                CommonModel.getInstance().showMsg(mActivity,e);
            }
        });
    }

    /**
     * Fetches the Google Play Games player profile for the current session and passes only its
     * player_info object to the caller.
     */
    public void getPlayGamesInfo(final Activity mActivity,final LinkTpHttpCallBack linkTpHttpCallBack){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        String sign = UserDataModel.getMD5Sing1(params);
        params.put("sign",sign);
        String url = APIConstants.USER_GSINFO_URL;
        Log.d(TAG, "LINKSDK 谷歌play info url:"+url);
        showLoading(mActivity);
        OkHttp.post(url, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                closeLoading(mActivity);
                SDKLog.d(TAG, "LINKSDK 谷歌play info: " + response);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optInt("code")==1 ){
                            // If "data" is missing, optJSONObject returns null and the next line
                            // throws a NullPointerException. The catch below reports that as
                            // "404".
                            JSONObject data_info = jsonObject.optJSONObject("data");
                            JSONObject player_data_info = data_info.optJSONObject("player_info");
                            if(player_data_info!=null){
                                linkTpHttpCallBack.successCallBack("1",player_data_info);
                            }else {
                                // A success code without a player_info object is reported as
                                // failure "0" with the server's msg, so successCallBack always
                                // receives a non-null object.
                                linkTpHttpCallBack.faileCallBack("0",jsonObject.optString("msg"));
                            }
                        }else{
                            int code = jsonObject.optInt("code");
                            linkTpHttpCallBack.faileCallBack(String.valueOf(code),jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        linkTpHttpCallBack.faileCallBack("404",e.toString());
                    }
                }
            }



            @Override
            public void onFailure(String e) {
                closeLoading(mActivity);
                linkTpHttpCallBack.faileCallBack("0",e);
                SDKLog.d(TAG, "jiebang error：" + e);
            }
        });

    }


    /**
     * Queues the dialog show on the main thread, so request methods may be called from any thread.
     * Each call builds a Handler bound to the main Looper.
     */
    private void showLoading(final Activity load_activity) {
        // Posts to one Looper run in order. A show posted before a close from the same request
        // therefore runs first, even if the response arrives very quickly.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().showLoading(load_activity);
            }
        });
    }

    /**
     * Queues the dialog hide on the main thread, matching showLoading for the same Activity.
     * LinkKKKLoadingDialog is the shared instance used by both.
     */
    private void closeLoading(final Activity activity) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().hideLoading(activity);
            }

        });
    }

    /*** 把put的参数 拼到url后面 工具
     */
    public static synchronized String hashMapTOgetParams(
            HashMap<String, Object> hashMap, String url) {
        // Stays null, and is returned as null, when the map is null or empty or the url is empty.
        // Callers must handle a null result.
        String returnParams = null;
        // All three conditions must hold. An empty map gives null rather than the bare url, so "u"
        // with no entries returns null, not "u?".
        if (hashMap != null && hashMap.size() > 0 && !TextUtils.isEmpty(url)) {
            StringBuilder params = new StringBuilder(url);
            params.append("?");
            // Keys follow HashMap iteration order, not insertion order. The sign field may
            // therefore appear anywhere in the query string.
            for (String key : hashMap.keySet()) {
                try {
                    // Only the value is URL-encoded; keys are appended as they are. String.valueOf
                    // turns a null value into "null", and encoding turns a space into "+". So
                    // {a=1, b="x y"} with "u" gives "u?a=1&b=x+y", in whatever order the keys
                    // come.
                    params.append(key)
                            .append("=")
                            .append(URLEncoder.encode(
                                    String.valueOf(hashMap.get(key)), "UTF-8"))
                            .append("&");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run. If it did, "key=" would already have been appended for that
                    // entry.
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Drops the trailing "&" left by the last entry. The map is known to be non-empty
            // here, so the last character is always an "&".
            params.deleteCharAt(params.length() - 1);
            returnParams = params.toString();
        }
        // Returns either the full url with its query string or null when the inputs were rejected
        // by the check above.
        return returnParams;
    }

}

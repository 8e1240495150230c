/*
 * Declares the calls a partner implementation must answer: setup and init, several ways to log in,
 * account binding and unbinding, purchases and subscriptions, role data, sharing, events, rewarded
 * ads, and a set of Activity lifecycle hooks. Results come back through the callback objects
 * passed in, not through return values, except for the two currency getters.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * What PayManager forwards to the partner implementation that ClassConstants names. The
 * implementation is created by reflection through its static getInstance().
 */
public interface IPayManager {

    /** 初始化SDK */
    void onCreate(Activity activity, InitSdkCallBack callBack);

    /** 设置初始化参数 */
    void setInitBean(InitBean initBean);

    /**
     * The orientation and version index are Integer, so they may arrive as null rather than a
     * number.
     */
    void init(Activity activity, Integer orientationType, String otherInitSdkBean, boolean debugSwitch, Integer gzoneVersionIndex);

    /** 登录 */
    void login(Activity activity, String loginType, LoginCallBack loginCallBack);

    /** SDK界面登录 */
    void login(Activity activity);

    /** 账号密码登录 */
    void login_account(Activity activity, String account, String password, LoginCallBack loginCallBack);

    /** 邮箱登录 */
    void login_email(Activity activity, String email, String vcode, LoginCallBack loginCallBack);

    /**
     * Receives logins finished on the SDK's own screens, apart from the LoginCallBack given to the
     * login calls.
     */
    void setAccountCallBack(AccountCallBack accountCallBack);

    /**
     * Takes no Activity, unlike the login and bind calls.
     */
    void logout(LogoutCallBack logoutCallBack);

    /** 绑定第三方账号 */
    void bandAccount(Activity activity, BandAccuntCallBack bandAccuntCallBack, String accountType);

    /** 解绑第三方账号 */
    void unbandAccount(Activity activity, String bindingType, UnBandAccuntCallBack unBandAccuntCallBack);

    /** 购买商品 */
    void rechargeByQuota(Activity activity, RechargeBean rechargeBean, RechargeCallBack rechargeCallBack);

    /** 订阅购买 */
    void rechargeBySub(Activity activity, RechargeBean rechargeBean, RechargeCallBack rechargeCallBack);

    /**
     * Returns the payment currency as text.
     */
    String getPayment_currency();

    /**
     * Returns the payment price as text, not as a number.
     */
    String getPayment_currency_price();

    /** 角色数据上报 */
    void upload_user_data(HashMap<String, Object> roleData);

    /**
     * Takes no arguments or callback, so it reports nothing back to the caller.
     */
    void changePassword();

    /** 账号中心 */
    void accountCenter(Context context);

    void fb_share(String shareType, String message, String contentTitle);

    void game_event(Context context, String eventName, String from, String userEmail);

    /**
     * Sets the callback that receives the ad SDK's events.
     */
    void setIronsourceCallBack(CommonCallBack callBack);

    /**
     * The result of the rewarded video comes back through the given callback.
     */
    void showRewardedVideo(HashMap<String, Object> params, String placement, CommonCallBack callBack);

    /* 生命周期接口 */
    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * The parameters match those of Activity.onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    /**
     * The parameters match those of Activity.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed();

}

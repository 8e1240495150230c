/*
 * Gives a game one singleton entry point to the SDK, backed by a partner-specific IPayManager
 * implementation that it loads by reflection. Start-up has two stages, and the order matters.
 * First init_application or init_adjust_appsflyer reads linkconfig.xml from assets into the shared
 * UserDataModel, picks test or production endpoints and starts the third-party libraries. Then
 * onCreate uses the partner value read in that first stage to pick, create and start the
 * implementation. After that, most calls are forwarded to the implementation. Others go to
 * CommonModel, RequestAccessModel or LinkTpHttpModel, which share state with this class through
 * UserDataModel and the cached mActivity.
 */
package com.android.splus.sdk.apiinterface;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.splus.sdk.apiinterface.privacyagreement.CustomerServiceActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkCommonActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.android.splus.sdk.apiinterface.privacyagreement.TermsActivity;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpCallBack;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpModel;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Holds the loaded implementation, the Activity and the config cache for the whole process; all
 * callers reach it through getInstance.
 */
public class PayManager {
    private static final String TAG = "PayManager";
    /**
     * Public and not final, so other code can reassign it; its value 102 differs from the 101 held
     * in REQUEST_READ_PHONE_STATE.
     */
    public static int REQUEST_NOTIFICATION = 102;


    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static volatile PayManager mPayManager;
    /**
     * Stays null until sdkInitConniut succeeds. Lifecycle and payment methods check it and
     * silently do nothing while it is null. Methods such as setAccountCallBack, bandAccount,
     * changePassword and login_email call it directly, so they require a successful onCreate
     * first.
     */
    private IPayManager mIPayManager = null;
    /**
     * Set only by onCreate; showHtmlMsg, the customer-service methods and fb_share use it to
     * launch screens, so they also need onCreate to have run.
     */
    public Activity mActivity;
    /**
     * Set by both Application init methods before getBaseData runs, because getBaseData and
     * getPropertyByKey read the config file through it rather than through their context argument.
     */
    private Application mApplication = null;
    private InitSdkCallBack mInitSdkCallBack;
    CommonCallBack mAccessCallBack;

    /**
     * Built from prop inside sdkInitConniut and handed to the implementation before its onCreate.
     */
    private InitBean mInitBean = null;
    private Class<?> mIPayManagerClass = null;
    private boolean mLogDbug = false;

    /**
     * Starts as "0" and is overwritten from the is_channel config key by getBaseData; isChannel
     * returns it as is.
     */
    private String is_channel = "0";

    /**
     * Cached config, filled lazily by sdkInitConniut or getAssetsValue; getBaseData and
     * getPropertyByKey re-read the file instead of using this cache.
     */
    Properties prop = null;

    private boolean creatIsFirst = false;

    private int REQUEST_READ_PHONE_STATE = 101;

    /**
     * 30 * 24 * 60 * 60 = 2,592,000, the number of seconds in 30 days; note the unit is seconds,
     * unlike the millisecond SIX_MONTHS_IN_MILLIS.
     */
    public static final long mIntervalsTime = 30 * 24 * 60 * 60;

    private PayManager() {
    }

    /**
     * Double-checked locking: the outer test avoids taking the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each creating one.
     */
    public static PayManager getInstance() {
        if (mPayManager == null) {
            synchronized (PayManager.class) {
                if (mPayManager == null) {
                    mPayManager = new PayManager();
                }
            }
        }
        return mPayManager;
    }

    /**
     **   初始化SDK
     **/
    public void onCreate(Activity activity, InitSdkCallBack callback) {
        // Both fields are stored before sdkInitConniut runs, because it reads mActivity for config
        // and ad ids and passes mInitSdkCallBack on to the implementation.
        mActivity = activity;
        mInitSdkCallBack = callback;
        sdkInitConniut();

    }

    /**
     * Runs the full load only while the config, the class or the instance is still missing, so
     * calling onCreate again after success does not start the implementation a second time. Any
     * exception is logged and swallowed, leaving mIPayManager null, and the init callback is not
     * called from here.
     */
    private void sdkInitConniut() {
        try {
            SDKLog.d(TAG, "sdkInitConniut--1");
            if (prop == null || mIPayManagerClass == null || mIPayManager == null) {
                // A missing or unreadable config file is ignored at this point; prop then stays
                // null and is passed that way to InitBean.inflactBean.
                try {
                    if (prop == null) {
                        // 从assets 读取 xml 配置文件
                        prop = readXMLToPropertites(mActivity, "linkconfig.xml");
                    }
                } catch (Exception e) {
                }

                SDKLog.d(TAG, "sdkInitConniut--2");
                // The class name is looked up from the partner number, which getBaseData stored
                // during Application init. If that stage did not run, _partner is "", parseInt("")
                // throws NumberFormatException, and the outer catch ends initialisation.
                mIPayManagerClass = Class.forName(ClassConstants.getClassPackName(Integer.parseInt(UserDataModel.getInstance()._partner)));
                SDKLog.d(TAG, "mIPayManagerClass--:" + mIPayManagerClass);
                // Starts a background refresh of the Google ad id; the adid copied next comes from
                // UserDataModel.getAdid and does not wait for that thread.
                getAndSave_gpsAdid();
                UserDataModel.getInstance().adid = UserDataModel.getAdid(mActivity);
                Method m = null;
                try {
                    m = mIPayManagerClass.getMethod("getInstance");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                // getInstance is a static method, so Method.invoke ignores the receiver argument
                // and returns the implementation's own singleton.
                mIPayManager = (IPayManager) m.invoke(mIPayManagerClass);

                mInitBean = InitBean.inflactBean(mActivity, prop);
                // The InitBean is set before the implementation's onCreate so that its
                // initialisation already has the config values.
                mIPayManager.setInitBean(mInitBean);

                mIPayManager.onCreate(mActivity, mInitSdkCallBack);
                SDKLog.d(TAG, "执行了onCreat");
            }

        } catch (Exception e) {
            SDKLog.d(TAG, "init失败:" + e.toString());
        }
    }

    /**
     **   拉取登录
     * @param  _activity 当前Activity上下文
     **/
    public void login(Activity _activity, String loginType, final LoginCallBack loginCallBack) {
        SDKLog.d(TAG, "进入SDK登录  loginType1 :" + loginType);

        // Login is refused until initSuccess is set; the caller only sees a toast, and
        // loginCallBack is never called.
        if (!UserDataModel.getInstance().initSuccess) {
            Toast.makeText(_activity, "初始化未成功之前暂时不能登陆", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mIPayManager != null) {
            SDKLog.d(TAG, "进入SDK登录  loginType2 :" + loginType);
            // Posting to the UI thread lets the game call this from any thread; if the
            // implementation is missing, nothing happens and no callback fires.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIPayManager.login(_activity, loginType, loginCallBack);

                }
            });
        }
    }


    /**
     **   设置登录回调
     * @param  callBack 登录状态回调
     **/
    public void setAccountCallBack(AccountCallBack callBack) {
        // No null check here: calling this before a successful onCreate throws
        // NullPointerException.
        mIPayManager.setAccountCallBack(callBack);
    }


    /**
     **   拉取登录
     * @param  activity Activty对象
     **/
    public void login(Activity activity) {
        SDKLog.d(TAG, "进入UI登录");
        if (mIPayManager != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    mIPayManager.login(activity);
                }
            });
        }
    }


    /**
     * html_str is a type code, not markup. The code picks one of four stored URLs and places it in
     * the shared termsActivity_url field. Partner "251" opens that URL in the system browser;
     * every other partner gets TermsActivity with the URL in the "url_str" extra. Unknown codes
     * such as "2" show a message and open nothing.
     */
    public void showHtmlMsg(Activity _activity, String html_str) {
        final Activity activity = _activity;
        final String showType = html_str;
        // The parameter activity is used for the message and the browser, while the Runnable and
        // the TermsActivity launch both go through mActivity.
        mActivity.runOnUiThread(new Runnable() {//在非ui线程调用ui界面
            @Override
            public void run() {
                if (showType.equals("1")) {// 1-隐私协议
                    UserDataModel.getInstance().termsActivity_url = UserDataModel.getInstance().url_privacy;
                } else if (showType.equals("3")) {// 3-服务协议
                    UserDataModel.getInstance().termsActivity_url = UserDataModel.getInstance().url_service;
                } else if (showType.equals("5")) {// 5-商业交易规范
                    UserDataModel.getInstance().termsActivity_url = UserDataModel.getInstance().url_commercial_transactions;
                } else if (showType.equals("6")) {// 6-支付服务协议
                    UserDataModel.getInstance().termsActivity_url = UserDataModel.getInstance().url_payment_services;
                } else {
                    CommonModel.getInstance().showMsg(activity, "no such display type");
                    return;
                }
                SDKLog.d(TAG, "showHtmlMsg :" + UserDataModel.getInstance().termsActivity_url);
                if (UserDataModel.getInstance()._partner.equals("251")) {
                    CommonModel.getInstance().to_sys_browser(activity, UserDataModel.getInstance().termsActivity_url);
                } else {
                    Intent intent = new Intent(mActivity, TermsActivity.class);
                    intent.putExtra("url_str", UserDataModel.getInstance().termsActivity_url);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     **  绑定第三方账号
     * @param  acountType  绑定账号的类型
     * ****绑定需要返回的回调BandAccuntCallBack
     **/
    public void bandAccount(Activity _activity, String acountType, BandAccuntCallBack bandAccuntCallBack) {
        SDKLog.d(TAG, "bandAccount  acountType :" + acountType);
        // The argument order differs from unbandAccount: the callback comes before the type here.
        mIPayManager.bandAccount(_activity, bandAccuntCallBack, acountType);
    }

    /**
     **  解绑第三方账号
     * @param  band_type  解绑账号类型
     * ****解绑需要返回的回调unbandAccuntCallBack
     **/
    public void unbandAccount(Activity _activity, String band_type, UnBandAccuntCallBack unbandAccuntCallBack) {
        SDKLog.d(TAG, "unbandAccount  band_type :" + band_type);
        mIPayManager.unbandAccount(_activity, band_type, unbandAccuntCallBack);
    }


    /**
     **  购买商品
     * @param  rechargeBean 存放用户购买的商品信息和角色信息
     **/
    public void rechargeByQuota(Activity _activity, final RechargeBean rechargeBean, RechargeCallBack rechargeCallBack) {
        // Before initialisation this is a silent no-op, so rechargeCallBack never fires.
        if (null != mIPayManager) {
            mIPayManager.rechargeByQuota(_activity, rechargeBean, rechargeCallBack);
        }
    }

    /**
     **  订阅购买
     * @param  rechargeBean 存放用户购买的商品信息和角色信息
     **/
    public void rechargeBySub(Activity _activity, final RechargeBean rechargeBean, RechargeCallBack rechargeCallBack) {
        if (null != mIPayManager) {
            mIPayManager.rechargeBySub(_activity, rechargeBean, rechargeCallBack);
        }
    }


    /**
     **  登出
     **/
    public void logout(LogoutCallBack logoutCallBack) {
        if (null != mIPayManager) {
            mIPayManager.logout(logoutCallBack);
        }
    }



    /**
     * 生命周期接口
     **/
    public void onResume(Activity _activity) {
        SDKLog.d(TAG, "onResume--");
        if (null != mIPayManager) {
            mIPayManager.onResume(_activity);
        }

        // Runs even when the implementation is missing, so permission handling can resume
        // independently of partner init.
        RequestAccessModel.getInstance().onResume(_activity);
    }


    /* 生命周期接口 */
    public void onPause(Activity _activity) {
        if (null != mIPayManager) {
            mIPayManager.onPause(_activity);
        }
    }

    /* 生命周期接口 */
    public void onStop(Activity _activity) {
        if (null != mIPayManager) {
            mIPayManager.onStop(_activity);
        }
    }

    /* 生命周期接口 */
    public void onDestroy(Activity _activity) {
        if (null != mIPayManager) {
            mIPayManager.onDestroy(_activity);
        }
    }

    /*生命周期接口 */
    public void onStart(Activity _activity) {
        if (null != mIPayManager) {
            mIPayManager.onStart(_activity);
        }
    }

    public void onRestart(Activity _activity) {
        if (null != mIPayManager) {
            mIPayManager.onRestart(_activity);
        }
    }

    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        if (null != mIPayManager) {
            mIPayManager.onActivityResult(arg0, arg1, arg2);
        }
    }

    public void onNewIntent(Intent arg0) {
        if (null != mIPayManager) {
            mIPayManager.onNewIntent(arg0);
        }
    }


    /**
     * The shared permission model gets the result first, using the cached mActivity rather than a
     * caller-supplied one; the implementation then receives the same arrays.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 权限申请结果处理
        RequestAccessModel.getInstance().onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);

        if (null != mIPayManager) {
            mIPayManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onBackPressed() {
        if (null != mIPayManager) {
            mIPayManager.onBackPressed();
        }
    }

    /**
     *
     * Read properties file
     *
     * @param context
     *            runtime context
     * @param fileName
     *            properties file name
     * @return properties object
     */
    public Properties readPropertites(Context context, String fileName) {
        // Loads a plain key=value properties asset and returns null when the asset cannot be
        // opened or read, so callers must handle null.
        try (InputStream in = context.getResources().getAssets().open(fileName)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     *
     * Read XML to properties object
     *
     * @param context
     *            runtime context
     * @param fileName
     *            XML file name
     * @return properties object
     */
    public Properties readXMLToPropertites(Context context, String fileName) {
        try (InputStream in = context.getResources().getAssets().open(fileName)) {
            // Parsing is delegated to SAXParserUtil.pareSAXXml. Only IOException becomes a null
            // result; other exceptions from the parser reach the caller.
            SAXParserUtil mUtil = new SAXParserUtil();
            Properties properties = mUtil.pareSAXXml(in);
            return properties;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * 获取Asset下properties的值
     *
     * @param key
     * @return
     */
    public String getAssetsValue(Activity activity, String key) {
        // Returns "" rather than null when the file or the key is missing, because the resulting
        // NullPointerException on trim is caught. Non-empty values come back trimmed.
        try {
            if (prop == null) {
                // 从assets 读取 xml 配置文件
                prop = readXMLToPropertites(activity, "linkconfig.xml");
            }
            return prop.getProperty(key).trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String toUtf8(String str) {
        try {
            // Encodes to UTF-8 bytes and decodes them back again, so ordinary text comes back with
            // the same content; a null argument throws NullPointerException, which is not caught.
            str = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return str;
    }

    public String getPayment_currency() {
        // currency_type returns this same value.
        return mIPayManager.getPayment_currency();
    }

    public String currency_type() {
        return mIPayManager.getPayment_currency();
    }

    public String getPayment_currency_price() {
        // currency_symbol returns this same value.
        return mIPayManager.getPayment_currency_price();
    }

    public String currency_symbol() {
        return mIPayManager.getPayment_currency_price();
    }

    public String isAutoLogin() {
        // The result is also reported as start-up event "2071" before being returned.
        String rs = CommonModel.getInstance().isAutoLogin(mActivity);
        StartLogModel.getInstance().start_up2071("2071", "是否返回自动登录", rs);
        return rs;
    }

    /**
     * 获取 google_adid,gps_adid
     */
    private void getAndSave_gpsAdid() {
        // Runs on its own thread because the ad-id lookup can block. Results of length 0 or 1 are
        // ignored, and preferences are written only when the id has changed. Every failure is
        // swallowed, leaving the previous gps_adid in place.
        new Thread() {

            @Override
            public void run() {
                try {
                    String adid = LinkGetGoogleAdid.getGoogleAdId(mActivity.getApplicationContext());
                    if (adid != null && adid.length() > 1) {
                        UserDataModel.getInstance().gps_adid = adid;
                        String str_old = (String) SPUtil.get(mActivity, "gps_adid", "");
                        if (!str_old.equals(adid)) {
                            SPUtil.put(mActivity, "gps_adid", adid);
                            Log.d(TAG, "存储了gps_adid:" + adid);
                        }
                    }

                } catch (Exception e) {
                }

            }

        }.start();
    }

    /**
     * 初始化Adjust,Firebase等第三方sdk
     */
    public void init_adjust_appsflyer(Application application) {
        // Same sequence as init_application, except that TikTok is started last.
        Log.d(TAG, "init_adjust_appsflyer---");
        mApplication = application;
        // getBaseData must run first: it fills the package_id, the tokens and udid that the
        // following steps and the log line read.
        getBaseData(application);
        // Adjust初始化
        AdjustTpModel.getInstance().initAdjust(mApplication);

        getGps_adid(mApplication);
        get_oaid(application);
        Log.d(TAG, "udid---" + UserDataModel.getInstance().udid);
        StartLogModel.getInstance().start_up2010("2010", "初始化Application", "成功");

        // The signature check is skipped only when miss_adsign_check is exactly "1"; any other
        // value, including "", runs it.
        if (!UserDataModel.getInstance().miss_adsign_check.equals("1")) {
            if (!check_adjust_v3(application)) {
                Log.d(TAG, "libs缺少签名插件adjust-android-signature-3.13.1.aar");
                Toast.makeText(application, "libs缺少签名插件adjust-android-signature-3.13.1.aar", Toast.LENGTH_SHORT).show();
            }
        }

        LinkFirebaseModel.getInstance().init_firebase(application);
        initTiktok(application);
    }

    /**
     * 初始化Adjust,TikTok,Firebase等第三方sdk
     */
    public void init_application(Application application) {
        // Runs the full Application-stage setup; it must be called before onCreate so that
        // _partner is available to sdkInitConniut.
        Log.d(TAG, "init_application---");
        mApplication = application;
        getBaseData(application);
        // Adjust初始化
        AdjustTpModel.getInstance().initAdjust(mApplication);

        // TikTok is started right after Adjust, before the ad-id and oaid lookups.
        LinkTiktokModel.getInstance().initTiktok(mApplication);


        getGps_adid(mApplication);
        get_oaid(application);

        Log.d(TAG, "udid---" + UserDataModel.getInstance().udid);
        StartLogModel.getInstance().start_up2010("2010", "初始化Application", "成功");

        if (!UserDataModel.getInstance().miss_adsign_check.equals("1")) {
            if (!check_adjust_v3(application)) {
                Log.d(TAG, "libs缺少签名插件adjust-android-signature-3.13.1.aar");
                Toast.makeText(application, "libs缺少签名插件adjust-android-signature-3.13.1.aar", Toast.LENGTH_SHORT).show();
            }
        }

        LinkFirebaseModel.getInstance().init_firebase(application);

    }

    /**
     * 获取 google_adid,gps_adid
     */
    private void getGps_adid(Context context) {

        // 从本地读取
        String gps_adid_str = (String) SPUtil.get(context, "gps_adid", "");
        // A cached id longer than one character is used at once without any lookup; only when
        // there is no cache does a background fetch run and store the result.
        if (gps_adid_str != null && gps_adid_str.length() > 1) {
            UserDataModel.getInstance().gps_adid = gps_adid_str;
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String adid = LinkGetGoogleAdid.getGoogleAdId(context);
                        SDKLog.d(TAG, "LinkApplication获取gps_adid：" + adid);
                        if (adid != null && adid.length() > 1) {
                            UserDataModel.getInstance().gps_adid = adid;
                            SPUtil.put(context, "gps_adid", adid);
                        }
                    } catch (Exception e) {
                        SDKLog.d(TAG, "LinkApplication获取gps_adid发生错误：" + e);
                    }
                }
            }.start();
        }

    }

    /**
     * 获取配置文件相关根本数据
     *
     * @param context
     */
    private void getBaseData(Context context) {
        // Every key falls back to "" (is_channel to "0"), so a missing key gives an empty string
        // rather than null. If the file itself is missing, properties is null and the first
        // getProperty throws. The catch then shows a toast, and every field after that point,
        // including udid and the session id, stays unset.
        try {
            // 读取xml配置文件值
            Properties properties = readXMLToPropertites(mApplication, "linkconfig.xml");
            UserDataModel.getInstance()._partner = properties.getProperty("partner", "").trim();
            UserDataModel.getInstance().cate_id = properties.getProperty("cate_id", "").trim();
            UserDataModel.getInstance().game_id = properties.getProperty("game_id", "").trim();
            UserDataModel.getInstance().package_id = properties.getProperty("package_id", "").trim();
            UserDataModel.getInstance().channel_id = properties.getProperty("channel_id", "").trim();

            UserDataModel.getInstance().base_url = properties.getProperty("base_url", "").trim();
            // Runs right after base_url is read, because all the endpoint fields are derived from
            // it.
            setUrl(UserDataModel.getInstance().base_url);

            UserDataModel.getInstance().google_token = properties.getProperty("gg_token", "").trim();
            UserDataModel.getInstance().adjust_token = properties.getProperty("ad_token", "").trim();
            UserDataModel.getInstance().adjust_first_event_token = properties.getProperty("ad_first_event_token", "").trim();
            UserDataModel.getInstance().adjust_tracker = properties.getProperty("ad_tracker", "").trim();
            UserDataModel.getInstance().ad_signv2 = properties.getProperty("ad_signv2", "").trim();

            UserDataModel.getInstance().is_segment = properties.getProperty("is_segment", "").trim();
            UserDataModel.getInstance().is_sdk_appkey = properties.getProperty("is_sdk_appkey", "").trim();
            UserDataModel.getInstance().not_splash = properties.getProperty("no_splash", "").trim();
            UserDataModel.getInstance().show_vn = properties.getProperty("show_vn", "").trim();

            UserDataModel.getInstance().adjust_secret_id = properties.getProperty("ad_secret_id", "").trim();
            UserDataModel.getInstance().adjust_secret_info1 = properties.getProperty("ad_secret_info1", "").trim();
            UserDataModel.getInstance().adjust_secret_info2 = properties.getProperty("ad_secret_info2", "").trim();
            UserDataModel.getInstance().adjust_secret_info3 = properties.getProperty("ad_secret_info3", "").trim();
            UserDataModel.getInstance().adjust_secret_info4 = properties.getProperty("ad_secret_info4", "").trim();

            // miss_adsign_check
            UserDataModel.getInstance().miss_adsign_check = properties.getProperty("miss_adsign_check", "").trim();

            UserDataModel.getInstance().tt_business_id = properties.getProperty("tt_business_id", "").trim();

            UserDataModel.getInstance().line_channel_id = properties.getProperty("line_channel_id", "").trim();
            // twitter
            UserDataModel.getInstance().twitter_client_id = properties.getProperty("twitter_client_id", "").trim();
            UserDataModel.getInstance().twitter_client_secret = properties.getProperty("twitter_client_secret", "").trim();
            UserDataModel.getInstance().twitter_callback_url = properties.getProperty("twitter_callback_url", "").trim();

            UserDataModel.getInstance().user_choice_pay = properties.getProperty("user_choice_pay", "").trim();

            UserDataModel.getInstance().iaa_test = properties.getProperty("iaa_test", "").trim();
            UserDataModel.getInstance().third = properties.getProperty("third", "").trim();
            UserDataModel.getInstance().not_googleplay = properties.getProperty("not_googleplay", "").trim();

            // vk
            UserDataModel.getInstance().vk_appid = properties.getProperty("vk_appid", "").trim();
            UserDataModel.getInstance().vk_token_url = properties.getProperty("vk_token_url", "").trim();

            // 是否是渠道
            is_channel = properties.getProperty("is_channel", "0").trim();

            // 获取包名
            UserDataModel.getInstance().package_name = mApplication.getPackageName();
            UserDataModel.getInstance().version_name = Phoneuitl.getVersionName(context);
            UserDataModel.getInstance().version_code = Phoneuitl.getVersionCode(context);
            UserDataModel.getInstance().country_code = Phoneuitl.getCountryZipCode(context);
            // 获取udid
            UserDataModel.getInstance().udid = CommonModel.getInstance().getUDID3K(context);
            SDKLog.d(TAG, "udid：" + UserDataModel.getInstance().udid + "  len:" + UserDataModel.getInstance().udid.length());
            // session_id
            UserDataModel.getInstance().start_up_session_id = String.valueOf(System.currentTimeMillis()) + UserDataModel.genRandomNum(6);

            UserDataModel.getInstance().model_name = Phoneuitl.getModelName();

            UserDataModel.getInstance().device_name = Phoneuitl.getDeviceName();
            UserDataModel.getInstance().system_version = Phoneuitl.getSystemVersion();
            UserDataModel.getInstance().brand = Phoneuitl.getBrand();
        } catch (Exception e) {
            Toast.makeText(context, "请正确配置assets参数:" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取oaid
     *
     * @param context
     */
    private void get_oaid(Context context) {
        // 从本地读取
        String oaid_str = (String) SPUtil.get(context, "link_oaid", "");
        Log.d(TAG, "oaid-0--：" + oaid_str);
        if (Phoneuitl.not_empty(oaid_str)) {
            UserDataModel.getInstance().oaid = oaid_str;
            Log.d(TAG, "UserDataModel.getInstance().oaid--：" + UserDataModel.getInstance().oaid);
        } else {
            UserDataModel.getInstance().oaid = "";
        }
    }


    /**
     * 设置各种环境域名
     *
     * @param base_url
     */
    private void setUrl(String base_url) {
        // 选择正式还是测试环境
        UserDataModel.getInstance().is_test = base_url.contains("test") ? "1" : "0";
        Log.d(TAG, "UserDataModel.getInstance().is_test------------：" + UserDataModel.getInstance().is_test);
        if (UserDataModel.getInstance().is_test.equals("1")) {
            UserDataModel.getInstance().base_data_url = APIConstants.DATA_TESTDATA_URL;
            UserDataModel.getInstance().base_log_url = APIConstants.DATA_TESTLOG_URL;
            UserDataModel.getInstance().base_token_url = APIConstants.DATA_TESTTOKEN_URL;
            UserDataModel.getInstance().base_ad_url = APIConstants.DATA_TEST_AD_URL;
            UserDataModel.getInstance().base_news_url = APIConstants.DATA_TEST_NEWS_URL;
        } else {
            UserDataModel.getInstance().base_data_url = APIConstants.DATA_DATA_URL;
            UserDataModel.getInstance().base_log_url = APIConstants.DATA_LOG_URL;
            UserDataModel.getInstance().base_token_url = APIConstants.DATA_TOKEN_URL;
            UserDataModel.getInstance().base_ad_url = APIConstants.DATA_AD_URL;
            UserDataModel.getInstance().base_news_url = APIConstants.DATA_NEWS_URL;
        }
    }

    /**
     * 获取assets 值
     *
     * @param key
     * @return
     */
    private String getPropertyByKey(String key) {
        try {
            // Re-reads and re-parses the file on every call instead of using prop; any failure,
            // including a missing key, yields "".
            Properties properties = readXMLToPropertites(mApplication, "linkconfig.xml");
            return properties.getProperty(key).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 弹出客服，aihelp
     *
     * @param showtype
     */
    public void show_customerServiceOrFAQ_toAihelp(String showtype, AihelpCallBack aihelpCallBack) {
        // With no cached customer-service URL, a survey is fetched and shown (type "2") if the
        // fetch succeeds; otherwise the service screen opens at once (type "1"). The callback is
        // stored globally so CustomerServiceActivity-side code can report back.
        UserDataModel.getInstance().mAihelpCallBack = aihelpCallBack;
        String cs_url = UserDataModel.getInstance().customer_service_url;
        if (cs_url == null || cs_url.isEmpty() || cs_url.trim().length() <= 0) {
            // 从后台拉取地址
            CommonModel.getInstance().get_survey(mActivity, new CommonCallBack() {
                @Override
                public void callback(String is_success, String msg) {
                    if (is_success.equals("1")) {
                        UserDataModel.getInstance().survey_url = msg;
                        Intent intent = new Intent(mActivity, CustomerServiceActivity.class);
                        // 此处传2意思是弹出问卷
                        intent.putExtra("type_str", "2");
                        mActivity.startActivity(intent);
                    }
                }
            });
        } else {
            Intent intent = new Intent(mActivity, CustomerServiceActivity.class);
            // 此处传1意思是弹出cs
            intent.putExtra("type_str", "1");
            mActivity.startActivity(intent);
        }
    }

    /**
     * 客服、满意度调查、FAQ入口
     * showtype: 1-客服 2-满意度调查 其他-FAQ
     *
     * @param showtype
     * @param position
     */
    public void aihelp_cs_faq(String showtype, String position, AihelpCallBack aihelpCallBack) {
        // The type_str extra carries the screen type to CustomerServiceActivity: "1" service, "2"
        // survey, "3" FAQ, and "4" from showQuestionnaire. Types 1 and 2 fetch their URL first;
        // the FAQ type uses the cached faq_url.
        Log.d(TAG, "aihelp_cs_faq-showtype-：" + showtype + "   position:" + position);
        UserDataModel.getInstance().mAihelpCallBack = aihelpCallBack;
        if (showtype.equals("1")) {
            // 从后台拉取客服地址
            CommonModel.getInstance().get_cs(mActivity, position, new CommonCallBack() {
                @Override
                public void callback(String is_success, final String msg) {
                    if (is_success.equals("1")) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fetched URL goes into the shared field before launch,
                                // because the intent carries only the type code.
                                UserDataModel.getInstance().customer_service_url = msg;
                                Log.d(TAG, "customer_service_url-showtype-：" + UserDataModel.getInstance().customer_service_url);
                                Intent intent = new Intent(mActivity, CustomerServiceActivity.class);
                                intent.putExtra("type_str", "1");
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                }
            });
        } else if (showtype.equals("2")) {
            if (!UserDataModel.getInstance().survey_open) {
                // Set before the request is sent, so a second tap while it is in flight only shows
                // "please wait"; that stays true for as long as survey_open is true.
                UserDataModel.getInstance().survey_open = true;
                // 从后台拉取问卷地址
                CommonModel.getInstance().get_survey(mActivity, new CommonCallBack() {
                    @Override
                    public void callback(String is_success, final String msg) {
                        if (is_success.equals("1")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UserDataModel.getInstance().survey_url = msg;
                                    Intent intent = new Intent(mActivity, CustomerServiceActivity.class);
                                    intent.putExtra("type_str", "2");
                                    mActivity.startActivity(intent);
                                }
                            });
                        }
                    }
                });
            } else {
                CommonModel.getInstance().showMsg(mActivity, "please wait");
            }
        } else {
            String faq_url = UserDataModel.getInstance().faq_url;
            // Null, empty and whitespace-only URLs all count as missing, and in that case no
            // screen opens.
            if (faq_url != null && !faq_url.isEmpty() && faq_url.trim().length() > 0) {
                Intent intent = new Intent(mActivity, CustomerServiceActivity.class);
                intent.putExtra("type_str", "3");
                mActivity.startActivity(intent);
            } else {
                CommonModel.getInstance().showMsg(mActivity, "the url is null");
            }
        }
    }

    /**
     * 弹出问卷调查
     *
     * @param url
     * @param aihelpCallBack
     */
    public void showQuestionnaire(final String url, AihelpCallBack aihelpCallBack) {
        Log.d(TAG, "showQuestionnaire-：" + url);
        UserDataModel.getInstance().mAihelpCallBack = aihelpCallBack;
        // Unlike the other screen types, this one passes its URL in the intent itself, as
        // "questionnaire_url".
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, CustomerServiceActivity.class);
                intent.putExtra("type_str", "4");
                intent.putExtra("questionnaire_url", url);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 设置推送消息回调
     *
     * @param callBack
     */
    public void getPushNotifications(PushNotificationsCallBack callBack) {
        // Only registers the callback; calling it again replaces the previous one.
        UserDataModel.getInstance().pushNotificationsCallBack = callBack;
        Log.d("NotifyService", "注册通知");
    }

    /**
     * 用户数据上报
     *
     * @param roleData
     */
    public void upload_user_data(HashMap<String, Object> roleData) {
        // The map is first sent through CommonModel, then kept as roleDataParams, then forwarded
        // to the implementation, which must already exist. server_id and role_id are cast to
        // String, so non-String values throw ClassCastException, which the empty catch absorbs.
        CommonModel.getInstance().upload_user_data(mActivity, roleData);
        boolean firstRoleUpload = !UserDataModel.getInstance().roleUploadedSinceLogin;
        UserDataModel.getInstance().roleUploadedSinceLogin = true;
        // 暂时存起来
        UserDataModel.getInstance().roleDataParams = roleData;
        Log.d("PayManager", "roleDataParams：" + UserDataModel.getInstance().roleDataParams);
        try {
            JsonObject jObj1;
            String server_id = (String) UserDataModel.getInstance().roleDataParams.get("server_id");
            String role_id = (String) UserDataModel.getInstance().roleDataParams.get("role_id");
            if (server_id != null && server_id.length() > 0 && role_id != null && role_id.length() > 0) {
                jObj1 = new JsonObject();
                jObj1.addProperty("server_id", server_id);
                jObj1.addProperty("role_id", role_id);
                Log.d("PayManager", "roleDataParams jObj1：" + jObj1);
            }
        } catch (Exception e) {

        }
        // 上报 sdk
        mIPayManager.upload_user_data(roleData);
        if (firstRoleUpload) {
            SdkFloatLauncher.notifyAfterFirstRoleUpload(mActivity);
        }
    }

    /**
     * changePassword.修改密码接口
     */
    public void changePassword() {
        mIPayManager.changePassword();
    }

    /**
     * 链接第三方启动商店的详情
     *
     * @param _context
     * @param action
     * @param url_code
     * @param appId
     */
    public void launchAppDetilPage(Context _context, String action, String url_code, String appId) {
        // action and url_code become the intent action and its target package, and appId is
        // prefixed with "C"; for example "123" is sent as "C123". Without a matching activity,
        // startActivity throws.
        Intent toAppPage = new Intent(action);
        toAppPage.setPackage(url_code);
        toAppPage.putExtra("appId", "C" + appId);
        _context.startActivity(toAppPage);
    }

    /**
     * 谷歌订阅详情
     *
     * @param activity
     */
    public void subDetails(Activity activity) {
        final Activity _activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the store's subscription-management page through any app that handles VIEW
                // for the https URI.
                Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                _activity.startActivity(intent);
            }
        });
    }

    /**
     * 设置视频广告回调
     *
     * @param callBack 广告观看状态回调
     */
    public void setIronsourceCallBack(CommonCallBack callBack) {
        mIPayManager.setIronsourceCallBack(callBack);
    }

    /*
     * 展示激励视频
     */
    public void showRewardedVideo(HashMap<String, Object> params, String placement, CommonCallBack commonCallBack) {
        mIPayManager.showRewardedVideo(params, placement, commonCallBack);
    }


    public void getUID(Context context, CommonCallBack commonCallBack) {
        // The result is passed through unchanged; a null commonCallBack throws when the result
        // arrives, not at call time.
        CommonModel.getInstance().get_uid(context, new CommonCallBack() {
            @Override
            public void callback(String is_success, String msg) {
                commonCallBack.callback(is_success, msg);
            }
        });
    }

    /**
     * startOrRequestReviewAsync
     *
     * @param activity
     * @param back
     */
    public void store_rating_inapp(Activity activity, CommonCallBack back) {
        // Reports rating event "0", then shows the rating guide. Its result "1" leads to the
        // store-review logic, "2" opens the in-app H5 rating page, and anything else reports "0"
        // to back.
        EventReportModel.getInstance().rating_event("0", "");
        CommonCallBack commonCallBack = new CommonCallBack() {
            @Override
            public void callback(String is_success, String msg) {
                if (is_success.equals("1")) {
                    // 在 googleplay 跳转
                    to_store_rating(activity, back);
                } else if (is_success.equals("2")) {
                    // h5评分界面 跳转
                    Handler handler = new Handler(Looper.getMainLooper());
                    final Activity activity1 = activity;
                    final CommonCallBack commonCallBack = back;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 嵌入h5 ,给sdk评分
                            UserDataModel.getInstance().ratingGuide_callback = commonCallBack;// 保存回调
                            Intent intent = new Intent(activity1, LinkCommonActivity.class);
                            intent.putExtra("DialogType", 1);
                            activity1.startActivity(intent);
                        }
                    });
                } else {
                    if (back != null) {
                        back.callback("0", "");
                    }
                }
            }
        };
        // 展示评分引导
        CommonModel.getInstance().showRatingGuide(activity, commonCallBack);
    }

    private void to_store_rating(Activity activity, CommonCallBack back) {
        // If the saved udid is missing or differs, or it matches but more than
        // SIX_MONTHS_IN_MILLIS has passed, the udid and time are saved and an in-app review is
        // requested. Otherwise the store page opens and back gets "1" at once. For example, a
        // matching udid with no saved time gives timeDifference = currentTime, which is far above
        // the threshold, so a review is requested.
        String currentUDID = (String) SPUtil.get(activity, "ratingudid", "");// 本地缓存的udid
        Log.d(TAG, "storedUdid:" + currentUDID);
        String timestamp_s = (String) SPUtil.get(activity, "ratingtime", "");
        long storedTimestamp = 0;
        if (Phoneuitl.not_empty(timestamp_s)) {
            // A non-numeric saved value makes parseLong throw NumberFormatException, and this
            // method does not catch it.
            storedTimestamp = Long.parseLong(timestamp_s);
        }
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "storedTimestamp:" + storedTimestamp + "  currentTime：" + currentTime);
        // 检查是否存在相同的UDID
        if (currentUDID == null || !currentUDID.equals(UserDataModel.getInstance().udid)) {
            Log.d(TAG, "UDID 不匹配或不存在，进行存储操作,可以直接调用ReviewHelper");
            triggerStoreRating(activity, UserDataModel.getInstance().udid, currentTime);
            EventReportModel.getInstance().rating_event("2", "");
            ReviewHelper helper = new ReviewHelper(activity);
            helper.requestReviewFlow(back);
        } else {
            // 计算与当前时间戳的差值(当前时间减去上次存储的时间差)
            long timeDifference = currentTime - storedTimestamp;
            // 检查时间戳是否超过半年
            if (timeDifference > SIX_MONTHS_IN_MILLIS) {
                // 符合条件，进行存储操作并调用ReviewHelper
                Log.d(TAG, "超过半年，进行存储操作,可以直接调用ReviewHelper");
                triggerStoreRating(activity, UserDataModel.getInstance().udid, currentTime);

                EventReportModel.getInstance().rating_event("2", "");
                ReviewHelper helper = new ReviewHelper(activity);
                helper.requestReviewFlow(back);
            } else {
                // 直接跳转到googleplay商店
                Log.d(TAG, "距离上次存储时间未超过半年，跳转商店");
                EventReportModel.getInstance().rating_event("3", "");
                store_rating(activity);
                if (back != null) {
                    back.callback("1", "");
                }
            }
        }
    }

    /**
     * The time is stored as a String, which is why to_store_rating parses it back with
     * Long.parseLong.
     */
    private static void triggerStoreRating(Context context, String udid, long timestamp) {
        Log.d(TAG, "进行存储操作，UDID: " + udid + " 时间: " + timestamp);
        SPUtil.put(context, "ratingudid", udid);
        SPUtil.put(context, "ratingtime", String.valueOf(timestamp));
    }

    /**
     * 15,811,200,000 ms is 183 × 86,400,000, i.e. 183 days.
     */
    private static final long SIX_MONTHS_IN_MILLIS = 15811200000L;

    /**
     * 直接到达到商店
     *
     * @param activity
     */
    public void store_rating(Activity activity) {
        // The market URI is tied to the Play Store package. If no activity can handle it,
        // startActivity throws ActivityNotFoundException, and the catch opens the https details
        // page instead.
        try {
            if (activity.getPackageName() != null) {
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Static counterpart of store_rating for any Context; FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start the activity.
     */
    public static void openGooglePlay(Context context) {
        try {
            if (context.getPackageName() != null) {
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }

    /**
     * 判断权限是否打开
     *
     * @param context
     * @param permissionType
     * @return
     */
    public boolean hasPermission(Context context, int permissionType) {
        // Codes not listed, such as 1001, always return false.
        if (permissionType == 1000) {// 1000：推送权限
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else if (permissionType == 1002) {//  1002：音频权限
            return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        } else if (permissionType == 1003) {//  1003：照相权限
            return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } else if (permissionType == 1004) {//  1004：电话权限
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    public void redirectToNotificationSettings(Context context, CommonCallBack back) {
        // Delegates to the shared permission model, which also receives the result in
        // onRequestPermissionsResult.
        RequestAccessModel.getInstance().redirectToNotificationSettings(context, back);
    }

    public void request_for_access(Activity activity, int thir_ID, CommonCallBack back) {
        RequestAccessModel.getInstance().request_for_access(activity, thir_ID, back);
    }

    /**
     * logout_user
     *
     * @param activity
     * @param back
     */
    public void logout_user(Activity activity, CommonCallBack back) {
        CommonModel.getInstance().logout_user(activity, back);
    }

    /**
     * to_games
     *
     * @param back
     */
    public void to_games(Activity activity, HashMap<String, Object> params, CommonCallBack back) {
        // The callback is also kept in UserDataModel so it can still be reached after this call
        // returns.
        UserDataModel.getInstance().gamesBack = back;
        CommonModel.getInstance().to_games(activity, params, back);
    }

    /**
     * 账号密码登录
     */
    public void login_account(Activity activity, String account, String password, final LoginCallBack loginCallBack) {
        mIPayManager.login_account(activity, account, password, loginCallBack);
    }

    /**
     * 游戏事件上报
     *
     * @param eventName
     */
    public void game_event(Context context, String eventName, String from, String useremail) {
        // The implementation hears the event only after initialisation, but CommonModel always
        // receives it.
        if (mIPayManager != null) {
            mIPayManager.game_event(context, eventName, from, useremail);
        }
        // 统一处理逻辑
        CommonModel.getInstance().game_client_event(context, eventName, from, useremail);
    }

    /**
     * 判断客服问卷含入口是否可见
     *
     * @param context
     * @param back
     */
    public void isSurveyVisible(Context context, CommonCallBack back) {
        CommonModel.getInstance().isSurveyVisible(context, back);
    }

    /**
     * 客服，问卷领奖结果
     */
    public static String get_bindResults(String keyWhere) {
        return CommonModel.getInstance().get_bindResults(keyWhere);
    }

    /**
     * 获取分享列表
     */
    public void getShareList(Context context, CommonCallBack back) {
        CommonModel.getInstance().getShareList(context, back);
    }

    /**
     * 是否支持渠道包
     *
     * @return
     */
    public String isChannel() {
        // Returns "0" until getBaseData has read the is_channel key.
        return is_channel;
    }

    /**
     * 游戏方请求客服入口，返回位置列表，无数据时返回"0"
     *
     * @return
     */
    public List<String> get_customerService_position() {
        // Never returns null or an empty list: no positions give ["0"]. A non-empty result is the
        // shared list itself, so changes made by the caller affect UserDataModel.
        List<String> positionList = UserDataModel.getInstance().positionList;
        Log.d(TAG, "客服入口列表: " + positionList);
        if (positionList != null && !positionList.isEmpty()) {
            return positionList;
        } else {
            List<String> positionList1 = new ArrayList<>();
            positionList1.add("0");
            return positionList1;
        }
    }


    /**
     * 展示客服入口
     */
    public void showCustomerService(Activity activity, String position, CommonCallBack back) {
        CommonModel.getInstance().showCustomerService(activity, position, back);
    }

    /**
     * 获取问卷列表
     */
    public void getQuestionnaireList(Activity activity, CommonCallBack back) {
        CommonModel.getInstance().getQuestionnaireList(activity, back);
    }

    /*
     * 跳转账号中心
     */
    public void accountCenter(Context params) {
        mIPayManager.accountCenter(params);
    }

    /**
     * 隐藏账号设置是否打开
     */
    public String hideAccountSet() {
        // Always "1", whatever the config says.
        return "1";
    }

    // 设置客户反馈回调
    public void setCustomerFeedbackCallBack(CommonCallBack customerFeedbackCallback) {
        UserDataModel.getInstance().customerFeedbackCallback = customerFeedbackCallback;
    }

    /**
     * package_id 为 91 或 84 时检查是否集成了 adjust 签名插件
     */
    private boolean check_adjust_v3(Context activity) {
        // Only package ids "91" and "84" require the Adjust Signer class to be loadable; every
        // other id passes, including "" when the config lacks the key.
        String pid = UserDataModel.getInstance().package_id;
        if (pid.equals("91") || pid.equals("84")) {
            try {
                Class.forName("com.adjust.sdk.sig.Signer");
                return true;
            } catch (ClassNotFoundException e) {
                Log.e("SDKCheck", "Adjust library not found. Please add adjust-android-signature-3.13.1.aar to the libs directory.");
            }
            return false;
        } else {
            return true;
        }
    }

    /*
    玩游戏账号id,user_name
     */
    public void fireFlysInitUser(Activity _activity, String mCusUserId, String user_name) {
        CommonModel.getInstance().fireFlysInitUser(_activity, mCusUserId, user_name);
    }

    public void testFirebase(Context context, String eventName) {
        LinkFirebaseModel.getInstance().firebaseLog(context, eventName);
    }

    /*
    sdk的方法
     */
    public void getPlayGamesInfo(Activity activity, LinkTpHttpCallBack linkTpHttpCallBack) {
        LinkTpHttpModel.getInstance().getPlayGamesInfo(activity, linkTpHttpCallBack);
    }

    public void login_email(Activity activity, String email, String password, final LoginCallBack loginCallBack) {
        // Calls the implementation directly, with no null check, so it needs a successful onCreate
        // first.
        mIPayManager.login_email(activity, email, password, loginCallBack);
    }

    public void get_code(Context context, String email, String type, LinkTpHttpCallBack linkTpHttpCallBack) {
        LinkTpHttpModel.getInstance().send_code(context, email, type, linkTpHttpCallBack);
    }

    public void check_code(Context context, String type, String effect_time, String email, LinkTpHttpCallBack linkTpHttpCallBack) {
        // As in get_code, type takes the unused second slot; effect_time carries the code to check.
        LinkTpHttpModel.getInstance().check_code(context, email, type, effect_time, linkTpHttpCallBack);
    }

    public void bind_email(Context context, String email, String code, LinkTpHttpCallBack linkTpHttpCallBack) {
        // The fourth argument, "3", is always passed to LinkTpHttpModel.bind_email along with the
        // email and code.
        LinkTpHttpModel.getInstance().bind_email(context, email, code, "3", linkTpHttpCallBack);
    }

    public void reset_password(Context context, String password, String password_confirmation, String email, String code, LinkTpHttpCallBack linkTpHttpCallBack) {
        LinkTpHttpModel.getInstance().change_password(context, email, password, code, "1", linkTpHttpCallBack);
    }
    /*
    分享
     */
    public void fb_share(String type, String share_code, String share_link) {
        // A non-empty share_code goes to the implementation, and is dropped if that does not exist
        // yet. An empty or missing code falls back to the platform share using mActivity.
        if (Phoneuitl.not_empty(share_code)) {
            if (mIPayManager != null) {
                mIPayManager.fb_share(type, share_code, share_link);
            }
        } else {
            CommonModel.getInstance().platform_fb_share(mActivity);
        }
    }
    // 平台分享
    public void platform_share(Activity activity, String type) {
        CommonModel.getInstance().platform_share(activity, type);
    }

    public void upload_Language(String langugage) {
        UserDataModel.getInstance().page_language = langugage;
    }

    public void logout() {

    }

    public void setLoginCallBack(LoginCallBack callback) {

    }

    public void setLogoutCallback(final LogoutCallBack logoutCallBack) {
    }

    private void initTiktok(Context context) {
        LinkTiktokModel.getInstance().initTiktok(context);
    }

}

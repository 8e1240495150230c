/*
 * Implements the game-facing SDK entry point as one shared instance that connects Google Sign-In,
 * the Facebook SDK login and share dialogs, and Google Play billing to the account and payment
 * flows inherited from AbstractIPayManager. onCreate must run first. It builds the sign-in client,
 * the Facebook callback manager and billing, then fetches the advertising id if none is cached and
 * runs the init request, whose result reaches the game through InitSDKModel and the
 * InitSdkCallBack. Login and bind requests start platform screens with fixed request codes, and
 * onActivityResult routes each result back by code to a handler that passes the credentials to the
 * inherited loginAbstract or bandAccount_* calls. Mutable fields such as gp_activity, the bind
 * flags and the current RechargeBean carry state from a request to its later callback, so a second
 * request of the same kind made before the first returns overwrites that state.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.AbstractIPayManager;
import com.android.splus.sdk.apiinterface.AccountCallBack;
import com.android.splus.sdk.apiinterface.AccountType;
import com.android.splus.sdk.apiinterface.AdjustTpModel;
import com.android.splus.sdk.apiinterface.BandAccuntCallBack;
import com.android.splus.sdk.apiinterface.CheckBandAccuntCallBack;
import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.IPayManager;
import com.android.splus.sdk.apiinterface.InitBean;
import com.android.splus.sdk.apiinterface.InitSDKModel;
import com.android.splus.sdk.apiinterface.InitSdkCallBack;
import com.android.splus.sdk.apiinterface.LinkFirebaseModel;
import com.android.splus.sdk.apiinterface.LinkGetGoogleAdid;
import com.android.splus.sdk.apiinterface.LoginCallBack;
import com.android.splus.sdk.apiinterface.LogoutCallBack;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.RechargeBean;
import com.android.splus.sdk.apiinterface.RechargeCallBack;
import com.android.splus.sdk.apiinterface.RechargeOriderCallBack;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.SdkFloatLauncher;
import com.android.splus.sdk.apiinterface.StartLogModel;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.floatview.FloatManagerImpl;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.android.splus.sdk.fragment.LinkBridFragmentActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out the shared object, but the public constructor can still create other
 * instances, each with its own activity, callbacks and clients that onCreate must set up.
 */
public class GoogleSDK extends AbstractIPayManager implements IPayManager {

    private static final String TAG = "GoogleSDK";
    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static volatile GoogleSDK _mGoogleSDK;
    private InitBean mInitBean;
    private CallbackManager mCallbackManager;
    private BandAccuntCallBack mBandAccuntCallBack;
    private LogoutCallBack mLogoutCallBack;
    private InitSdkCallBack mInitSdkCallBack;
    private RechargeCallBack mRechargeCallBack;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Activity stored by onCreate and replaced by each recharge call; later screen launches,
     * dialogs, toasts and task listeners here all use whichever activity was stored last.
     */
    private Activity gp_activity;
    private HashMap<String, Object> vedioParams;
    private CommonCallBack vedioCallBack;
    /**
     * Product id from the latest order reply, passed to the billing purchase or subscription call
     * and mirrored into UserDataModel.product_id.
     */
    private String mProduct_id = "";
    /**
     * True only while a Facebook login started by bandAccount is pending; the single Facebook
     * login callback reads it to choose binding over login and resets it to false on success,
     * cancel and error.
     */
    private Boolean isBand_fb = false;
    private Boolean isBand_line = false;
    /**
     * Set when the email login dialog is opened from login, so the login-state listener knows to
     * close that dialog once login reports success.
     */
    private Boolean openEmail = false;
    /**
     * Raw JSON of the last successful init request, handed to the game through
     * InitSDKModel.setInitDataJson in sdk_success; stays null if init failed.
     */
    private JSONObject init_jsonObject = null;
    /**
     * Bean of the recharge in progress; the order and payment callbacks read this field rather
     * than their own argument, so a newer recharge call replaces what an older pending one will
     * see.
     */
    RechargeBean m_rechargeBean = null;
    InitSDKModel mInitSDKModel;
    private final  AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    /*** googlePlayGames 登录类型：2 登录，3 绑定 */
    private int gsLoginType = 0;
    /*** 是否不是第一次登录 */
    private Boolean not_firstLogin = false;
    /**
     * Token kept by check_gs_login until the sign-in result for request code 6000 arrives, where
     * googlePlaySignInResult passes it to loginAbstract.
     */
    private String mGooglePlayToken = "";

    public GoogleSDK() {

    }

    /**
     * 获取GoogleSDK单例
     */
    public static GoogleSDK getInstance() {
        SDKLog.d(TAG, "getInstance---");
        // Double-checked creation: the outer check skips locking once the instance exists, and the
        // inner check under the class lock stops two threads that both saw null from each creating
        // one.
        if (_mGoogleSDK == null) {
            synchronized (GoogleSDK.class) {// 使用同步锁 保证了多线程环境下的唯一性
                if (_mGoogleSDK == null) {
                    _mGoogleSDK = new GoogleSDK();
                }
            }
        }
        return _mGoogleSDK;
    }


    @Override
    public void setInitBean(InitBean mInitBean) {
        super.setInitBean(mInitBean);
        // Kept in a local field as well as the superclass because activitySDK calls initSplus on
        // it directly; onCreate must not reach activitySDK before this has been set.
        this.mInitBean = mInitBean;
    }

    /**
     * SDK 初始化，需要在 Activity onCreate 中调用。
     *
     * @param activity        Activity 必填参数
     * @param initSdkCallBack 初始化回调
     */
    @Override
    public void onCreate(final Activity activity, final InitSdkCallBack initSdkCallBack) {
        super.onCreate(activity, initSdkCallBack);
        gp_activity = activity;
        mInitSdkCallBack = initSdkCallBack;
        mInitSDKModel = new InitSDKModel();
        // Runs before the sign-in client and billing are set up; the Adjust token request only
        // needs the activity.
        LinkFirebaseModel.getInstance().getAdjustToken(gp_activity);

        // The client asks for an ID token for the server client id held in
        // UserDataModel.google_token plus the user's email; the ID token is what
        // google_login_callBackResult and google_bandAccountResult send on.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(UserDataModel.getInstance().google_token)
                .requestEmail()
                .build();
        // One client serves both login and binding; both paths call signOut on it before opening
        // the chooser.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        // user_choice_pay 为 1 时使用 UserChoiceBilling 初始化支付
        if (!UserDataModel.getInstance().user_choice_pay.equals("1")) {
            // Any value other than "1", including an empty string, takes the standard billing
            // init; only exactly "1" selects the user-choice billing init.
            PaymentModel.getInstance().googlePayInit(gp_activity);
        } else {
            PaymentModel.getInstance().googlePayInitUserChoiceBilling(gp_activity);
        }
        // Must run before any Facebook login or share, since those register on mCallbackManager
        // and onActivityResult forwards every result to it.
        initFacebook();
        PlayGamesModel.getInstance().init(gp_activity);
        // Registered once per onCreate; post-login work runs here rather than in each login path,
        // so guest, Google, Facebook, email and other logins all share it.
        setLogingStateListener(new AbstractIPayManager.LogingStateListener() {
            @Override
            public void loginSuccess(String type) {
                // Only the "1" report triggers the follow-up work; other values are ignored.
                if (type.equals("1")) {
                    if (openEmail) {
                        openEmail = false;
                        LinkEmailLoginDialog.getInstance().close();
                    }
                    // After a successful login it refreshes owned purchases and subscriptions,
                    // subscription in-app messages and the product shown for payment, delivers any
                    // cached push payload, then starts IronSourceModel.
                    PaymentModel.getInstance().queryPurchases();
                    PaymentModel.getInstance().querySub();
                    PaymentModel.getInstance().sub_inapp_mess(gp_activity);
                    PaymentModel.getInstance().query_product_information(UserDataModel.getInstance().show_payMsg_id);
                    send_push_noti();

                    //初始化ironsource
                    IronSourceModel.getInstance().init_is(gp_activity);
                    UserDataModel.getInstance().roleUploadedSinceLogin = false;
                    SdkFloatLauncher.notifyAfterLogin(gp_activity);
                }
            }
        });
        // The floating button: after login and after the first role upload, the server's float
        // config decides whether it shows over the game.
        SdkFloatLauncher.FloatActivityCallback showFloat = floatActivity -> {
            FloatManagerImpl.getInstance().init(floatActivity);
            FloatManagerImpl.getInstance().show();
        };
        SdkFloatLauncher.setAfterLogin(showFloat);
        SdkFloatLauncher.setAfterFirstRoleUpload(showFloat);

        // A cached id longer than one character starts init at once; null, empty or one-character
        // values, for example "", take the delayed lookup, which still ends in activitySDK.
        if (UserDataModel.getInstance().gps_adid != null && UserDataModel.getInstance().gps_adid.length() > 1) {
            SDKLog.d(TAG, "获取本地缓存的gps_adid :" + UserDataModel.getInstance().gps_adid + " 进行初始化。");
            activitySDK(activity);
        } else {
            delay_getGps_adid();
        }
    }

    /**
     * 初始化，交由父类处理
     *
     * @param activity Activity 必填参数
     */
    @Override
    public void init(Activity activity, Integer orientationType,
                     String otherInitSdkBean, boolean debugSwitch, Integer gzoneVersionIndex) {
        SDKLog.d(TAG, "init---");
        super.init(activity, orientationType, otherInitSdkBean, debugSwitch, gzoneVersionIndex);
    }

    /***
     * 初始化 activity
     * */
    public void activitySDK(Activity activity) {
        // Posts to the UI thread, so getGps_adid can call this from its background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInitBean.initSplus(activity, new InitBean.InitBeanSuccess() {
                    /**
                     * 初始化请求回调
                     *
                     * @param success true: 请求成功 false：失败
                     * @param result  返回参数
                     */
                    @Override
                    public void initBeaned(boolean success, JSONObject result) {
                        // On success the game is told only after the app update check returns; on
                        // failure it is told at once with an empty is_success.
                        if (success) {
                            SDKLog.d(TAG, "初始化请求成功:" + result);
                            try {
                                init_jsonObject = result;
                                // optString returns "" when the key is missing, so show_payMsg_id
                                // is never null from this line.
                                UserDataModel.getInstance().show_payMsg_id = result.optString("product_id");
                                String url = result.optString("gzone_verify_url");
                                SDKLog.d(TAG, "初始化返回越南信息验证链接:" + url);
                                // Saved to SPUtil only when it has more than one character, so an
                                // empty or missing URL leaves any earlier saved value in place.
                                if (url != null && url.length() > 1) {
                                    SPUtil.put(activity, "verify_url", url);
                                }
                                JSONObject version_check_json = result.optJSONObject("version_update_info");
                                // Whatever code the update check returns, the callback marks init
                                // done and continues; if the check never calls back,
                                // initSdkSuccess is never sent.
                                FunctionalModel.getInstance().perform_app_update_check(gp_activity, version_check_json, new CommonCallBack() {
                                    @Override
                                    public void callback(String code, String result) {
                                        UserDataModel.getInstance().have_initSDK = "1";
                                        continue_activity(activity);
                                    }
                                });

                            } catch (Exception e) {
                                // Any exception while reading the reply ends init the same way as
                                // a failed request: is_success is set to "" and the game is still
                                // called through initSdkSuccess.
                                SDKLog.d(TAG, "初始化请求返回数据解析失败");
                                InitSDKModel.getInstance().setIs_success("");
                                mInitSdkCallBack.initSdkSuccess(InitSDKModel.getInstance());
                            }
                        } else {
                            // A failed request still goes through initSdkSuccess; the game tells
                            // it apart only by is_success being "" rather than "1".
                            InitSDKModel.getInstance().setIs_success("");
                            mInitSdkCallBack.initSdkSuccess(InitSDKModel.getInstance());
                            SDKLog.d(TAG, "初始化请求失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化 继续执行 activity
     */
    private void continue_activity(Activity activity) {
        // Called again here so the payment product information is requested right after init,
        // using the product_id just stored from the init reply.
        PaymentModel.getInstance().query_product_information(UserDataModel.getInstance().show_payMsg_id);
        sdk_success();
    }

    /**
     * 游戏完成SDK 对接流程，返回SDK 初始化信息
     */
    public void sdk_success() {
        // Refreshes adid from the activity before copying udid, adid and the init JSON into the
        // shared InitSDKModel that the game receives.
        UserDataModel.getInstance().adid = UserDataModel.getAdid(gp_activity);
        //SDK内部获取的adid
        InitSDKModel.getInstance().setUdid(UserDataModel.getInstance().udid);
        InitSDKModel.getInstance().setAdid(UserDataModel.getInstance().adid);
        //初始化请求返回数据
        InitSDKModel.getInstance().setInitDataJson(init_jsonObject);
        // The last login type saved in SPUtil under "link_login_type" is reported; an empty value
        // becomes "0".
        String loginType = (String) SPUtil.get(gp_activity, "link_login_type", "");
        SDKLog.d(TAG, "sdk_success  loginType :" + loginType);
        if (Phoneuitl.not_empty(loginType)) {
            InitSDKModel.getInstance().setLoginType(loginType);
        } else {
            InitSDKModel.getInstance().setLoginType("0");
        }
        // "1" marks a completed init, and login is allowed from here on; the failure paths in
        // activitySDK send "" on the same callback.
        UserDataModel.getInstance().initSuccess = true;
        InitSDKModel.getInstance().setIs_success("1");
        mInitSdkCallBack.initSdkSuccess(InitSDKModel.getInstance());
    }


    /**
     * 登陆
     *
     * @param activity       activity
     * @param login_type     login_type:空：自动登陆。
     *                       1:游客登陆。
     *                       2:谷歌登陆。
     *                       3:fb登录。
     *                       4:邮箱登录 sdk 内部处理。
     * @param loginCallBack 登陆回调
     */

    @Override
    public void login(Activity activity, String login_type, LoginCallBack loginCallBack) {
        // The superclass call comes first, then the callback is stored in the inherited field that
        // loginAbstract results and the failure handlers below report to.
        super.login(activity, login_type, loginCallBack);
        mLoginCallBack = loginCallBack;
        // login_type must be non-null, since equals is called on it. A value that matches no
        // branch stores the callback and starts nothing.
        if (login_type.equals("1")) { // 游客登陆
            SDKLog.d(TAG, "进入SDK游客登录  loginType :" + login_type);
            // 游客登陆
            StartLogModel.getInstance().start_up2080("2080", "游客登录(不能进行PlayGames登录)", "成功");

            loginAbstract(activity, "1", "", "");
        } else if (login_type.equals("2")) { // 谷歌登陆
            SDKLog.d(TAG, "进入SDK谷歌登录  loginType :" + login_type);
            // Signing out first clears the account the client remembers, so the sign-in intent
            // shows the account chooser instead of reusing the last Google account.
            mGoogleSignInClient.signOut().addOnCompleteListener(gp_activity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            StartLogModel.getInstance().start_up2080("2082", "谷歌登录", "成功");
                            googleLogin();
                        }
                    });
        } else if (login_type.equals("3")) { // fb登陆
            SDKLog.d(TAG, "进入SDK facebook登录  loginType :" + login_type);
            // fb登陆
            isBand_fb = false;
            StartLogModel.getInstance().start_up2080("2083", "facebook登录", "成功");
            // isBand_fb was set to false just above, so the shared Facebook callback treats the
            // result as a login even if an earlier bind attempt was left pending.
            loginWithFacebook(activity);
        } else if (login_type.equals("4")) { // 邮箱登陆
            SDKLog.d(TAG, "进入SDK 邮箱登录  loginType :" + login_type);
            // 邮件登陆
            StartLogModel.getInstance().start_up2080("2084", "邮箱登录", "成功");
            // Lets the login-state listener close this dialog after a successful login; the dialog
            // is not closed here.
            openEmail = true;
            LinkEmailLoginDialog.getInstance().show(gp_activity, true, new CommonCallBack() {
                @Override
                public void callback(String code, String msg) {
                    Log.d(TAG, "LinkResetPwDialog code:" + code);
                    // The dialog reply is JSON with "email" and "code"; "code" is passed as the
                    // password argument of loginAbstract. If the JSON cannot be parsed, nothing is
                    // reported and the dialog stays open.
                    if (code.equals("1")) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            String hidden_password = jsonObject.getString("code");
                            String account_email = jsonObject.getString("email");
                            loginAbstract(activity, "4", account_email, hidden_password);
                        } catch (JSONException e) {
                        }
                    } else {
                        CommonModel.getInstance().showMsg(gp_activity, msg);
                    }
                }
            });
        } else if (login_type.equals(AccountType.GooglePlay)) { // GooglePlay登陆
            StartLogModel.getInstance().start_up2080("2085", "GooglePlay登录", "成功");
            // Routed with type 2, the value that marks a login as opposed to a bind (3) in
            // googlePlayGames_isAuthenticated and deal_GS_login_fail.
            googlePlayGames_isAuthenticated(activity, 2);
        } else if (login_type.equals(AccountType.Line)) {
            SDKLog.d(TAG, "进入SDK Line登录  loginType :" + login_type);
            // Line登陆
            StartLogModel.getInstance().start_up2080("2086", "Line登录", "成功");
            try {
                SDKLog.d(TAG, "进入SDK Line登录  line_channel_id :" + UserDataModel.getInstance().line_channel_id);
                isBand_line = false;
                loginWithLine(activity);
            } catch (Exception e) {
                Log.d(TAG, "Line login ERROR:" + e.toString());
            }
        } else if (login_type.equals(AccountType.Twitter)) {
            SDKLog.d(TAG, "进入SDK Twitter登录  loginType :" + login_type);
            // twitter登录
            StartLogModel.getInstance().start_up2080("2087", "twitter登录", "成功");
            loginTwitter(true);
        } else if (login_type.equals(AccountType.VK)) {
            SDKLog.d(TAG, "进入SDK VK  loginType :" + login_type);
            // VK登录
            StartLogModel.getInstance().start_up2080("2087", "VK登录", "成功");
            loginVK(activity, true);
        } else if (login_type.equals("")) {
            // 自动登陆
            SDKLog.d(TAG, "自动登陆code：" + UserDataModel.getInstance().oauth_code);
            StartLogModel.getInstance().start_up2080("2081", "自动登录", "成功");
            // An empty type is the auto-login path and reuses the oauth_code cached in
            // UserDataModel as the credential.
            loginAbstract(activity, "", UserDataModel.getInstance().oauth_code, "");
        }
    }


    /**
     * 登陆结果反馈
     *
     * @param accountCallBack 账号回调
     */
    @Override
    public void setAccountCallBack(AccountCallBack accountCallBack) {
        mAccountCallBack = accountCallBack;
    }

    @Override
    public void login(Activity context) {
        // The bridge activity reports through mAccountCallBack, so without one nothing opens and
        // only a message is shown.
        if (mAccountCallBack != null) {
            Intent intent = new Intent(context, LinkBridFragmentActivity.class);
            // Extra "1" set to 2 opens the bridge screen in login mode; accountCenter sends 1 for
            // the other mode.
            intent.putExtra("1", 2);
            context.startActivity(intent);
        } else {
            CommonModel.getInstance().showMsg(context, "还没设置账号监听setAccountCallBack");
        }
    }

    /**
     * 账号密码登录
     *
     * @param activity
     * @param account
     * @param password
     * @param loginCallBackListener
     */
    @Override
    public void login_account(Activity activity, String account, String password, LoginCallBack loginCallBackListener) {
        super.login_account(activity, account, password, loginCallBackListener);
    }

    /**
     * 邮箱登录
     *
     * @param activity
     * @param account
     * @param password
     * @param loginCallBackListener
     */
    @Override
    public void login_email(Activity activity, String account, String password, LoginCallBack loginCallBackListener) {
        super.login_email(activity, account, password, loginCallBackListener);
    }

    /*****************googleLogin************/
    private String code_verifier = "tappluslink";

    /**
     * google 登陆
     */
    public void googleLogin() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code 2000 is what onActivityResult matches to hand the result to
        // google_login_callBackResult.
        gp_activity.startActivityForResult(signInIntent, 2000);
    }

    /**
     * * google 登陆回调结果。
     *
     * @param completedTask
     */
    private void google_login_callBackResult(Task<GoogleSignInAccount> completedTask) {
        Log.d(TAG, "谷歌登陆  google_login_callBackResult回调：" + completedTask);
        Log.d(TAG, "谷歌登陆回调  isCanceled：" + completedTask.isCanceled() + "  isComplete：" + completedTask.isComplete() + "  isSuccessful：" + completedTask.isSuccessful());
        // Listeners added to a Task that has already finished are still called, and at most one of
        // cancel, success or failure fires. They are tied to gp_activity, so they are dropped if
        // that activity stops first.
        completedTask.addOnCanceledListener(gp_activity, new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.d(TAG, "谷歌登陆  addOnCanceledListener");
                //登陆取消
                mLoginCallBack.loginFaile(0, "login cancel");
            }
        });
        completedTask.addOnSuccessListener(gp_activity, new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount account) {
                Log.d(TAG, "谷歌登陆  addOnSuccessListener");
                // The ID token requested in onCreate goes as the fourth argument with type "2" and
                // an empty third argument; the email is only logged.
                String idToken = account.getIdToken();
                Log.d(TAG, "谷歌登陆获取的数据  Email: " + account.getEmail());
                loginAbstract(gp_activity, "2", "", idToken);
            }
        });
        completedTask.addOnFailureListener(gp_activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "谷歌登陆  addOnFailureListener toString:" + e.toString());
                Log.d(TAG, "谷歌登陆  addOnFailureListener getMessage:" + e.getMessage());
                String message = e.getMessage();
                // getMessage can be null, so it is replaced by "" and loginFaile always gets a
                // non-null message.
                if (message == null) {
                    message = "";
                }
                mLoginCallBack.loginFaile(0, message);
            }
        });
    }

    /**
     * 初始化Facebook
     */
    private void initFacebook() {
        // Created once in onCreate; the same manager receives login results and every share
        // dialog's callback, fed by onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    Log.d(TAG, "facebookd登陆成功" + "\n" + " ApplicationId:" + accessToken.getApplicationId() + "\n" + " UserId:" + accessToken.getUserId());
                    get_fb_email();
                    // The flag picks bind or login for this one result and is reset before the
                    // work starts, so the next Facebook result defaults to login.
                    if (isBand_fb) {
                        //绑定登陆
                        isBand_fb = false;
                        Log.d(TAG, "调用Facebook账号绑定");
                        // The oauth code is read now, on the callback thread, and captured for the
                        // delayed bind below.
                        String oauth_code = UserDataModel.getInstance().bang_account_oauth_code;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Both the bind and login branches wait 500 ms on a new thread
                                    // after get_fb_email has sent its request, and then use the
                                    // token and user id captured from getCurrentAccessToken.
                                    Thread.sleep(500);
                                    /***facebook3绑定 */
                                    bandAccount_facebook(gp_activity, oauth_code, "3", accessToken.getToken(), accessToken.getUserId(), mBandAccuntCallBack);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        //登陆
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    loginAbstract(gp_activity, "3", accessToken.getUserId(), accessToken.getToken());
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    CommonModel.getInstance().showMsg(gp_activity, e.toString());
                    Log.d(TAG, "initFacebook error:" + e.toString());
                }
            }

            @Override
            public void onCancel() {
                try {
                    // During a bind, cancel and error only clear the flag; mBandAccuntCallBack is
                    // not told.
                    if (isBand_fb) {
                        isBand_fb = false;
                        //绑定登陆(不处理)
                    } else {
                        //登陆
                        mLoginCallBack.loginFaile(1001, "login cancel");
                        Log.d(TAG, "facebook登陆取消");
                    }
                } catch (Exception e) {
                    Toast.makeText(gp_activity, ResourceUtils.getString(gp_activity, "login_cancel") +
                            ": " + e, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                // Login errors report code 1002 and cancels 1001, so the game can tell them apart
                // from the Google flow, which reports 0 for both.
                if (isBand_fb) {
                    isBand_fb = false;
                    //绑定登陆(不处理)
                } else {
                    //登陆
                    mLoginCallBack.loginFaile(1002, "login error");
                    Log.d(TAG, "facebook登陆失败 exception：" + exception);
                }
            }
        });
    }

    private void get_fb_email() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Runs asynchronously; the email is written to UserDataModel.fb_email only when the
        // response object exists and has an "email" field, otherwise the previous value stays.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                (object, response) -> {
                    try {
                        if (object != null) {
                            if (object.has("email")) {
                                String email = object.getString("email");
                                Log.d(TAG, "Facebook email: " + email);
                                UserDataModel.getInstance().fb_email = email;
                            } else {
                                Log.d(TAG, "Email field is not available in the Facebook response.");
                            }
                        } else {
                            Log.d(TAG, "The Facebook GraphRequest returned a null object.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Failed to parse Facebook response JSON: " + e.getMessage());
                    }
                });
        Bundle bundle = new Bundle();
        // Requests only the email field of the current user.
        bundle.putString("fields", "email");
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * Facebook 登陆
     *
     * @param activity
     */
    private void loginWithFacebook(Activity activity) {
        // Logging out first drops any cached session, so every call opens a fresh permission
        // dialog rather than reusing an old token.
        LoginManager.getInstance().logOut();
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // 判断 token 是否存在且未过期
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            // isLoggedIn is only logged; login always goes ahead whatever it says.
            Log.d(TAG, "检查Facebook的token有效性 isLoggedIn：" + isLoggedIn + "   accessToken:" + accessToken);
            // The result comes back through onActivityResult to mCallbackManager and then to the
            // callback registered in initFacebook.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        } catch (Exception e) {
            CommonModel.getInstance().showMsg(gp_activity, e.toString());
            Log.d(TAG, "loginWithFacebook error:" + e.toString());
        }
    }

    /**
     * 绑定账号 操作
     *
     * @param activity
     * @param bAccuntCallBack bAccuntCallBack 绑定账号回调
     *                        accountType =1:Google绑定
     *                        accountType =3:fb_type绑定
     *                        accountType =4:邮箱绑定
     */
    @Override
    public void bandAccount(Activity activity, BandAccuntCallBack bAccuntCallBack, String accountType) {
        mBandAccuntCallBack = bAccuntCallBack;
        // The server check runs first with the inherited mOauth_code and gp_activity; only a "1"
        // reply starts the bind flow, which then uses the activity passed in.
        check_isBandAccount(gp_activity, mOauth_code, accountType, new CheckBandAccuntCallBack() {
            @Override
            public void isHaveBand(String code, String msg) {
                Log.d(TAG, "检查绑定调用绑定账号返回的code ：" + code + "  accountType:" + accountType);
                // accountType picks the provider: "1" Google, "3" Facebook, "4" email, or one of
                // the AccountType bind constants; any other type does nothing after a passing
                // check.
                if (code.equals("1")) {
                    // 检查通过，进行绑定
                    if (accountType.equals("1")) {
                        //谷歌绑定
                        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                                new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        googleBandAccount();
                                    }
                                });
                    } else if (accountType.equals("3")) {
                        //fb绑定
                        isBand_fb = true;
                        loginWithFacebook(activity);
                    } else if (accountType.equals("4")) {
                        //邮箱绑定
                        LinkEmailLoginDialog.getInstance().show(activity, false, new CommonCallBack() {
                            @Override
                            public void callback(String code, String msg) {
                                if (code.equals("1")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(msg);
                                        String hidden_password = jsonObject.getString("code");
                                        String account_email = jsonObject.getString("email");
                                        // Binds with the email and the dialog's "code" value as
                                        // the password against the stored bang_account_oauth_code,
                                        // then closes the dialog; a parse error leaves it open
                                        // with no report.
                                        bandAccount_Email(activity, UserDataModel.getInstance().bang_account_oauth_code, account_email, hidden_password, mBandAccuntCallBack);
                                        LinkEmailLoginDialog.getInstance().close();
                                    } catch (JSONException e) {
                                    }
                                } else {
                                    CommonModel.getInstance().showMsg(gp_activity, msg);
                                    LinkEmailLoginDialog.getInstance().close();
                                }
                            }
                        });
                    } else if (accountType.equals(AccountType.Bind_Line)) {
                        //line绑定
                        isBand_line = true;
                        loginWithLine(activity);
                    } else if (accountType.equals(AccountType.Bind_Twitter)) {
                        loginTwitter(false);
                    } else if (accountType.equals(AccountType.Bind_GooglePlayGames)) {
                        googlePlayGames_isAuthenticated(activity, 3);
                    } else if (accountType.equals(AccountType.Bind_VK)) {
                        loginVK(activity, false);
                    }
                } else {
                    // A failing check shows the server message as a toast and reports it as a
                    // failed bind; msg + "" turns a null message into the text "null" instead of
                    // throwing.
                    Toast.makeText(activity, msg + "", Toast.LENGTH_SHORT).show();
                    if (mBandAccuntCallBack != null) {
                        mBandAccuntCallBack.bandSuccess("0", msg);
                    }
                }
            }
        });
    }

    /**
     * 谷歌 重新登陆,再弹出google登陆界面
     *
     * @param activity
     * @param bAccuntCallBack
     * @param accountType
     */
    public void bandGoogle(Activity activity, BandAccuntCallBack bAccuntCallBack, String accountType) {
        // Same launch as googleBandAccount but signs out first and starts from the given activity;
        // the result still comes back with request code 3000.
        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        activity.startActivityForResult(signInIntent, 3000);
                    }
                });
    }

    /**
     * 谷歌绑定账号
     */
    public void googleBandAccount() {
        Log.d(TAG, "调用检查谷歌绑定账号");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code 3000 routes the result to google_bandAccountResult instead of the login
        // handler.
        gp_activity.startActivityForResult(signInIntent, 3000);
    }

    /**
     * 绑定账号 回调结果（google）
     *
     * @param task
     */
    private void google_bandAccountResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; that case is
            // only logged, so mBandAccuntCallBack gets no reply.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account.getIdToken();
            Log.d(TAG, "获取谷歌绑定token");
            //绑定谷歌
            String oauth_code = UserDataModel.getInstance().bang_account_oauth_code;
            bandAccount_google(gp_activity, oauth_code, "1", idToken, mBandAccuntCallBack);
        } catch (ApiException e) {
            Log.d(TAG, "error:", e);
        }
    }

    /***********************googleLogin end*********************************/


    private int REQUEST_CODE_LINE = 7000;

    /**********************************支付接口 begin *********************************/

    /**
     * 额度 方式
     *
     * @param activity
     * @param rechargeBean     充值情况
     * @param rechargeCallBack 支付回调
     */
    @Override
    public void rechargeByQuota(final Activity activity, final RechargeBean rechargeBean, RechargeCallBack rechargeCallBack) {
        // Both recharge entry points store the activity, bean and callback in fields first,
        // because the order query and order number callbacks read them from there.
        super.rechargeByQuota(activity, rechargeBean, rechargeCallBack);
        mRechargeCallBack = rechargeCallBack;
        m_rechargeBean = rechargeBean;
        gp_activity = activity;
        // The order query must call back before a new order is requested; its code is ignored and
        // the flow always continues.
        PaymentModel.getInstance().order_query(rechargeCallBack, new CommonCallBack() {
            @Override
            public void callback(String code, String result) {
                // The game's own order id is recorded and event "1010" is logged with the bean
                // text before the order request that leads to payment.
                UserDataModel.getInstance().game_order_id = m_rechargeBean.getOrderId();
                CommonModel.getInstance().pay_uploadEvent("1010", "游戏调用SDK下单", "", m_rechargeBean.toString(), "成功");
                get_orderNumber_to_pay(false);
            }
        });
    }

    /**
     * 订阅 方式
     *
     * @param activity
     * @param rechargeBean     充值情况
     * @param rechargeCallBack 支付回调
     */
    @Override
    public void rechargeBySub(final Activity activity, final RechargeBean rechargeBean, RechargeCallBack rechargeCallBack) {
        // Same flow as rechargeByQuota, but it also keeps the bean in
        // UserDataModel.sub_rechargeBean and ends in the subscription purchase (isSub true).
        mRechargeCallBack = rechargeCallBack;
        m_rechargeBean = rechargeBean;
        UserDataModel.getInstance().sub_rechargeBean = rechargeBean;
        gp_activity = activity;
        PaymentModel.getInstance().order_query(rechargeCallBack, new CommonCallBack() {
            @Override
            public void callback(String code, String result) {
                UserDataModel.getInstance().game_order_id = m_rechargeBean.getOrderId();
                CommonModel.getInstance().pay_uploadEvent("1010", "游戏调用SDK下单", "", m_rechargeBean.toString(), "成功");
                get_orderNumber_to_pay(true);
            }
        });
    }

    /**
     * 获取LINK订单号 支付
     */
    private void get_orderNumber_to_pay(boolean isSub) {
        //获取订单号接口
        rechargeGetLinkOrderid(gp_activity, m_rechargeBean, mRechargeCallBack,
                new RechargeOriderCallBack() {
                    @Override
                    public void callBack(JSONObject result) {
                        // When third is "1", no store purchase is made: the redirect URL, if any,
                        // opens in an external viewer, any message is shown, and the method
                        // returns.
                        if (UserDataModel.getInstance().third.equals("1")) {
                            SDKLog.d(TAG, "UserDataModel.getInstance().third：" + UserDataModel.getInstance().third);
                            String gzone_url = result.optString("redirect_url");
                            String gzone_msg = result.optString("redirect_msg");
                            if (!TextUtils.isEmpty(gzone_url)) {
                                SDKLog.d(TAG, "gzone_url：" + gzone_url);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(gzone_url));
                                gp_activity.startActivity(intent);
                            }
                            if (!TextUtils.isEmpty(gzone_msg)) {
                                CommonModel.getInstance().showMsg(gp_activity, gzone_msg);
                            }
                            // Returning here skips the order fields below, so order_id and
                            // product_id keep their previous values on this path.
                            return;
                        }
                        // Stores the server order id and product id in UserDataModel before
                        // billing starts, and logs event "1020" with the inherited
                        // orderid_request_url and the raw reply.
                        UserDataModel.getInstance().order_id = result.optString("order_id");
                        mProduct_id = result.optString("product_id");
                        UserDataModel.getInstance().product_id = mProduct_id;
                        UserDataModel.getInstance().game_order_id = m_rechargeBean.getOrderId();
                        SDKLog.d(TAG, "融合下单回调：" + result);
                        CommonModel.getInstance().pay_uploadEvent("1020", "SDK调用SDK服务端下单接口", orderid_request_url, result.toString(), "成功");
                        // Subscriptions pass the recharge callback to subGoogle; one-time
                        // purchases call purchaseGoogle with the product id only.
                        if (isSub) {
                            PaymentModel.getInstance().subGoogle(mRechargeCallBack, mProduct_id);
                        } else {
                            /*** 谷歌支付 */
                            PaymentModel.getInstance().purchaseGoogle(mProduct_id);
                        }
                    }
                });
    }

    /**
     * 账号注册。
     *
     * @param email
     */
    public void registerEmail(String email) {
        _registerEmail(email);
    }

    /**
     * 账号修改密码
     */
    @Override
    public void changePassword() {
    }

    /**
     * 游戏事件
     */
    @Override
    public void game_event(Context context, String secondaryChannel, String level, String channel) {
    }

    /********************************支付接口 end***********************************/

    /**
     * 账号登出
     *
     * @param logoutCallBack
     */
    @Override
    public void logout(LogoutCallBack logoutCallBack) {
        SDKLog.d(TAG, "GoogleSDK注销回调赋值");
        mLogoutCallBack = logoutCallBack;
        // Only a "1" result from CommonModel.logout switches to the auto-login account state and
        // calls the game's logout callback; other codes produce no callback.
        CommonModel.getInstance().logout(gp_activity, new CommonCallBack() {
            @Override
            public void callback(String code, String result) {
                if (code.equals("1")) {
                    CommonModel.getInstance().logout_account_to_autoLogin(gp_activity);
                    FloatManagerImpl.getInstance().destroy();
                    if (mLogoutCallBack != null) {
                        mLogoutCallBack.logoutCallBack();
                    }
                }
            }
        });
    }

    /**
     * activity 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLog.d(TAG, "onActivityResult:" + requestCode + "      data: " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook manager first, whatever the code, so Facebook
        // login and share callbacks fire. This needs mCallbackManager, which only exists once
        // onCreate has run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Request codes: 2000 Google login, 3000 Google bind, 4000 logged only, 5000 video picked
        // for sharing, 6000 sign-in for the GooglePlay login (PlayGamesModel), 7000 LINE login.
        if (requestCode == 2000) {
            Log.d(TAG, "onActivityResult谷歌正常登陆");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            google_login_callBackResult(task);
        } else if (requestCode == 3000) {
            Log.d(TAG, "onActivityResult谷歌绑定账号");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            google_bandAccountResult(task);
        } else if (requestCode == 4000) {
            Log.d(TAG, "获取fb图片分享");
        } else if (requestCode == 5000) {
            Log.d(TAG, "获取fb视频分享");
            // The picked video is shared only when the picker returned RESULT_OK with a non-null
            // intent; a cancelled pick does nothing.
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    final Uri uri = data.getData();
                    try {
                        fb_vedio_share(uri);
                    } catch (Exception e) {
                        Log.d(TAG, "获取fb视频分享 error:" + e.toString());
                    }
                }
            }
        } else if (requestCode == 6000) {
            Log.d(TAG, "GooglePlay登录");
            PlayGamesModel.getInstance().onActivityResult(requestCode, resultCode, data, gp_activity);
        } else if (requestCode == REQUEST_CODE_LINE) {
            LineModel.getInstance().onActivityResult(requestCode, data);
        }
    }

    /**
     * activity onNewIntent 回调
     */
    @Override
    public void onNewIntent(Intent intent) {
        SDKLog.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * activity onResume 回调
     */
    @Override
    public void onResume(Activity activity) {
        // The superclass gets the stored gp_activity, while the Adjust, payment and IronSource
        // models get the activity passed in.
        super.onResume(gp_activity);
        SDKLog.d(TAG, "-------onResume");
        AdjustTpModel.getInstance().onResume(activity);
        PaymentModel.getInstance().onResume(activity);
        IronSourceModel.getInstance().onResume(activity);
    }

    /**
     * activity onPause 回调
     */
    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        SDKLog.d(TAG, "onPause");
        AdjustTpModel.getInstance().onPause(activity);
        IronSourceModel.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        SDKLog.d(TAG, "onRestart");
    }

    /**
     * activity onStart 回调
     */
    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        SDKLog.d(TAG, "onStart");
        FunctionalModel.getInstance().onStart(activity);
    }

    /**
     * activity onDestroy 回调
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        SDKLog.d(TAG, "onDestroy");
    }

    /**
     * activity onBackPressed  回调
     */
    @Override
    public void onBackPressed() {
        SDKLog.d(TAG, "onBackPressed");
    }

    /**
     * activity onRequestPermissionsResult 回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 延时1000ms 获取gps_adid
     */
    private void delay_getGps_adid() {
        // A first thread waits one second and then starts a second thread for the lookup. If the
        // wait is interrupted, getGps_adid is never called and init does not start.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //sleep 1000 ms
                    Thread.sleep(1000);
                    // getGps_adid starts its own thread, so this one ends right after the call.
                    getGps_adid();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取 gps_adid 后进行初始化
     */
    private void getGps_adid() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The lookup runs off the UI thread and uses the application context taken
                    // from gp_activity.
                    String gps_adid = LinkGetGoogleAdid.getGoogleAdId(gp_activity.getApplicationContext());
                    SDKLog.d(TAG, "延时获取了gps_adid：" + gps_adid);
                    // Only ids longer than one character are kept, both in UserDataModel and in
                    // SPUtil under "gps_adid", which onCreate checks on later launches to skip
                    // this delay.
                    if (gps_adid != null && gps_adid.length() > 1) {
                        UserDataModel.getInstance().gps_adid = gps_adid;
                        SPUtil.put(gp_activity, "gps_adid", gps_adid);
                    }
                    // Init continues whether or not an id was found.
                    activitySDK(gp_activity);
                } catch (Exception e) {
                    SDKLog.d(TAG, "获取gps_adid发生错误：" + e);
                    // An exception in the lookup still leads to init, so the game always gets an
                    // initSdkSuccess call from activitySDK except when the delay is interrupted.
                    activitySDK(gp_activity);
                }
            }
        }.start();
    }

    /**
     * 将缓存的推送数据回调给游戏
     */

    private void send_push_noti() {
        // Delivers the cached push payload at most once: send_push is cleared after delivery, and
        // a null or one-character payload leaves the flag set for a later login.
        // pushNotificationsCallBack must be non-null when a payload is present.
        if (UserDataModel.getInstance().send_push) {
            if (!(UserDataModel.getInstance().push_jsonStr == null) && UserDataModel.getInstance().push_jsonStr.length() > 1) {
                UserDataModel.getInstance().pushNotificationsCallBack.pushData(UserDataModel.getInstance().push_jsonStr);
                UserDataModel.getInstance().send_push = false;
            }
        }

    }

    /**
     * 上传用户数据（当前仅打印日志）
     *
     * @param userDataMap userdate 传入的参数。
     */
    @Override
    public void upload_user_data(HashMap<String, Object> userDataMap) {
        SDKLog.d(TAG, "upload_user_data：" + userDataMap);
    }


    @Override
    public void setIronsourceCallBack(CommonCallBack commonCallBack) {
        IronSourceModel.getInstance().setIronsourceCallBack(commonCallBack);
    }

    @Override
    public void showRewardedVideo(HashMap<String, Object> videoParams, String adunit_id, CommonCallBack commonCallBack) {
        IronSourceModel.getInstance().show_video(gp_activity, videoParams, adunit_id, commonCallBack);
    }



    /***********************分享设置 begin*************************/
    @Override
    public void fb_share(String share_type, String message, String content_title) {
        // share_type selects the content: "10" treats message as a link URL, "11" as an image file
        // path, and "12" ignores it and opens the video picker. Other types do nothing.
        if (share_type.equals("10")) {
            //分享链接
            fb_url_share(message, content_title);
        } else if (share_type.equals("11")) {
            //分享照片
            get_fb_share_img(message);
        } else if (share_type.equals("12")) {
            //分享视频
            get_fb_share_video();
        }
    }

    private void fb_url_share(String message, String content_title) {
        // Share logging uses step "5010" before the dialog opens and "5021", "5023" or "5022" for
        // success, cancel or error; share_type "1", "2" and "3" mark link, photo and video.
        fbShareLog("5010", "成功", "1");
        // A missing or empty title becomes an empty quote, so the builder is never given an absent
        // title.
        if (!Phoneuitl.not_empty(content_title)) {
            content_title = "";
        }
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(message))
                .setQuote(content_title)
                .build();
        ShareDialog shareDialog = new ShareDialog(gp_activity);
        shareDialog.show(shareLinkContent);

        // The callback is registered after show, but results only arrive later through
        // onActivityResult and mCallbackManager, so they still reach it.
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                SDKLog.d(TAG, "链接分享 成功");
                fbShareLog("5021", "成功", "1");
            }

            @Override
            public void onCancel() {
                SDKLog.d(TAG, "链接分享 取消");
                fbShareLog("5023", "取消", "1");
            }

            @Override
            public void onError(FacebookException error) {
                SDKLog.d(TAG, "链接分享 失败：" + error.toString());
                fbShareLog("5022", "失败:" + error.toString(), "1");
            }
        });

    }

    /*** 获取图片分享 */
    private void get_fb_share_img(String message) {
        try {
            // decodeFile returns null for a missing or unreadable file, which shows "the Bitmap is
            // null" instead of opening the share dialog.
            Bitmap mBitmap = BitmapFactory.decodeFile(message);
            if (mBitmap != null) {
                fb_img_share(mBitmap);
            } else {
                CommonModel.getInstance().showMsg(gp_activity, "the Bitmap is null");
            }
        } catch (Exception e) {
            CommonModel.getInstance().showMsg(gp_activity, e.toString());
        }
    }

    /*** 图片分享 */
    private void fb_img_share(final Bitmap image) {
        fbShareLog("5010", "成功", "2");
        // The dialog is built and shown on the UI thread; step "5010" is logged before that, from
        // the calling thread.
        gp_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKLog.d(TAG, "fb_img_share：" + String.valueOf(image));
                SharePhoto sharePhoto = new SharePhoto.Builder()
                        .setBitmap(image)
                        .build();
                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                        .addPhoto(sharePhoto)
                        .build();

                ShareDialog shareDialog = new ShareDialog(gp_activity);
                shareDialog.show(sharePhotoContent);
                shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        SDKLog.d(TAG, "照片分享 成功");
                        fbShareLog("5021", "成功", "2");
                    }

                    @Override
                    public void onCancel() {
                        SDKLog.d(TAG, "照片分享 取消");
                        fbShareLog("5023", "取消", "2");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        SDKLog.d(TAG, "照片分享 失败：" + error.toString());
                        fbShareLog("5022", "失败:" + error.toString(), "2");
                    }
                });
            }
        });
    }

    /*** 获取视频分享 */
    private void get_fb_share_video() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        // Request code 5000 sends the chosen video's Uri to fb_vedio_share through
        // onActivityResult.
        gp_activity.startActivityForResult(intent, 5000);
    }

    /**
     * 视频分享
     *
     * @param message
     */
    private void fb_vedio_share(final Uri message) {
        fbShareLog("5010", "成功", "3");
        // The picked content Uri is shared as a local video on the UI thread; any exception here
        // is caught by onActivityResult and only logged.
        gp_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKLog.d(TAG, "fb_vedio_share：" + String.valueOf(message));
                ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(message)
                        .build();
                ShareVideoContent shareVideoContent = new ShareVideoContent
                        .Builder()
                        .setVideo(shareVideo)
                        .build();
                ShareDialog shareDialog = new ShareDialog(gp_activity);
                shareDialog.show(shareVideoContent);
                shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        SDKLog.d(TAG, "视频分享 成功");
                        fbShareLog("5021", "成功", "3");
                    }

                    @Override
                    public void onCancel() {
                        SDKLog.d(TAG, "视频分享 取消");
                        fbShareLog("5023", "取消", "3");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        SDKLog.d(TAG, "视频分享 失败：" + error.toString());
                        fbShareLog("5022", "失败：" + error.toString(), "3");
                    }
                });
            }
        });

    }

    /**
     * 上传Fb分享日志 步骤
     */
    public void fbShareLog(String step, String result, String share_type) {
        // The log request carries open_id, session_id, step and result, plus share_content when
        // share_type is non-empty, and then a sign value.
        HashMap params = new HashMap<>();
        params.put("open_id", UserDataModel.getInstance().open_id);
        params.put("session_id", UserDataModel.getInstance().start_up_session_id);
        params.put("step", step);
        params.put("result", result);
        // An empty share_type leaves share_content out; otherwise it becomes a JSON string such as
        // {"share_type":"2"}.
        if (share_type.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("share_type", share_type);
                params.put("share_content", jsonObject.toString());
            } catch (Exception e) {
                SDKLog.d(TAG, "share_content error：" + e.toString());
            }
        }
        // The signature is computed over the map before "sign" is added, so the sign value itself
        // is not part of what is signed.
        String sing = UserDataModel.getMD5Sing1(params);
        params.put("sign", sing);

        SDKLog.d(TAG, "fbShareLog params：" + params);
        // Posts to base_log_url + "/logs/fbShare"; the response and any failure are only logged,
        // and nothing is retried or reported to the game.
        OkHttp.post( UserDataModel.getInstance().base_log_url + "/logs/fbShare", params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "step: " + step + " : result :" + result + "   response:" + response);
            }
            @Override
            public void onFailure(String e) {
                SDKLog.d(TAG,"fb日志打点发生错误："+e);
            }
        });
    }

    /***********************分享设置 end*************************/


    /**
     * 获取不同国家币种 默认为USD
     *
     * @return
     */
    @Override
    public String getPayment_currency() {
        Log.d(TAG, "---getPayment_currency: " +
                UserDataModel.getInstance().ayment_currency +
                "  " + UserDataModel.getInstance().ayment_currency.length());
        // An empty stored currency is replaced with "USD" and written back, so later calls return
        // the default without checking again.
        if (UserDataModel.getInstance().ayment_currency == null
                || UserDataModel.getInstance().ayment_currency.length() < 1) {
            UserDataModel.getInstance().ayment_currency = "USD";
        }
        return UserDataModel.getInstance().ayment_currency;
    }

    /**
     * 获取不同国家币种的符号 默认为$
     *
     * @return
     */
    @Override
    public String getPayment_currency_price() {
        SDKLog.d(TAG, "getPayment_currency_price");
        try {
            String payment_price = UserDataModel.getInstance().ayment_currency_price;
            // Every digit, comma and dot is turned into a space and the ends are trimmed. For
            // example "12,000 VND" gives "VND" and "4.99" gives "", which falls back to "$";
            // symbols within the text stay as they are.
            String regEx = "[,.0123456789]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(payment_price);
            String resultStr = m.replaceAll(" ").trim();
            Log.d(TAG, "---getPayment_currency_price: " + resultStr + "   " + resultStr.length());
            if (resultStr == null || resultStr.length() < 1) {
                resultStr = "$";
            }
            return resultStr;
        } catch (Exception e) {
            // 解析失败时使用缓存的价格字段
        }
        // Reached only when the stripping throws, for example when the stored price is null; a
        // null or empty price is then replaced by "$" and saved.
        if (UserDataModel.getInstance().ayment_currency_price == null
                || UserDataModel.getInstance().ayment_currency_price.length() < 1) {
            UserDataModel.getInstance().ayment_currency_price = "$";
        }

        return UserDataModel.getInstance().ayment_currency_price;
    }

    @Override
    public void accountCenter(Context context) {
        Intent intent = new Intent(context, LinkBridFragmentActivity.class);
        // Extra "1" set to 1 opens the bridge screen in account centre mode; login(Activity) uses
        // 2.
        intent.putExtra("1", 1);
        context.startActivity(intent);
    }

    /**
     * google login
     */
    public void loginGoogle(String googleState, String googleToken, String googleMsg) {
        SDKLog.d(TAG, "ui界面新增登录loginGoogle code:" + googleState);
        // Results from the bridge screen: "1" logs in with the Google token as the fourth
        // argument, "0" reports a cancel, and any other state reports googleMsg. Failures go to
        // mAccountCallBack, not mLoginCallBack.
        if (googleState.equals("1")) {
            loginAbstract(gp_activity, "2", "", googleToken);
        } else if (googleState.equals("0")) {
            if (mAccountCallBack != null) {
                mAccountCallBack.loginFaile(0, "login cancel");
            }
        } else {
            if (mAccountCallBack != null) {
                mAccountCallBack.loginFaile(0, googleMsg);
            }
        }
    }

    /**
     * 邮箱登录
     */
    public void login_email(final String email, final String password, CommonCallBack commonCallBack) {
        // The inherited fragmentLoginCallBack is set before loginAbstract so the result can be
        // routed back to the screen that called this.
        fragmentLoginCallBack = commonCallBack;
        loginAbstract(gp_activity, "4", email, password);
    }

    /*** facebook登录 */
    public void login_facebook(String facebook_state, String facebook_userId, String facebook_token, String facebook_msg) {
        // Same state mapping as loginGoogle: "1" logs in with user id and token, "0" cancels,
        // anything else reports facebook_msg through mAccountCallBack.
        if (facebook_state.equals("1")) {
            loginAbstract(gp_activity, "3", facebook_userId, facebook_token);
        } else if (facebook_state.equals("0")) {
            if (mAccountCallBack != null) {
                mAccountCallBack.loginFaile(0, "login cancel");
            }
        } else {
            if (mAccountCallBack != null) {
                mAccountCallBack.loginFaile(0, facebook_msg);
            }
        }
    }

    /*** 游客登录 */
    public void login_guest() {
        loginAbstract(gp_activity, "1", "", "");
    }

    /**
     * 普通登录
     **/
    public void login_account(final String account, final String password, final CommonCallBack commonCallBack) {
        SDKLog.d(TAG, "login_account");
        // The password is encrypted first and only the encrypted value is sent; if encryption does
        // not return "1", commonCallBack is never called.
        CommonModel.getInstance().passwordEncrypt(gp_activity, password, new CommonCallBack() {
            @Override
            public void callback(String code, String result) {
                if (code.equals("1")) {
                    Log.d(TAG, "login_account passwordEncrypt----");
                    String encryp_password = result;
                    // Adapts the LoginCallBack result to CommonCallBack: "1" with an empty message
                    // on success, "0" with the failure message otherwise. It answers this request
                    // only: once called, it hands mLoginCallBack back to the callback it replaced,
                    // so later logins do not reach a screen that is gone.
                    final LoginCallBack replaced = mLoginCallBack;
                    login_account(gp_activity, account, encryp_password, new LoginCallBack() {
                        @Override
                        public void loginSuccess(String msg) {
                            SDKLog.d(TAG, "login_account  loginSuccess");
                            mLoginCallBack = replaced;
                            commonCallBack.callback("1", "");
                        }

                        @Override
                        public void loginFaile(int code, String msg) {
                            SDKLog.d(TAG, "login_account  loginFaile");
                            mLoginCallBack = replaced;
                            commonCallBack.callback("0", msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 弹出谷歌登录界面获取邮箱，用于 GooglePlay 登录
     */
    private void check_gs_login(Activity activity, String googlePlayToken) {
        // The token is stored before the screen opens, because the sign-in result for request code
        // 6000 arrives later in googlePlaySignInResult, which needs it.
        mGooglePlayToken = googlePlayToken;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a fresh client with the same options as onCreate instead of reusing
                // mGoogleSignInClient, so there is no signOut here and a remembered account may be
                // returned without showing the chooser.
                GoogleSignInOptions gso = new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(UserDataModel.getInstance().google_token)
                        .requestEmail()
                        .build();
                Intent signInIntent = GoogleSignIn.getClient(activity, gso).getSignInIntent();
                activity.startActivityForResult(signInIntent, 6000);
            }
        });
    }

    /**
     * GooglePlay 登录回调，获取邮箱失败时依旧执行登录
     */
    private void googlePlaySignInResult(Task<GoogleSignInAccount> task) {
        try {
            // When sign-in works, the email goes as the fourth argument of loginAbstract together
            // with the stored GooglePlay token.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String email = account.getEmail();
            Log.d(TAG, "account  Email:" + email);
            initializePlayGames(account);
            loginAbstract(gp_activity, AccountType.GooglePlay, mGooglePlayToken, email);
        } catch (ApiException e) {
            Log.w(TAG, "获取邮箱失败 依旧执行登录： signInResult:failed code=" + e.getStatusCode());
            // A failed sign-in still logs in with the stored token and an empty email, so the
            // GooglePlay login does not depend on getting the email.
            loginAbstract(gp_activity, AccountType.GooglePlay, mGooglePlayToken, "");
        }
    }

    /*** 绑定 googlePlayGames */
    private void bind_gs(Activity activity, String token) {
        // Binds with the given token and reports to the callback stored by the last bandAccount
        // call.
        bandAccount_GooglePlayGames(activity, token, mBandAccuntCallBack);
    }

    /*** line 登录 */
    private void line_login(String token, String email) {
        Log.d(TAG, "line_login  email:" + email);
        loginAbstract(gp_activity, AccountType.Line, token, email);
    }

    /*** line 绑定 */
    private void bind_line(String token, String email) {
        Log.d(TAG, "bind_line");
        // Binds against the current oauth_code in UserDataModel, not the bang_account_oauth_code
        // that the Google and Facebook bind paths use.
        bandAccount_line(gp_activity, token, UserDataModel.getInstance().oauth_code, email, mBandAccuntCallBack);
    }

    /**
     * VK 回调，state 为 login 时登录，否则绑定
     */
    public void vk_login(String dataStr, String state) {
        Log.d(TAG, "vk_login dataStr：" + dataStr);
        Log.d(TAG, "vk_login state：" + state);
        // Only the exact state "login" logs in; any other state, including an empty one, binds
        // with the current oauth_code.
        if (state.equals("login")) {
            loginAbstract(gp_activity, AccountType.VK, dataStr, "");
        } else {
            bandAccount_vk(gp_activity, UserDataModel.getInstance().oauth_code, dataStr, mBandAccuntCallBack);
        }
    }

    /**
     * Twitter 回调，state 为 login 时登录，否则绑定
     */
    public void get_twitter_token(String token, String state) {
        Log.d(TAG, "get_twiter_token  state:" + state);
        if (state.equals("login")) {
            // Both branches send the code_verifier of the authorization that issued this code; as
            // with VK, any state other than "login" binds.
            loginAbstract(gp_activity, AccountType.Twitter, token, code_verifier);
        } else {
            bandAccount_twitter(gp_activity, token, UserDataModel.getInstance().oauth_code, code_verifier, mBandAccuntCallBack);
        }
    }

    /**
     * 谷歌 google play 登录类型  2: gs登录  3： gs绑定
     *
     * @param gs_Type
     */
    private void googlePlayGames_isAuthenticated(Activity activity, int gs_Type) {
        SDKLog.d(TAG, "googlePlayGames_isAuthenticated type:" + gs_Type);
        gsLoginType = gs_Type;
        PlayGamesModel.getInstance().setPlayGamesAuthListener(new PlayGamesModel.PlayGamesAuthListener() {
            @Override
            public void onLoginSuccess(String serverAuthToken, String email) {
                loginAbstract(gp_activity, AccountType.GooglePlay, serverAuthToken, email);
            }

            @Override
            public void onBindSuccess(String serverAuthToken, String email) {
                bind_gs(activity, serverAuthToken);
            }

            @Override
            public void onLoginFailure(String message) {
                deal_GS_login_fail(activity);
            }

            @Override
            public void onAutoLoginFallbackToGuest() {
                loginAbstract(activity, "1", "", "");
            }
        });
        PlayGamesModel.getInstance().googlePlayGamesIsAuthenticated(activity, gs_Type);
    }


    /**
     * 登录
     *
     * @param activity
     */
    private void loginGooglePlay(Activity activity) {
        SDKLog.d(TAG, "loginGooglePlay");
    }

    /**
     * 处理 gs登录失败。
     *
     * @param activity
     */
    private void deal_GS_login_fail(Activity activity) {
        // gsLoginType 3 is a failed bind and only shows a message; 2 is a failed login and reports
        // "login fail" to mLoginCallBack if set. Any other value, including the default 0, falls
        // through to the retry logic below.
        if (gsLoginType == 3) {
            //绑定google play 失败
            SDKLog.d(TAG, "deal_GS_login_fail 绑定gs失败");
            CommonModel.getInstance().showMsg(activity, ResourceUtils.getString(activity, "linkkkk_bangdingshibai"));
        } else if (gsLoginType == 2) {
            //google play 失败
            SDKLog.d(TAG, "deal_GS_login_fail gs切换账号失败");
            //登录失败
            if (mLoginCallBack != null) {
                mLoginCallBack.loginFaile(0, "login fail");
            }
        } else {
            // The second failure in the process falls back to guest login with type "1";
            // not_firstLogin is never reset here, so every later failure goes straight to guest.
            if (not_firstLogin) {
                //非第一次登录，游客登录
                SDKLog.d(TAG, "deal_GS_login_fail googlePlayGames登录失败,调用游客登陆");
                StartLogModel.getInstance().start_up2080("2080", "游客登录(googlePlayGames登录失败)", "成功");
                loginAbstract(activity, "1", "", "");
            } else {
                // The first failure sets the flag and retries once with the same gsLoginType.
                not_firstLogin = true;
                SDKLog.d(TAG, "deal_GS_login_fail googlePlayGames第一次登录失败，再次调用googlePlayGames登录");
                googlePlayGames_isAuthenticated(activity, gsLoginType);
            }
        }
    }

    private void getGooglePlayToken(Activity activity) {
    }

    private void initializePlayGames(GoogleSignInAccount account) {
    }

    /**********************google play end*****************************************/

    /*********************Line登录*************************/
    private void loginWithLine(Activity activity) {
        LineModel.LineAuthListener listener = new LineModel.LineAuthListener() {
            @Override
            public void onLoginSuccess(String accessToken, String email) {
                line_login(accessToken, email);
            }

            @Override
            public void onBindSuccess(String accessToken, String email) {
                bind_line(accessToken, email);
            }

            @Override
            public void onCancel() {
                onError("login cancel");
            }

            @Override
            public void onError(String message) {
                // As with Facebook, a failed bind is not reported; a failed login is.
                if (!isBand_line) {
                    mLoginCallBack.loginFaile(0, message);
                }
            }
        };
        if (isBand_line) {
            LineModel.getInstance().startLineBind(activity, listener);
        } else {
            LineModel.getInstance().startLineLogin(activity, listener);
        }
    }

    /*****************VK登录 begin ********************************/
    private void loginVK(Activity activity, Boolean openDialog) {
        VkSdkModel.getInstance().startAuthorization(activity, openDialog);
    }

    /***************VK登录 end*****************************/

    /*******************Twitter 登录 begin******************************/
    private void loginTwitter(Boolean openDialog) {
        TwitterModel.TwitterAuthListener listener = new TwitterModel.TwitterAuthListener() {
            @Override
            public void onAuthSuccess(String authorizationCode, String codeVerifier) {
                // The token request must carry the verifier whose challenge went out with the
                // authorization.
                code_verifier = codeVerifier;
                get_twitter_token(authorizationCode, openDialog ? "login" : "band");
            }

            @Override
            public void onError(String message) {
                if (openDialog) {
                    mLoginCallBack.loginFaile(0, message);
                }
            }
        };
        if (openDialog) {
            TwitterModel.getInstance().startTwitterLogin(gp_activity, listener);
        } else {
            TwitterModel.getInstance().startTwitterBind(gp_activity, listener);
        }
    }


    /*******************Twitter 登录 end******************************/
    /***************************其他方法********************************/
    private boolean isPackageInstalled(Context context, String String) {
        PackageManager packageManager = context.getPackageManager();
        // Lists every installed application and compares package names one by one, returning true
        // on the first exact match.
        List<ApplicationInfo> packageInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equals(String)) {
                return true;
            }
        }
        return false;
    }

    private boolean googlePlayGamesEnable(Context pContext) {
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(pContext);
        // Counts Play services as usable when they are available now or only need an update; any
        // other status returns false.
        return statusCode == ConnectionResult.SUCCESS ||
                statusCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

}

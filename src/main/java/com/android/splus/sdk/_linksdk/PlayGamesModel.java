/*
 * Drives Google Play Games sign-in through one shared instance. A login first asks the Games
 * sign-in client whether the player is authenticated and signs in interactively if not, then
 * requests a server auth code with the configured google_token. For login type 3 the code goes
 * straight to the listener as a bind result; for other types it is held while a GoogleSignIn
 * screen runs, and that screen's result comes back through onActivityResult with request code 6000
 * so an email can be attached. Every failure goes through dealGsLoginFail. The token, login type,
 * retry flag and activity reference are shared fields, so overlapping flows overwrite each other's
 * values.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

/**
 * Google Play Games V2 相关逻辑（登录、绑定、静默登录兜底）。
 * <p>
 * 通过 {@link PlayGamesSdk} 完成 Play Games 的登录态校验与 serverAuthToken 获取，
 * 再通过 {@code com.google.android.gms.auth.api.signin.GoogleSignIn} 获取邮箱。
 */
public final class PlayGamesModel {

    private static final String TAG = "GoogleSDK";
    /**
     * Used both to launch the GoogleSignIn screen in checkGsLogin and to filter results in
     * onActivityResult; changing it in only one place would make every result be ignored.
     */
    public static final int REQUEST_CODE_GOOGLE_PLAY_LOGIN = 6000;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PlayGamesModel sInstance;

    /**
     * Holds the serverAuthToken while the email screen is open, because the token is only handed
     * to the listener once the email result arrives.
     */
    private String mGooglePlayToken = "";
    /**
     * A weak reference, so the singleton does not keep a finished Activity alive; each entry point
     * refreshes it.
     */
    private WeakReference<Activity> mActivityRef;
    private PlayGamesAuthListener mAuthListener;
    /**
     * Login type of the current flow (3 bind, 2 switch, anything else auto login). It is read
     * later, when the token arrives and when a step fails.
     */
    private int mGsLoginType;
    /**
     * Set after the first failed auto login so that the next failure falls back to guest instead
     * of retrying. Only resetGuestGsRetryState clears it.
     */
    private boolean mNotFirstLogin;

    private PlayGamesModel() {
    }

    public static PlayGamesModel getInstance() {
        if (sInstance == null) {
            synchronized (PlayGamesModel.class) {
                if (sInstance == null) {
                    sInstance = new PlayGamesModel();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化 Play Games SDK。如果当前渠道禁用 Google Play（{@code not_googleplay = "1"}），
     * 则跳过。
     */
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }
        // The channel flag is dereferenced here, so not_googleplay is expected to be non-null; the
        // value "1" skips initialization entirely.
        if (UserDataModel.getInstance().not_googleplay.equals("1")) {
            return;
        }
        PlayGamesSdk.initialize(activity);
    }

    public interface PlayGamesAuthListener {
        /** 登录成功（含"GetToken 成功 + 取得邮箱"两个阶段，返回 email 可能为空串）。 */
        void onLoginSuccess(String serverAuthToken, String email);

        /** Play Games 登录成功后的账号绑定回传。*/
        void onBindSuccess(String serverAuthToken, String email);

        /** 切换账号（登录类型 2）失败时调用。 */
        void onLoginFailure(String message);

        /**
         * 自动登录失败且已经重试过一次时调用。调用方应回退到游客流程。
         */
        void onAutoLoginFallbackToGuest();
    }

    public void setPlayGamesAuthListener(PlayGamesAuthListener listener) {
        this.mAuthListener = listener;
    }

    /** 恢复登录重试状态。 */
    public void resetGuestGsRetryState() {
        mNotFirstLogin = false;
    }

    public boolean googlePlayGamesEnable(Context context) {
        if (context == null) {
            return false;
        }
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // SERVICE_VERSION_UPDATE_REQUIRED also counts as enabled, so a device with outdated Play
        // services is still treated as usable; codes such as SERVICE_MISSING or SERVICE_DISABLED
        // return false.
        return code == ConnectionResult.SUCCESS || code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    private void attachActivity(Activity activity) {
        // A null activity clears the reference instead of wrapping null.
        mActivityRef = (activity != null) ? new WeakReference<>(activity) : null;
    }

    private Activity getAttachedActivity() {
        if (mActivityRef != null) {
            return mActivityRef.get();
        }
        return null;
    }

    /**
     * 自动登录(绑定/切换账号)入口：
     * <ol>
     * <li>{@code GamesSignInClient#isAuthenticated()} 判断登录态；</li>
     * <li>已登录 → {@link #getGooglePlayToken(Activity)} 取 serverAuthToken；</li>
     * <li>未登录 → {@link #loginGooglePlay(Activity)} 拉起 GMS 授权；</li>
     * <li>按登录类型(3=绑定账号、2=切换账号)分发后续流程；</li>
     * </ol>
     *
     * @param type 登录类型：3=绑定账号；2=切换账号；其他=自动登录
     */
    public void googlePlayGamesIsAuthenticated(final Activity activity, final int type) {
        // A missing or finishing activity is ignored silently, with no listener callback.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SDKLog.d(TAG, "googlePlayGamesIsAuthenticated type:" + type);
        // Stored before the async check so that the callbacks in getGooglePlayToken and
        // dealGsLoginFail see the type of this call.
        this.mGsLoginType = type;
        attachActivity(activity);
        PlayGames.getGamesSignInClient(activity)
                .isAuthenticated()
                .addOnCompleteListener(task -> {
                    // A failed check task is treated like not authenticated, so an error leads to
                    // an interactive sign-in attempt rather than straight to failure.
                    if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                        SDKLog.d(TAG, "gs已经登陆，获取token");
                        getGooglePlayToken(activity);
                    } else {
                        SDKLog.d(TAG,
                                "gs没有登陆，需要调用登录接口");
                        loginGooglePlay(activity);
                    }
                });
    }

    /**
     * 处理 {@link GoogleSignIn} 登录页拉起的 startActivityForResult 回调。
     *
     * @param activity 当前 Activity，可为空
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Results for other request codes are left to other handlers.
        if (requestCode != REQUEST_CODE_GOOGLE_PLAY_LOGIN) {
            return;
        }
        if (activity != null) {
            attachActivity(activity);
        }
        handleGooglePlayLoginResult(data);
    }

    private void handleGooglePlayLoginResult(Intent data) {
        Log.d(TAG, "GooglePlay登录 onActivityResult");
        // Without a result Intent the login is still reported as a success, with the saved token
        // and an empty email.
        if (data == null) {
            if (mAuthListener != null) {
                mAuthListener.onLoginSuccess(mGooglePlayToken, "");
            }
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        googlePlaySignInResult(task);
    }

    /**
     * 保存 serverAuthToken 后拉起 GoogleSignIn 获取邮箱，结果在 {@link #onActivityResult} 中处理，
     * 最终通过 {@link PlayGamesAuthListener#onLoginSuccess(String, String)} 交给上层。
     */
    private void checkGsLogin(Activity activity, String token) {
        // The token is saved before the screen opens because googlePlaySignInResult delivers it
        // only after the email result returns through onActivityResult.
        mGooglePlayToken = token;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // requestIdToken uses the same google_token value as the server access request;
                // requestEmail makes getEmail available in the returned account.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(UserDataModel.getInstance().google_token)
                        .requestEmail()
                        .build();

                GoogleSignInClient client = GoogleSignIn.getClient(activity, gso);
                Intent signInIntent = client.getSignInIntent();
                activity.startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_PLAY_LOGIN);
            }
        });
    }

    private void googlePlaySignInResult(Task<GoogleSignInAccount> task) {
        PlayGamesAuthListener listener = mAuthListener;
        // Without a listener the result is dropped and the saved token is not delivered.
        if (listener == null) {
            SDKLog.d(TAG, "googlePlaySignInResult: no listener");
            return;
        }
        try {
            // getResult(ApiException.class) rethrows a failed sign-in as ApiException, so the
            // catch below can log its status code.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String email = account.getEmail();
            Log.d(TAG, "account  Email:" + email);
            listener.onLoginSuccess(mGooglePlayToken, email != null ? email : "");
        } catch (ApiException e) {
            Log.w(TAG,
                    "获取邮箱失败 依旧执行登录： signInResult:failed code=" + e.getStatusCode());
            // Failing to get the email does not fail the login: the token is still delivered, with
            // an empty email.
            listener.onLoginSuccess(mGooglePlayToken, "");
        }
    }

    /**
     * 绑定流程拿到 serverAuthToken 后的回调入口。
     * 真正的服务端绑定由 {@link PlayGamesAuthListener#onBindSuccess(String, String)} 实现。
     */
    private void bindGs(Activity activity, String token) {
        PlayGamesAuthListener listener = mAuthListener;
        if (listener != null) {
            // Bind results carry no email, and the activity parameter is not used.
            listener.onBindSuccess(token, "");
        }
    }

    private void getGooglePlayToken(Activity activity) {
        attachActivity(activity);
        // The second argument, true, is forceRefreshToken.
        PlayGames.getGamesSignInClient(activity)
                .requestServerSideAccess(UserDataModel.getInstance().google_token, true)
                .addOnCompleteListener(
                        task -> {
                            if (task.isSuccessful()) {
                                String serverAuthToken = task.getResult();
                                SDKLog.d(TAG, "getGooglePlayToken  serverAuthToken received");
                                // Type 3 skips the email screen; type 2 and every other type take
                                // the same path through checkGsLogin.
                                if (mGsLoginType == 3) {
                                    SDKLog.d(TAG, " 绑定gs");
                                    bindGs(activity, serverAuthToken);
                                } else if (mGsLoginType == 2) {
                                    checkGsLogin(activity, serverAuthToken);
                                } else {
                                    checkGsLogin(activity, serverAuthToken);
                                }
                            } else {
                                // Any failure to get the token joins the common failure handling,
                                // which may restart the whole flow.
                                dealGsLoginFail(activity);
                            }
                        }
                );
    }

    private void loginGooglePlay(final Activity activity) {
        SDKLog.d(TAG, "loginGooglePlay");
        attachActivity(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayGames.getGamesSignInClient(activity)
                        .signIn()
                        .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                            @Override
                            public void onComplete(Task<AuthenticationResult> task) {
                                // Cancellation, an unsuccessful task and an unauthenticated result
                                // all end in dealGsLoginFail.
                                if (task.isCanceled()) {
                                    SDKLog.d(TAG,
                                            "Sign-in task was canceled");
                                    dealGsLoginFail(activity);
                                } else {
                                    if (task.isSuccessful()) {
                                        AuthenticationResult authenticationResult = task.getResult();
                                        if (authenticationResult != null
                                                && authenticationResult.isAuthenticated()) {
                                            SDKLog.d(TAG, "gs授权成功");
                                            // Once interactive sign-in succeeds, the flow
                                            // continues exactly as for an already authenticated
                                            // player.
                                            getGooglePlayToken(activity);
                                        } else {
                                            SDKLog.d(TAG, "gs授权失败");
                                            dealGsLoginFail(activity);
                                        }
                                    } else {
                                        dealGsLoginFail(activity);
                                    }
                                }
                            }
                        });
            }
        });
    }

    private void dealGsLoginFail(Activity activity) {
        attachActivity(activity);
        // A bind failure only shows a message loaded from the string resource; no listener
        // callback is made.
        if (mGsLoginType == 3) {
            SDKLog.d(TAG, "deal_GS_login_fail 绑定gs失败");
            String ms = ResourceUtils.getString(activity, "linkkkk_bangdingshibai");
            CommonModel.getInstance().showMsg(activity, ms);
        } else {
            if (mGsLoginType == 2) {
                SDKLog.d(TAG, "deal_GS_login_fail gs切换账号失败");
                if (mAuthListener != null) {
                    mAuthListener.onLoginFailure("login fail");
                }
            } else if (!mNotFirstLogin) {
                mNotFirstLogin = true;
                SDKLog.d(TAG,
                        "deal_GS_login_fail googlePlayGames第一次登录失败，再次调用googlePlayGames登录");
                googlePlayGamesIsAuthenticated(activity, mGsLoginType);
            } else {
                SDKLog.d(TAG,
                        "deal_GS_login_fail googlePlayGames登录失败,调用游客登陆");
                if (mAuthListener != null) {
                    mAuthListener.onAutoLoginFallbackToGuest();
                }
            }
        }
    }
}

/*
 * Runs Google Sign-In for two flows, login and account binding, through one process-wide instance
 * that builds a single GoogleSignInClient asking for an ID token and email. Each start method
 * signs the client out first, stores the listener and a weak reference to the calling Activity,
 * then launches the sign-in intent with request code 2000 for login or 3000 for bind. The host
 * Activity must forward its results to onActivityResult, which routes by request code to the
 * matching handler. Those handlers notify whichever listener was stored most recently, so starting
 * a new flow replaces the pending flow's listener.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.StartLogModel;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

public final class GoogleAuthModel {

    private static final String TAG = "GoogleSDK";

    /**
     * onActivityResult reacts only to this value or REQUEST_CODE_GOOGLE_BIND, so the host must
     * pass its request code through unchanged.
     */
    public static final int REQUEST_CODE_GOOGLE_LOGIN = 2000;

    public static final int REQUEST_CODE_GOOGLE_BIND = 3000;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile GoogleAuthModel sInstance;
    /**
     * Built once by init and reused by every later flow; it stays null until init receives a
     * non-null Activity.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Holds one listener only: each start call overwrites it, and the result handlers read it when
     * the result arrives.
     */
    private GoogleAuthListener mAuthListener;

    /**
     * Weak so an Activity that goes away during sign-in can be collected; every later use checks
     * it for null or finishing first.
     */
    private WeakReference<Activity> mLastActivity;

    public static GoogleAuthModel getInstance() {
        if (sInstance == null) {
            synchronized (GoogleAuthModel.class) {
                if (sInstance == null) {
                    sInstance = new GoogleAuthModel();
                }
            }
        }
        return sInstance;
    }

    private GoogleAuthModel() {
    }

    /**
     * Builds the client only on the first call, and the token audience is read from
     * UserDataModel's google_token at that moment. Changing that value later does not affect an
     * existing client. The lock stops concurrent callers from creating two clients.
     */
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            if (mGoogleSignInClient == null) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(UserDataModel.getInstance().google_token)
                        .requestEmail()
                        .build();
                mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            }
        }
    }

    /**
     * Lets the start methods work without an explicit earlier init call.
     */
    private void ensureClient(Activity activity) {
        if (mGoogleSignInClient == null && activity != null) {
            init(activity);
        }
    }

    public void startGoogleLogin(Activity activity, GoogleAuthListener listener) {
        if (activity == null || activity.isFinishing()) {
            SDKLog.d(TAG, "startGoogleLogin: Activity is null or finishing");
            return;
        }
        ensureClient(activity);
        if (mGoogleSignInClient == null) {
            return;
        }
        mAuthListener = listener;
        mLastActivity = new WeakReference<>(activity);

        // 先退出旧账号
        mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                StartLogModel.getInstance().postLog("2082", "谷歌登录", "成功");
                launchSignInForLogin();
            }
        });
    }

    public void startGoogleBind(Activity activity, GoogleAuthListener listener) {
        if (activity == null || activity.isFinishing()) {
            SDKLog.d(TAG, "startGoogleBind: Activity is null or finishing");
            return;
        }
        ensureClient(activity);
        if (mGoogleSignInClient == null) {
            return;
        }
        mAuthListener = listener;
        mLastActivity = new WeakReference<>(activity);

        mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The reference is read again here because the Activity may have finished while
                // sign-out was running.
                Activity currentActivity = mLastActivity != null ? mLastActivity.get() : null;
                if (currentActivity != null && !currentActivity.isFinishing()) {
                    Log.d(TAG, "调用检查谷歌绑定账号");
                    currentActivity.startActivityForResult(
                            mGoogleSignInClient.getSignInIntent(),
                            REQUEST_CODE_GOOGLE_BIND
                    );
                }
            }
        });
    }

    private void launchSignInForLogin() {
        Activity activity = mLastActivity != null ? mLastActivity.get() : null;
        if (activity == null || activity.isFinishing()) {
            SDKLog.d(TAG, "googleLogin: Activity is null or finishing");
            return;
        }
        if (mGoogleSignInClient == null) {
            return;
        }
        activity.startActivityForResult(
                mGoogleSignInClient.getSignInIntent(),
                REQUEST_CODE_GOOGLE_LOGIN
        );
    }

    /**
     * The host calls this for every result; any other request code is ignored. The result code is
     * not needed because GoogleSignIn reads the outcome from the Intent.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode != REQUEST_CODE_GOOGLE_LOGIN && requestCode != REQUEST_CODE_GOOGLE_BIND) {
            return;
        }
        SDKLog.d(TAG, "GoogleAuthModel.onActivityResult requestCode=" + requestCode + " data=" + data);
        if (requestCode == REQUEST_CODE_GOOGLE_LOGIN) {
            handleGoogleLoginResult(data);
        } else {
            handleGoogleBindResult(data);
        }
    }

    private void handleGoogleLoginResult(Intent data) {
        SDKLog.d(TAG, "onActivityResult谷歌正常登陆");
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        googleLoginCallbackResult(task);
    }

    private void handleGoogleBindResult(Intent data) {
        SDKLog.d(TAG, "onActivityResult谷歌绑定账号");
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        googleBandAccountResult(task);
    }

    /**
     * Captures the activity and listener once, so a flow started after this point does not
     * redirect these callbacks. No status code is inspected, so an ApiException with status
     * CANCELED goes to onError here, unlike the bind path.
     */
    private void googleLoginCallbackResult(final Task<GoogleSignInAccount> task) {
        Log.d(TAG, "谷歌登陆  google_login_callBackResult回调：" + task);
        Log.d(TAG, "谷歌登陆回调  isCanceled：" + task.isCanceled()
                + "  isComplete：" + task.isComplete()
                + "  isSuccessful：" + task.isSuccessful());

        final Activity activity = mLastActivity != null ? mLastActivity.get() : null;
        final GoogleAuthListener listener = mAuthListener;

        final OnCanceledListener canceledListener = new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.d(TAG, "谷歌登陆  addOnCanceledListener");
                if (listener != null) {
                    listener.onCancel();
                }
            }
        };

        final OnSuccessListener<GoogleSignInAccount> successListener = new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount account) {
                Log.d(TAG, "谷歌登陆  addOnSuccessListener");
                String idToken = account.getIdToken();
                String email = account.getEmail();
                // A missing email becomes an empty string, but idToken is passed on even when it
                // is null.
                email = email == null ? "" : email;
                Log.d(TAG, "谷歌登陆获取的数据idToken:" + (idToken != null ? "***" : "null") + "  Email: " + account.getEmail());
                if (listener != null) {
                    listener.onLoginSuccess(idToken, email);
                }
            }
        };

        final OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "谷歌登陆  addOnFailureListener toString:" + e.toString());
                Log.d(TAG, "谷歌登陆  addOnFailureListener getMessage:" + e.getMessage());
                String msg = e.getMessage();
                msg = msg == null ? "" : msg;
                if (listener != null) {
                    listener.onError(msg);
                }
            }
        };

        if (activity != null) {
            task.addOnCanceledListener(activity, canceledListener);
            task.addOnSuccessListener(activity, successListener);
            task.addOnFailureListener(activity, failureListener);
        } else {
            task.addOnCanceledListener(canceledListener);
            task.addOnSuccessListener(successListener);
            task.addOnFailureListener(failureListener);
        }
    }

    /**
     * getResult rethrows the stored ApiException, so its status code decides between cancel and
     * error. Success is reported only when an ID token is present; a null token ends the flow with
     * no callback.
     */
    private void googleBandAccountResult(Task<GoogleSignInAccount> task) {
        GoogleAuthListener listener = mAuthListener;
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account.getIdToken();
            Log.d(TAG, "用作谷歌绑定token: " + (idToken != null ? "***" : "null"));
            SDKLog.d(TAG, "用作谷歌绑定token: " + (idToken != null ? "***" : "null"));
            if (listener != null && idToken != null) {
                listener.onBindSuccess(idToken);
            }
        } catch (ApiException e) {
            Log.d(TAG, "googleBandAccountResult error:", e);
            SDKLog.d(TAG, "googleBandAccountResult ApiException status=" + e.getStatusCode() + " msg=" + e.getMessage());
            if (listener != null) {
                if (e.getStatusCode() == CommonStatusCodes.CANCELED) {
                    listener.onCancel();
                } else {
                    String msg = e.getMessage();
                    if (msg == null) {
                        // For example, a status of 7 with a null message is reported as the text
                        // "7".
                        msg = String.valueOf(e.getStatusCode());
                    }
                    listener.onError(msg);
                }
            }
        }
    }

    public interface GoogleAuthListener {
        void onLoginSuccess(String idToken, String email);

        void onBindSuccess(String idToken);

        void onCancel();

        void onError(String message);
    }
}

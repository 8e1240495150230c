/*
 * Wraps the Facebook SDK for login, account binding and link, photo and video sharing, behind one
 * lazily created instance. A single CallbackManager is created once in init and registered with
 * LoginManager. It receives every login and share-dialog result, so the host activity must forward
 * its onActivityResult here. startFacebookLogin and startFacebookBind store the listener, the
 * calling activity (weakly) and a bind flag before starting the login, and the LoginManager
 * callbacks read that shared state to choose what to report. fbShare routes by share-type code,
 * and video sharing resumes from onActivityResult after a picker returns; each share stage is
 * reported through fbShareLog.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;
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

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookModel {
    private static final String TAG = "GoogleSDK";
    /**
     * Request code checked in onActivityResult for image-share results, whose handler only logs.
     */
    public static final int REQUEST_CODE_FB_IMAGE_SHARE = 4000;
    /**
     * Used both to launch the video picker and to recognise its result, which then leads to
     * fbVideoShare.
     */
    public static final int REQUEST_CODE_FB_VIDEO_SHARE = 5000;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile FacebookModel sInstance;
    /**
     * Cached pool that creates threads on demand; here it only runs the delayed bind-success
     * notification.
     */
    private static final ExecutorService sBackgroundExecutor = Executors.newCachedThreadPool();

    /**
     * Stays null until init runs; onActivityResult forwards nothing while it is null.
     */
    private CallbackManager mCallbackManager;
    private FacebookAuthListener mAuthListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak so a closed activity can be garbage collected; the login callbacks check it is still
     * alive and not finishing before notifying the listener.
     */
    private WeakReference<Activity> mLastAuthActivity;
    /**
     * True only while a bind attempt is in flight; each LoginManager callback that sees it set
     * clears it, so it governs a single attempt.
     */
    private volatile boolean mPendingBind;
    /**
     * Activity that launched the video picker, kept so the picker result can open the share dialog
     * on the same screen.
     */
    private WeakReference<Activity> mVideoPickHost;

    /**
     * Checks once without the lock for speed and again inside it, so concurrent first calls still
     * create exactly one instance.
     */
    public static FacebookModel getInstance() {
        if (sInstance == null) {
            synchronized (FacebookModel.class) {
                if (sInstance == null) {
                    sInstance = new FacebookModel();
                }
            }
        }
        return sInstance;
    }

    private FacebookModel() {
    }

    /**
     * Success callbacks receive the Facebook user ID and access token; onCancel and onError are
     * only delivered for plain logins, never for binds.
     */
    public interface FacebookAuthListener {
        void onLoginSuccess(String facebookId, String token);
        void onBindSuccess(String facebookId, String token);
        void onCancel();
        void onError(String reason);
    }

    /**
     * The null check inside the lock makes repeated calls register only one LoginManager callback,
     * so results are never delivered twice.
     */
    public void init(Activity activity) {
        synchronized (this) {
            if (mCallbackManager == null) {
                mCallbackManager = CallbackManager.Factory.create();
                // LoginManager is process-wide, so this one registration routes every later login,
                // from any activity, to the handle methods below.
                LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginManagerSuccess();
                    }

                    @Override
                    public void onCancel() {
                        handleLoginManagerCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        handleLoginManagerError(error);
                    }
                });
            }
        }
    }

    /**
     * With a null activity nothing is initialised, and the CallbackManager stays null.
     */
    private void ensureInit(Activity activity) {
        if (mCallbackManager == null && activity != null) {
            init(activity);
        }
    }

    private Activity getLastAuthActivity() {
        return mLastAuthActivity != null ? mLastAuthActivity.get() : null;
    }

    public void startFacebookLogin(Activity activity, FacebookAuthListener listener) {
        startFacebookAuth(activity, false, listener);
    }

    public void startFacebookBind(Activity activity, FacebookAuthListener listener) {
        startFacebookAuth(activity, true, listener);
    }

    /**
     * State is set before the login starts because the callbacks read mPendingBind and
     * mAuthListener; a second call before the first finishes overwrites them, so only the latest
     * listener is notified.
     */
    private void startFacebookAuth(Activity activity, boolean bindAccount, FacebookAuthListener listener) {
        ensureInit(activity);
        mLastAuthActivity = activity != null ? new WeakReference<>(activity) : null;
        mPendingBind = bindAccount;
        mAuthListener = listener;
        loginWithFacebook(activity);
    }

    /**
     * The listener is captured first so the delayed callbacks below still reach it even if a later
     * auth call replaces mAuthListener. If there is no current token, the getApplicationId call
     * throws and the catch shows the exception text on the host.
     */
    private void handleLoginManagerSuccess() {
        final FacebookAuthListener listener = mAuthListener;
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Log.d(TAG, "facebookd登陆成功"
                    + "\n ApplicationId:" + accessToken.getApplicationId()
                    + "\n UserId:" + accessToken.getUserId());
            // Starts an asynchronous email lookup; the success notification below does not wait
            // for it.
            getFbEmail();
            if (mPendingBind) {
                mPendingBind = false;
                Log.d(TAG, "调用Facebook账号绑定");
                final String facebookUserId = accessToken.getUserId();
                final String facebookToken = accessToken.getToken();
                // Bind success is delivered about 500 ms later on a pool thread, not the main
                // thread, so a listener that touches UI must switch threads itself.
                sBackgroundExecutor.execute(() -> {
                    try {
                        Thread.sleep(500);
                        final Activity host = getLastAuthActivity();
                        if (host != null && !host.isFinishing() && listener != null) {
                            listener.onBindSuccess(facebookUserId, facebookToken);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        Log.d(TAG, "bind flow wait interrupted:" + e);
                    }
                });
            } else {
                final String facebookId = accessToken.getUserId();
                final String facebookToken = accessToken.getToken();
                // Login success is posted to the main thread 500 ms later and is dropped if the
                // host activity is gone or finishing by then.
                mMainHandler.postDelayed(() -> {
                    final Activity host = getLastAuthActivity();
                    if (host != null && !host.isFinishing() && listener != null) {
                        listener.onLoginSuccess(facebookId, facebookToken);
                    }
                }, 500);
            }
        } catch (Exception e) {
            final Activity host = getLastAuthActivity();
            if (host != null) {
                CommonModel.getInstance().showMsg(host, e.toString());
            }
            Log.d(TAG, "initFacebook error:" + e.toString());
        }
    }

    /**
     * During a bind, cancel only clears the flag and returns, so the bind listener is not told
     * about it.
     */
    private void handleLoginManagerCancel() {
        try {
            if (mPendingBind) {
                mPendingBind = false;
                return;
            }
            if (mAuthListener != null) {
                mAuthListener.onCancel();
            }
            Log.d(TAG, "facebook登陆取消");
        } catch (Exception e) {
            final Activity host = getLastAuthActivity();
            if (host != null) {
                Toast.makeText(host, ResourceUtils.getString(host, "login_cancel") + ": " + e, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same bind rule as cancel; a null exception is reported to the listener as "login error".
     */
    private void handleLoginManagerError(FacebookException exception) {
        if (mPendingBind) {
            mPendingBind = false;
            return;
        }
        if (mAuthListener != null) {
            mAuthListener.onError(exception != null ? exception.toString() : "login error");
        }
        Log.d(TAG, "facebook登陆失败 exception：" + exception);
    }

    /**
     * Graph "me" request asking only for the email field. When the field is present it is stored
     * in UserDataModel.fb_email. A null response or a missing field leaves the previous value
     * untouched.
     */
    private void getFbEmail() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(), (object, graphResponse) -> {
                    if (object == null) {
                        SDKLog.d(TAG, "get_fb_email: GraphResponse object is null");
                        return;
                    }
                    try {
                        // 获取email字段，若用户允许则可以获取，否则无法获取
                        if (object.has("email")) {
                            String email = object.getString("email");
                            Log.d(TAG, "Facebook email: " + email);
                            SDKLog.d(TAG, "Facebook email:" +email);
                            UserDataModel.getInstance().fb_email = email;
                        } else {
                            Log.d(TAG, "Email field is not available in the Facebook response.");
                            SDKLog.d(TAG, "get_fb_email: email field not available");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Failed to parse Facebook response JSON: " + e.getMessage());
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "email"); // 请求获取email字段
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Logging out first clears any cached session, so the user always passes through the login
     * flow with public_profile and email requested. The token check that follows only logs.
     */
    private void loginWithFacebook(Activity activity) {
        LoginManager.getInstance().logOut();
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            Log.d(TAG, "检查Facebook的token有效性 isLoggedIn：" + isLoggedIn + "   accessToken:" + accessToken);
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        } catch (Exception e) {
            Activity host = activity != null ? activity : getLastAuthActivity();
            if (host != null) {
                CommonModel.getInstance().showMsg(host, e.toString());
            }
            Log.d(TAG, "loginWithFacebook error:" + e.toString());
        }
    }

    /**
     * Forwards every result to the CallbackManager first so that login and share dialogs receive
     * theirs, then handles this class's own request codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_FB_IMAGE_SHARE) {
            handleFacebookImageShareResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_FB_VIDEO_SHARE) {
            handleFacebookVideoShareResult(resultCode, data);
        }
    }

    private void handleFacebookImageShareResult(int resultCode, Intent data) {
        Log.d(TAG, "获取fb图片分享");
    }

    /**
     * Acts only on RESULT_OK with a non-null intent. The picker's host activity is preferred,
     * falling back to the last auth activity.
     */
    private void handleFacebookVideoShareResult(int resultCode, Intent data) {
        Log.d(TAG, "获取fb视频分享");
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri selectedVideoUri = data.getData();
            try {
                Activity host = mVideoPickHost != null ? mVideoPickHost.get() : null;
                fbVideoShare(selectedVideoUri, host != null ? host : getLastAuthActivity());
            } catch (Exception e) {
                Log.d(TAG, "获取fb视频分享 error:" + e.toString());
            }
        }
    }

    /**
     * "10" shares url as a link with the description as quote. "11" treats url as a local image
     * file path. "12" opens the video picker and ignores url and description. Any other code does
     * nothing.
     */
    public void fbShare(String shareType, String url, String decription, Activity activity) {
        ensureInit(activity);
        if (shareType.equals("10")) {
            fbUrlShare(url, decription, activity);
        } else if (shareType.equals("11")) {
            getFbShareImg(url, activity);
        } else if (shareType.equals("12")) {
            getFbShareVideo(activity);
        }
    }

    /**
     * Stage 5010 with type "1" is logged before any check, so it is recorded even when the
     * activity is gone and no dialog opens.
     */
    private void fbUrlShare(String url, String decription, Activity activity) {
        fbShareLog("5010", "成功", "1");
        if (!Phoneuitl.not_empty(decription)) {
            decription = "";
        }

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(decription)
                .build();
        // The content is built first, but the dialog is only opened on a live activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show(shareLinkContent);
        // The three callbacks log stages 5021 (success), 5023 (cancel) and 5022 (error, with the
        // exception text), all with share type "1".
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
            public void onError(FacebookException e) {
                SDKLog.d(TAG, "链接分享 失败：" + e.toString());
                fbShareLog("5022", "失败:" + e.toString(), "1");
            }
        });
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or undecodable file, which is reported
     * to the user as a message instead of sharing.
     */
    private void getFbShareImg(String fbShareImg, Activity activity) {
        try {
            Bitmap bitmapSrc = BitmapFactory.decodeFile(fbShareImg);
            if (bitmapSrc != null) {
                fbImgShare(bitmapSrc, activity);
            } else if (activity != null) {
                CommonModel.getInstance().showMsg(activity, "the Bitmap is null");
            }
        } catch (Exception e) {
            if (activity != null) {
                CommonModel.getInstance().showMsg(activity, e.toString());
            }
        }
    }

    /**
     * Stage 5010 with type "2" is logged before the switch to the UI thread, so it is recorded
     * even if runOnUi drops the dialog.
     */
    private void fbImgShare(final Bitmap image, final Activity activity) {
        fbShareLog("5010", "成功", "2");
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                SDKLog.d(TAG, "fb_img_share：" + image);
                SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(image).build();
                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                        .addPhoto(sharePhoto)
                        .build();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                ShareDialog shareDialog = new ShareDialog(activity);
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
                    public void onError(FacebookException e) {
                        SDKLog.d(TAG, "照片分享 失败：" + e.toString());
                        fbShareLog("5022", "失败:" + e.toString(), "2");
                    }
                });
            }
        });
    }

    /**
     * The host is stored before the launch so onActivityResult can find it. With a null activity
     * the stored reference is cleared, and with a null or finishing activity no picker starts.
     */
    private void getFbShareVideo(Activity activity) {
        mVideoPickHost = activity != null ? new WeakReference<>(activity) : null;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        if (activity != null && !activity.isFinishing()) {
            activity.startActivityForResult(intent, REQUEST_CODE_FB_VIDEO_SHARE);
        }
    }

    /**
     * Logs stage 5010 with type "3", then builds and shows a video share from the picked local URI
     * on the UI thread, reporting 5021, 5023 or 5022 like the other shares.
     */
    private void fbVideoShare(Uri videoFileUri, final Activity activity) {
        fbShareLog("5010", "成功", "3");
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                SDKLog.d(TAG, "fb_vedio_share：" + videoFileUri);
                ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(videoFileUri)
                        .build();
                ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .build();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                ShareDialog shareDialog = new ShareDialog(activity);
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
     * Builds the form fields open_id, session_id, step and result from UserDataModel and the
     * arguments. For example, share_type "2" adds share_content {"share_type":"2"}. The request is
     * sent asynchronously and its response or failure is only logged.
     */
    public void fbShareLog(String step, String result, String share_type) {
        HashMap<String, String> map = new HashMap();
        map.put("open_id", UserDataModel.getInstance().open_id);
        map.put("session_id", UserDataModel.getInstance().start_up_session_id);
        map.put("step", step);
        map.put("result", result);
        // An empty share_type omits share_content entirely.
        if (share_type.length() > 0) {
            try {
                JSONObject json_infos = new JSONObject();
                json_infos.put("share_type", share_type);
                map.put("share_content", json_infos.toString());
            } catch (Exception e) {
                SDKLog.d(TAG, "share_content error：" + e.toString());
            }
        }
        // The sign is computed from the map before its own entry is added, so it covers every
        // field except sign.
        String sign = UserDataModel.getMD5Sing1(map);
        map.put("sign", sign);

        SDKLog.d(TAG, "fbShareLog params：" + map);
        OkHttp.post(UserDataModel.getInstance().getBase_log_url() + "/logs/fbShare",
                map, new OkCallback() {
                    @Override
                    public void onResponse(String response) {
                        SDKLog.d(TAG, "step: " + step + " : result :" + result + "   response:" + response);
                    }

                    @Override
                    public void onFailure(String error_message) {
                        SDKLog.d(TAG, "fb日志打点发生错误：" + error_message);
                    }
                });
    }

    /**
     * Drops the action when the activity is null, finishing or destroyed. Otherwise it runs inline
     * on the main thread or is posted there from other threads, so from the main thread the dialog
     * opens before this method returns.
     */
    private void runOnUi(Activity activity, Runnable action) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            SDKLog.d(TAG, "Activity is dead, drop UI operation.");
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mMainHandler.post(action);
        }
    }
}

/*
 * Plays a launch splash video, then hands off to whichever activity answers the intent action
 * stored under splash_action in linkconfig.xml. onCreate goes straight to start_activity when
 * not_splash is "1", when getSysApi reports 23 or lower, or when setup throws. Otherwise initView
 * plays the video and its completion listener calls start_activity. have_init lets only the first
 * hand-off run, and onRestart retries it when the user returns. getPushNotifications always runs
 * at the end of onCreate, storing the push JSON in UserDataModel and passing it and any
 * customer_feedback data to registered callbacks.
 */
package com.android.splus.sdk.apiinterface.splash;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.PayManager;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.StartLogModel;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开机闪屏
 * 开机闪屏启动页面
 * splash_action 开机闪屏跳转类
 * have_init 已经跳入主类
 */
public class LinkSplashActivity extends Activity {

    public static final String TAG = "LinkSplashActivity--";
    /**
     * Set when the hand-off runnable runs; start_activity checks it so the video completion, the
     * error paths and onRestart cannot start the target twice.
     */
    private boolean have_init = false;
    private SurfaceView mSurfaceView;
    /**
     * Resolved lazily in initView; stays null when the video path is never taken, which
     * start_activity checks before pausing.
     */
    private CustomVideoView customVideoView;
    private boolean is_pro = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate----");
        String not_splash = UserDataModel.getInstance().not_splash;
        Log.d(TAG, "onCreate----not_splash：" + not_splash + "  showvn:" + UserDataModel.getInstance().show_vn);
        if (not_splash.equals("1")) {
            start_activity();
        } else {
            String package_id = UserDataModel.getInstance().package_id;
            String show_vn = UserDataModel.getInstance().show_vn;
            // Package ids 21, 20, 39, or show_vn equal to "1", select the alternate layout;
            // initView repeats the same test so the video matches the layout.
            if (package_id.equals("21") || package_id.equals("20") || package_id.equals("39") || show_vn.equals("1")) {
                setContentView(ResourceUtils.getLayout(this, "activity_link_splash_vi"));
            } else {
                setContentView(ResourceUtils.getLayout(this, "activity_link_splash"));
            }
            // Logged before the API check, so the splash-start event is recorded even when the
            // video ends up skipped.
            StartLogModel.getInstance().start_up2020(this, "2020", "启动闪屏页面", "成功");
            try {
                int sysApi = Phoneuitl.getSysApi();
                // Only above 23 is the video played; otherwise, and on any exception from the
                // check or from initView, the hand-off happens at once.
                if (sysApi > 23) {
                    initView();
                } else {
                    start_activity();
                }
            } catch (Exception e) {
                start_activity();
            }
        }
        // Runs on every path. When start_activity was called from onCreate, runOnUiThread executes
        // its runnable immediately because this is the UI thread, so finish has already been
        // requested, yet getIntent still returns the launch intent and its extras.
        getPushNotifications();// 获取推送数据
    }

    private void initView() {
        if (customVideoView == null) {
            // Looked up only once, so a repeated call reuses the same view.
            customVideoView = ResourceUtils.findViewByIdName(this, CustomVideoView.class, "customVV");
        }
        String package_id = UserDataModel.getInstance().package_id;
        String show_vn = UserDataModel.getInstance().show_vn;
        if (package_id.equals("21") || package_id.equals("20") || package_id.equals("39") || show_vn.equals("1")) {
            customVideoView.setVideoPath(ResourceUtils.getRawResourcePath(LinkSplashActivity.this, "splash_vi_b_pro"));
        } else {
            customVideoView.setVideoPath(ResourceUtils.getRawResourcePath(LinkSplashActivity.this, "splash_b_pro"));
        }
        // Normal end of the splash: the video finishing triggers the hand-off.
        customVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                start_activity();
            }
        });
        // If starting playback throws, the hand-off is done at once instead of waiting for a
        // completion that may never come.
        try {
            if (customVideoView != null) {
                customVideoView.start();
            } else {
                start_activity();
            }
        } catch (Exception e) {
            start_activity();
        }
    }

    /**
     * 跳入对应游戏
     */
    public void start_activity() {
        // Once the runnable has set have_init, later calls do nothing. Example: the video
        // completes and the hand-off runs, then onRestart fires and this check returns
        // immediately.
        if (!have_init) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The action is reread from linkconfig.xml on each hand-off and stored in
                        // UserDataModel, where the fallback path below reads it.
                        Properties pro = PayManager.getInstance().readXMLToPropertites(LinkSplashActivity.this, "linkconfig.xml");
                        UserDataModel.getInstance().splash_action = pro.getProperty("splash_action").trim();
                        if (customVideoView != null) {
                            // Playback is paused so it stops before the next activity opens.
                            customVideoView.pause();
                        }
                        StartLogModel.getInstance().start_up2021("2021", "启动闪屏完毕", "成功");
                        have_init = true;
                        // An implicit intent: the target is whichever activity declares this
                        // action with the DEFAULT category in its intent filter, which
                        // startActivity requires for implicit intents.
                        Intent intent = new Intent();
                        intent.setAction(UserDataModel.getInstance().splash_action);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(intent);
                        // Finishing removes the splash from the back stack, so Back from the
                        // target does not return here.
                        finish();
                    }
                });
            } catch (Exception e) {
                // Fallback if posting the runnable throws: performs the same hand-off directly,
                // but uses whatever splash_action is already in UserDataModel instead of reading
                // the config.
                StartLogModel.getInstance().start_up2021("2021", "启动闪屏完毕", "成功");
                have_init = true;
                Intent intent = new Intent();
                intent.setAction(UserDataModel.getInstance().splash_action);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
                finish();
                SDKLog.d(TAG, "start_activity error:" + e);
            }

        }
    }

    /**
     * 获取推送信息
     */
    private void getPushNotifications() {
        // Each extra is copied as a string only when its key exists and its value is non-null;
        // otherwise it stays an empty string. udid and message_id are used only for the click
        // report.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                String title = "";
                if (bundle.containsKey("title")) { // 推送标题
                    Object _title = bundle.get("title");
                    if (_title != null) {
                        title = _title.toString();
                    }
                }
                String body = "";
                if (bundle.containsKey("body")) { // 推送内容
                    Object _body = bundle.get("body");
                    if (_body != null) {
                        body = _body.toString();
                    }
                }
                String pext = ""; // 透传信息(json字符串)
                if (bundle.containsKey("pext")) {
                    Object _pext = bundle.get("pext");
                    if (_pext != null) {
                        pext = _pext.toString();
                        Log.d("GetNoticeData", "LinkSplashActivity getPushNotifications _pext:" + pext);
                    }
                }
                String udid = ""; // 点击上报字段
                if (bundle.containsKey("udid")) {
                    Object _udid = bundle.get("udid");
                    if (_udid != null) {
                        udid = _udid.toString();
                    }
                }
                String message_id = ""; // 点击上报字段
                if (bundle.containsKey("message_id")) {
                    Object _msg_id = bundle.get("message_id");
                    if (_msg_id != null) {
                        message_id = _msg_id.toString();
                    }
                }
                // pext goes in as a plain string, not as nested JSON, so a receiver must parse it
                // again. Example: title "A", no body, no pext gives
                // {"title":"A","body":"","pext":""}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", title);
                jsonObject.put("body", body);
                jsonObject.put("pext", pext);
                // Stored before the callback check, so the data is kept even when no push callback
                // has been registered yet.
                UserDataModel.getInstance().push_jsonStr = jsonObject.toString();
                if (UserDataModel.getInstance().pushNotificationsCallBack != null && jsonObject.toString().length() > 1) { // 确保数据存在
                    UserDataModel.getInstance().pushNotificationsCallBack.pushData(UserDataModel.getInstance().push_jsonStr);
                } else {
                    Log.d("GetNoticeData", "LinkSplashActivity 没有实现通知接收方法");
                }
                // Runs whether or not the callback fired; the click report below is sent with
                // empty strings for any missing field.
                dealCustomerFeedback(pext); // 处理外回调字段
                CommonModel.getInstance().news_click_statistics(message_id, udid, pext);
            } catch (JSONException e) {
                // 捕获数据格式异常
                Log.e("GetNoticeData", "JSONException in getPushNotifications: ", e);
            }
        } else {
            Log.d("GetNoticeData", "LinkSplashActivity 推送消息________bundle__________ is null");
        }
        SDKLog.d("GetNoticeData", "LinkSplashActivity 推送消息________bundle__________" + bundle);
    }

    /**
     * 处理 CustomerFeedback 信息
     *
     * @param pext 接收pext json
     */
    private void dealCustomerFeedback(String pext) {
        Log.d(TAG, "LinkSplashActivity dealCustomerFeedback dataString:" + pext);
        try {
            // Skipped entirely when pext is empty or initialisation has not succeeded. Example:
            // pext {"notice_data":{"customer_feedback":{"data":1}}} calls customerFeedbackCallback
            // with "1" and the whole customer_feedback object text, not just its data value.
            if (Phoneuitl.not_empty(pext) && UserDataModel.getInstance().initSuccess) {
                JSONObject pextObject = new JSONObject(pext);
                if (pextObject.has("notice_data")) {
                    // getJSONObject throws JSONException when notice_data or customer_feedback is
                    // not an object; that is caught below and only logged.
                    JSONObject noticeData = pextObject.getJSONObject("notice_data"); // 获取 notice_data 对象
                    String s = noticeData.toString();
                    Log.d(TAG, "LinkSplashActivity Notice Data: " + s);
                    if (noticeData.has("customer_feedback")) {
                        JSONObject customerFeedback = noticeData.getJSONObject("customer_feedback");  // 获取 customer_feedback 对象
                        if (customerFeedback != null && customerFeedback.has("data")) {
                            String data = customerFeedback.toString(); // 获取 customer_feedback 对象原始字符串
                            if (UserDataModel.getInstance().customerFeedbackCallback != null) {
                                UserDataModel.getInstance().customerFeedbackCallback.callback("1", data);
                            }
                        } else {
                            Log.d(TAG, "LinkSplashActivity get_customer_feedback 没有data");
                        }
                    }
                } else {
                    Log.d(TAG, "LinkSplashActivity Notice data not found in pext JSON");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "LinkSplashActivity Error parsing pext JSON: " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKLog.d(TAG, "onActivityResult");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKLog.d(TAG, "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKLog.d(TAG, "onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example after the user left during the video, continues
        // to the target; if the hand-off already ran, have_init makes this a no-op.
        start_activity();
        SDKLog.d(TAG, "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKLog.d(TAG, "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKLog.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKLog.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKLog.d(TAG, "onDestroy");
    }
}

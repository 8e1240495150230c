/*
 * Shows a static splash image for a fixed time, fades it out, then hands off to the activity
 * registered for the splash_action in linkconfig.xml. onCreate hands off immediately when
 * not_splash is "1". Otherwise it picks the image by the same package_id/show_vn test as the video
 * splash and schedules two chained Handler callbacks, the second of which calls start_activity.
 * Push-notification extras are processed at the end of onCreate on every path, stored in
 * UserDataModel and passed to the registered push and customer-feedback callbacks.
 */
package com.android.splus.sdk.apiinterface.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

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

public class LinkSplashImageActivity extends Activity {

    public static final String TAG = "LinkSplashImageActivity";


    /**
     * SPLASH_DELAY 闪屏时长
     */
    private static final long SPLASH_DELAY = 1000;

    /**
     * SPLASH_OUT 闪屏淡出动画时长
     */
    private static final long SPLASH_OUT = 250;

    /**
     * have_init  是否已经初始化
     */
    private boolean have_init = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate----");

        String not_splash = UserDataModel.getInstance().not_splash;

        if (not_splash.equals("1")) {
            start_activity();
        } else {
            String package_id = UserDataModel.getInstance().package_id;
            String show_vn = UserDataModel.getInstance().show_vn;
            setContentView(ResourceUtils.getLayout(this, "activity_link_splash_image"));
            final ImageView imageView = ResourceUtils.findViewByIdName(this, ImageView.class, "image_bg");
            // Package ids 21, 20, 39, or show_vn equal to "1", choose the alternate image; the
            // layout is the same in both cases.
            if (package_id.equals("21") || package_id.equals("20") || package_id.equals("39") || show_vn.equals("1")) {
                imageView.setImageResource(ResourceUtils.getDrawable(this, "link_splash_img_vi"));
            } else {
                imageView.setImageResource(ResourceUtils.getDrawable(this, "link_splash_upjoy"));
            }

            try {
                // Handler() with no arguments binds to the current looper, the main thread in
                // onCreate, so both runnables run on the UI thread. The first runs after 1000 +
                // 250 = 1250 ms and starts the fade; the second waits the fade's 250 ms, so the
                // hand-off comes about 1500 ms after onCreate.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        //Fade Out
                        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                        fadeOut.setDuration(SPLASH_OUT);
                        imageView.startAnimation(fadeOut);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Logged only when the timed path completes, so skipping the
                                // splash via not_splash records no start event here.
                                StartLogModel.getInstance().start_up2020(LinkSplashImageActivity.this, "2020", "启动闪屏页面", "成功");
                                // The fade has no fill-after, so the view would return to full
                                // opacity when it ends; hiding it here keeps it from reappearing
                                // before the hand-off.
                                imageView.setVisibility(View.GONE);
                                start_activity();
                            }
                        }, fadeOut.getDuration());
                    }
                }, SPLASH_DELAY + SPLASH_OUT);
            } catch (Exception e) {
                start_activity();
            }
        }
        // Runs on every path; when not_splash is "1" the hand-off runnable has already executed
        // synchronously on the UI thread, but getIntent still returns the launch extras.
        getPushNotifications();// 获取推送数据
    }

    /**
     * 跳入对应游戏
     */
    public void start_activity() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The config is read inside the runnable, on the UI thread; the value is saved
                    // in UserDataModel, which the fallback path reuses.
                    Properties pro = PayManager.getInstance().readXMLToPropertites(LinkSplashImageActivity.this, "linkconfig.xml");
                    UserDataModel.getInstance().splash_action = pro.getProperty("splash_action").trim();

                    StartLogModel.getInstance().start_up2021("2021", "启动闪屏完毕", "成功");

                    // Implicit intent resolved by action plus CATEGORY_DEFAULT, which a target's
                    // intent filter must declare to match startActivity.
                    Intent intent = new Intent();
                    intent.setAction(UserDataModel.getInstance().splash_action);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                    // Finishing drops the splash from the back stack.
                    finish();
                }
            });
        } catch (Exception e) {
            // Used only when posting the runnable throws; splash_action comes from UserDataModel
            // as last stored, without rereading linkconfig.xml.
            StartLogModel.getInstance().start_up2021("2021", "启动闪屏完毕", "成功");

            Intent intent = new Intent();
            intent.setAction(UserDataModel.getInstance().splash_action);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
            finish();
            SDKLog.d(TAG, "start_activity error:" + e);
        }
    }

    /**
     * 获取推送信息
     */
    private void getPushNotifications() {
        // Missing keys and null values become empty strings; only title, body and pext go into the
        // JSON, while udid and message_id feed the click report.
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
                        Log.d("GetNoticeData", "LinkSplashImageActivity getPushNotifications _pext:" + pext);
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
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", title);
                jsonObject.put("body", body);
                jsonObject.put("pext", pext);
                // Saved before the callback check so the payload is kept even when
                // pushNotificationsCallBack is null.
                UserDataModel.getInstance().push_jsonStr = jsonObject.toString();
                if (UserDataModel.getInstance().pushNotificationsCallBack != null && jsonObject.toString().length() > 1) { // 确保数据存在
                    UserDataModel.getInstance().pushNotificationsCallBack.pushData(UserDataModel.getInstance().push_jsonStr);
                } else {
                    Log.d("GetNoticeData", "LinkSplashImageActivity 没有实现通知接收方法");
                }
                // Customer-feedback parsing and the click report run whether or not a push
                // callback exists.
                dealCustomerFeedback(pext); // 处理外回调字段
                CommonModel.getInstance().news_click_statistics(message_id, udid, pext);
            } catch (JSONException e) {
                // 捕获数据格式异常
                Log.e("GetNoticeData", "JSONException in getPushNotifications: ", e);
            }
        } else {
            Log.d("GetNoticeData", "LinkSplashImageActivity 推送消息________bundle__________ is null");
        }
        SDKLog.d("GetNoticeData", "LinkSplashImageActivity 推送消息________bundle__________" + bundle);
    }

    /**
     * 处理 CustomerFeedback 信息
     *
     * @param pext 接收pext json
     */
    private void dealCustomerFeedback(String pext) {
        Log.d(TAG, "LinkSplashImageActivity dealCustomerFeedback dataString:" + pext);
        try {
            // Requires non-empty pext and initSuccess. Example: pext
            // {"notice_data":{"customer_feedback":{"data":"x"}}} produces callback("1",
            // "{\"data\":\"x\"}"), the full customer_feedback text.
            if (Phoneuitl.not_empty(pext) && UserDataModel.getInstance().initSuccess) {
                JSONObject pextObject = new JSONObject(pext);
                if (pextObject.has("notice_data")) {
                    JSONObject noticeData = pextObject.getJSONObject("notice_data"); // 获取 notice_data 对象
                    String s = noticeData.toString();
                    Log.d(TAG, "LinkSplashImageActivity Notice Data: " + s);
                    if (noticeData.has("customer_feedback")) {
                        JSONObject customerFeedback = noticeData.getJSONObject("customer_feedback");  // 获取 customer_feedback 对象
                        // A customer_feedback object without a data key is only logged; a
                        // non-object value makes getJSONObject throw, which the catch below logs.
                        if (customerFeedback != null && customerFeedback.has("data")) {
                            String data = customerFeedback.toString(); // 获取 customer_feedback 对象原始字符串
                            if (UserDataModel.getInstance().customerFeedbackCallback != null) {
                                UserDataModel.getInstance().customerFeedbackCallback.callback("1", data);
                            }
                        } else {
                            Log.d(TAG, "LinkSplashImageActivity get_customer_feedback 没有data");
                        }
                    }
                } else {
                    Log.d(TAG, "LinkSplashImageActivity Notice data not found in pext JSON");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "LinkSplashImageActivity Error parsing pext JSON: " + e.getMessage());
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

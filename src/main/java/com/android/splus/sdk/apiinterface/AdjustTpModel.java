/*
 * Starts the Adjust attribution SDK from settings held in UserDataModel and turns its callbacks
 * into SDK records. The adid is stored in UserDataModel and in preferences through SPUtil, and is
 * uploaded by CommonModel whenever it changes. Session results and successful event results go to
 * CommonModel.adjust_uploadEvent. initAdjust must run once, after UserDataModel is filled in. It
 * sends the first-install event after 3000 ms on a worker thread and reads the adid again after
 * 1500 ms on the main thread. The preference keys "adjust_adid", "ad_first_send_have" and
 * "ad_first_send_haveadid" keep this state across launches.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;

/**
 * Holds no fields of its own besides the shared instance, so every call reads its configuration
 * from UserDataModel at the time it runs.
 */
public class AdjustTpModel {
    private static final String TAG = "AdjustTpModel";

    /**
     * Null until the first getInstance call, then reused for the life of the process.
     */
    private static volatile AdjustTpModel mAdjustTpModel;

    public AdjustTpModel() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances. Once the instance exists, the lock is skipped.
     */
    public static AdjustTpModel getInstance() {
        if (mAdjustTpModel == null) {
            synchronized (AdjustTpModel.class) {
                if (mAdjustTpModel == null) {
                    mAdjustTpModel = new AdjustTpModel();
                }
            }
        }
        return mAdjustTpModel;
    }

    /**
     * Builds the config, attaches all listeners, starts the SDK, then schedules the first-install
     * event and the delayed adid read. Listeners must be set before Adjust.onCreate, because the
     * config is handed over there.
     */
    public void initAdjust(final Application application) {

        SDKLog.d(TAG, "initAdjust token: " + UserDataModel.getInstance().adjust_token + "    first_event_token: " + UserDataModel.getInstance().adjust_first_event_token);

        AdjustConfig config = null;

        // The environment is always production. No other value is ever chosen here.
        config = new AdjustConfig(application, UserDataModel.getInstance().adjust_token, AdjustConfig.ENVIRONMENT_PRODUCTION);

        // Only adjust_secret_info1 is checked. If it is set, the id and all four info fields must
        // parse as long, or Long.parseLong throws and initAdjust stops before Adjust.onCreate.
        if (Phoneuitl.not_empty(UserDataModel.getInstance().adjust_secret_info1)) {
            config.setAppSecret(
                    Long.parseLong(UserDataModel.getInstance().adjust_secret_id),
                    Long.parseLong(UserDataModel.getInstance().adjust_secret_info1),
                    Long.parseLong(UserDataModel.getInstance().adjust_secret_info2),
                    Long.parseLong(UserDataModel.getInstance().adjust_secret_info3),
                    Long.parseLong(UserDataModel.getInstance().adjust_secret_info4));
        }

        // A null adid becomes "". UserDataModel and the start-up log are always updated. The
        // stored value is replaced and uploaded only when it differs, and unlike requestAdid, an
        // empty adid is also stored when the old value was not empty.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                SDKLog.d(TAG, "adjust_callback1 onAttributionChanged 返回数据：" + attribution.toString());
                String adid = attribution.adid;
                if (adid == null) {
                    adid = "";
                }
                UserDataModel.getInstance().adid = adid;
                StartLogModel.getInstance().start_up2000("2000", "获取adid", adid);
                String old_adid = (String) SPUtil.get(application, "adjust_adid", "");

                if (!adid.equals(old_adid)) {
                    //adid与之前记录的不一样更新adid
                    SPUtil.put(application, "adjust_adid", adid);
                    // The new adid is written to preferences before this upload, and the empty
                    // callback ignores the result.
                    CommonModel.getInstance().upload_devices_adid(application, "", new CommonCallBack() {
                        @Override
                        public void callback(String code, String message) {
                        }
                    });
                }
            }
        });

        // Every successful event is forwarded with code "1001". A success for the first-event
        // token sets ad_first_send_have to "1", which stops adjust_frist_Event from scheduling the
        // event on later launches.
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {

            @Override
            public void onFinishedEventTrackingSucceeded(
                    AdjustEventSuccess eventSuccessResponseData) {
                Log.d(TAG, "adjust_callback2 adjust 返回监听  Event success data: "
                        + eventSuccessResponseData.toString() + "   :" + eventSuccessResponseData.eventToken);
                if (eventSuccessResponseData.eventToken.equals(UserDataModel.getInstance().adjust_first_event_token)) {
                    SPUtil.put(application, "ad_first_send_have", "1");
                }

                CommonModel.getInstance().adjust_uploadEvent("1001", "onFinishedEventTrackingSucceeded",
                        eventSuccessResponseData.toString(), "", application);
            }
        });

        // Failed events are neither logged nor uploaded, so ad_first_send_have stays unset and the
        // first event is tried again on the next launch.
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {

            @Override
            public void onFinishedEventTrackingFailed(
                    AdjustEventFailure event) {

            }

        });

        // Session successes are forwarded with the same code "1001". The second argument labels
        // which callback produced the data.
        config.setOnSessionTrackingSucceededListener(new
                                                             OnSessionTrackingSucceededListener() {

                                                                 @Override
                                                                 public void
                                                                 onFinishedSessionTrackingSucceeded(
                                                                         AdjustSessionSuccess sessionSuccessResponseData) {
                                                                     Log.d(TAG,
                                                                             "adjust_callback4 adjust 返回监听  Session success data: "
                                                                                     + sessionSuccessResponseData.toString());
                                                                     CommonModel.getInstance().adjust_uploadEvent("1001", "onFinishedSessionTrackingSucceeded",
                                                                             sessionSuccessResponseData.toString(), "", application);
                                                                 }
                                                             });

        // Session failures also use code "1001" and are told apart only by this label.
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {

            @Override
            public void onFinishedSessionTrackingFailed(
                    AdjustSessionFailure sessionFailureResponseData) {
                Log.d(TAG, "adjust session failure : " + sessionFailureResponseData.toString());
                CommonModel.getInstance().adjust_uploadEvent("1001", "onFinishedSessionTrackingFailed",
                        sessionFailureResponseData.toString(), "", application);
            }
        });

        // Lets the SDK keep sending while the app is in the background.
        config.setSendInBackground(true);

        config.setLogLevel(LogLevel.WARN);

        // An empty tracker leaves the SDK default in place.
        if (Phoneuitl.not_empty(UserDataModel.getInstance().adjust_tracker)) {
            //如有多个渠道、广告系列，可使用setDefaultTracker方法
            SDKLog.d(TAG, "setDefaultTracker tracker:" + UserDataModel.getInstance().adjust_tracker);
            config.setDefaultTracker(UserDataModel.getInstance().adjust_tracker);
        }

        // Runs before Adjust.onCreate, so it happens before the SDK starts.
        AdjustOaid.readOaid(application);//读取OAID
        // Starts the SDK with the fully built config. Calls that track events and sharing should
        // follow this.
        Adjust.onCreate(config);

        adjust_frist_Event(application);

        //Google DMA第三方共享设置
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        // All three granular options under "google_dma" are set to "1" on one object, and that
        // object is sent once by trackThirdPartySharing.
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", "1");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);

        // A first attribution callback may not have arrived yet, so the adid is also read directly
        // after a delay.
        requestAdid(application);
    }


    /**
     * After 1500 ms, reads Adjust.getAdid() and treats null as "". Example: stored "" and read
     * "abc" sends the adid-gated first event once, stores "abc" and uploads it. A later launch
     * that reads "abc" again uploads nothing.
     */
    public void requestAdid(final Context context) {

        // The main looper makes run execute on the UI thread, whatever thread called requestAdid.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String old_adid = (String) SPUtil.get(context, "adjust_adid", "");
                Log.d(TAG, "requestAdid old_adid: " + old_adid);
                String adid = Adjust.getAdid();
                if (adid == null) {
                    adid = "";
                }
                Log.d(TAG, "requestAdid adid: " + adid);
                StartLogModel.getInstance().start_up2000("2000", "主动获取adid", adid);
                // An empty adid skips both the first event and the update, so a missing adid never
                // replaces a stored one here.
                if (Phoneuitl.not_empty(adid)) {
                    adjust_frist_Event_getadid(context, adid);
                }
                if (Phoneuitl.not_empty(adid)) {
                    if (!adid.equals(old_adid)) {
                        //adid与之前记录的不一样更新adid
                        UserDataModel.getInstance().adid = adid;
                        Log.d(TAG, "requestAdid 符合条件，存储adid: " + adid);
                        SPUtil.put(context, "adjust_adid", adid);
                        CommonModel.getInstance().upload_devices_adid(context, "", new CommonCallBack() {
                            @Override
                            public void callback(String code, String message) {
                            }
                        });
                    }
                }
            }
        }, 1500);
    }

    /**
     * Sends the first-install event only while ad_first_send_have is not "1", a flag set only by
     * the success listener. Its key differs from the one in adjust_frist_Event_getadid, so on a
     * first launch the same token can be tracked by both paths.
     */
    public void adjust_frist_Event(final Context context) {
        String ad_first_send_have = (String) SPUtil.get(context, "ad_first_send_have", "");
        if (!ad_first_send_have.equals("1")) {
            //如果没有发送过第一次安装事件
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // If the sleep is interrupted, the event is skipped and only the stack
                        // trace is printed.
                        Thread.sleep(3000);
                        SDKLog.d(TAG, "发送adjust第一次安装事件first");
                        AdjustEvent fristEvent = new AdjustEvent(UserDataModel.getInstance().adjust_first_event_token);
                        fristEvent.addCallbackParameter("first_start", "1");
                        fristEvent.addCallbackParameter("udid", UserDataModel.getInstance().udid);
                        Adjust.trackEvent(fristEvent);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();

        } else {
            SDKLog.d(TAG, "已经发送过了adjust第一次安装事件first");
        }
    }

    /**
     * Marks ad_first_send_haveadid right after trackEvent, whether or not tracking succeeds, so
     * this path sends at most once until preferences are cleared.
     */
    private void adjust_frist_Event_getadid(Context context, String adid) {
        String ad_first_send_have = (String) SPUtil.get(context, "ad_first_send_haveadid", "");
        if (!ad_first_send_have.equals("1")) {
            //如果没有发送过第一次安装事件
            AdjustEvent fristEvent = new AdjustEvent(UserDataModel.getInstance().adjust_first_event_token);
            fristEvent.addCallbackParameter("first_start", "1");
            fristEvent.addCallbackParameter("udid", UserDataModel.getInstance().udid);
            Adjust.trackEvent(fristEvent);
            SPUtil.put(context, "ad_first_send_haveadid", "1");

            SDKLog.d(TAG, "adjust第一次安装事件first（adid）:" + adid);
        } else {
            SDKLog.d(TAG, "已经发送过了adjust第一次安装事件first（adid）:" + adid);
        }
    }

    /**
     * The token and activity are passed straight to Adjust.setPushToken.
     */
    public void setPushToken(Activity activity, String pushToken) {
        SDKLog.d(TAG, "-------setPushToken :" + pushToken);
        Adjust.setPushToken(pushToken, activity);
    }

    /**
     * The activity argument is not passed on. Call this from the host activity's onPause so Adjust
     * sees the app leave the foreground.
     */
    public void onPause(Activity activity) {
        SDKLog.d(TAG, "-------onPause");
        Adjust.onPause();
    }

    /**
     * The activity argument is not passed on. Call this from the host activity's onResume so
     * sessions are counted.
     */
    public void onResume(Activity activity) {
        SDKLog.d(TAG, "-------onResume");
        Adjust.onResume();
    }
}

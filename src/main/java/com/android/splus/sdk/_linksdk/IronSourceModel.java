/*
 * Wraps the IronSource mediation SDK for rewarded video ads in a lazily created singleton. init_is
 * sets consent, child-directed metadata, the user id and an optional segment, registers the
 * rewarded-video listener, and only then starts the SDK. The listener forwards each ad event to
 * the caller's state callback, to CommonModel event reports and to StartLogModel. show_video
 * stores the per-show callback, role parameters and placement in fields, asks CommonModel for an
 * ad id, and shows the video only after that reply. onAdRewarded later reads those shared fields,
 * so they always reflect the most recent show_video call.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.AccountType;
import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.StartLogModel;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class IronSourceModel {
    private static final String TAG="IronSourceModel";
    private static volatile IronSourceModel mIronSourceModel;
    /**
     * Receives lifecycle events tagged with AccountType values. While it is null, those events
     * still reach CommonModel but not the caller, and the StartLogModel entries inside the same
     * null checks are skipped too.
     */
    private CommonCallBack stateCallBack;
    /**
     * Replaced on every show_video call. It receives "1" plus the reward amount from onAdRewarded,
     * or "0" plus the ad info from onAdShowFailed.
     */
    private CommonCallBack vedioCallBack;
    /**
     * Role and server fields of the latest show_video request, read by key inside show_video.
     */
    private HashMap<String, Object> vedioParams;
    /**
     * Holds the ad id from the most recent lookup that returned "1". It stays empty until then and
     * is sent as "sdk_ad_id" with the reward upload.
     */
    private String _sdk_adid = "";
    /**
     * Only assigned in show_banner.
     */
    private IronSourceBannerLayout mIronSourceBannerLayout;

    /**
     * Double-checked locking: the null test inside the synchronized block stops two threads that
     * both saw null from creating two instances.
     */
    public static IronSourceModel getInstance() {
        if (mIronSourceModel == null) {
            synchronized (IronSourceModel.class) {
                if (mIronSourceModel == null) {
                    mIronSourceModel = new IronSourceModel();
                }
            }
        }
        return mIronSourceModel;
    }

    //初始化
    public void init_is(final Activity activity) {
        // All setup below needs a non-empty is_sdk_appkey. Without one, the SDK is never
        // initialised and only a log line is written.
        if (Phoneuitl.not_empty(UserDataModel.getInstance().is_sdk_appkey)) {
            // 1. 获取用户同意 GDPR
            is_gdpr(activity);

            // 2. 年龄分级
            is_child();

            // 3. 用户标识符
            String userid = UserDataModel.getInstance().open_id + "|" + UserDataModel.getInstance().package_id;
            // Joins open_id and package_id with a pipe, e.g. open_id "abc" and package_id "7" give
            // "abc|7".
            setUserid(userid);

            // The segment built from stored user data is applied before IronSource.init is called
            // further down.
            setUser_data(activity);

            is_home();

            // Integration validation runs against the same activity used for init.
            IntegrationHelper.validateIntegration(activity);
            // 4. 同意设置为 true。
            IronSource.setConsent(true);

            //is log
            islog();

            //激励视频状态监听
            rewardedVideo(activity);

            // Event "0" is reported with the app key before init starts, and events "1" and "2"
            // follow once init completes.
            CommonModel.getInstance().ironsources_event("0",UserDataModel.getInstance().is_sdk_appkey,"","");
            IronSource.shouldTrackNetworkState(activity, true);
            IronSource.setAdaptersDebug(true);
            // When iaa_test is "1", test-suite metadata is set here and the test suite is launched
            // after init completes.
            if (UserDataModel.getInstance().iaa_test.equals("1")) {
                IronSource.setMetaData("is_test_suite", "enable");
            }

            //Init the SDK
            IronSource.init(activity, UserDataModel.getInstance().is_sdk_appkey,
                    new InitializationListener() {
                        @Override
                        public void onInitializationComplete() {
                            // The success callback and its StartLogModel entry both depend on
                            // stateCallBack having been set before init completes.
                            if (stateCallBack != null) {
                                stateCallBack.callback(AccountType.Is_InitSuccess, "");
                                StartLogModel.getInstance().start_up2110("2110","IronSource回调","初始化完成");
                            }
                            if (UserDataModel.getInstance().iaa_test.equals("1")) {
                                IronSource.launchTestSuite(activity);
                            }

                            CommonModel.getInstance().ironsources_event("1",UserDataModel.getInstance().is_sdk_appkey,"","");
                            CommonModel.getInstance().ironsources_event("2",UserDataModel.getInstance().is_sdk_appkey,"","");
                            SDKLog.d(TAG,"onInitializationComplete");
                        }
                    });


        } else {
            SDKLog.d(TAG,"没有配置is_sdk_appkey");
        }
    }



    /**
     * GDPR consent: set once and remembered under "is_agree".
     */
    private void is_gdpr(Activity activity) {
        // Reads the persisted flag as a String, with an empty default when it was never saved.
        String is_agree = (String) SPUtil.get(activity, "is_agree", "");
        SDKLog.d(TAG, "is_agree:" + is_agree);

        // Once "1" has been stored, later launches skip this step. The first run sets consent and
        // persists the flag.
        if(is_agree!=null && is_agree.equals("1")){
            return;
        }

        IronSource.setConsent(true);
        SDKLog.d(TAG, "IronSource.setConsent(true)");

        SPUtil.put(activity, "is_agree", "1");
    }

    /**
     * Child-directed / COPPA settings for the mediated networks.
     */
    private void is_child() {
        // Every network flag here is a fixed value; none depends on user data.
        IronSource.setMetaData("is_child_directed", "false");
        IronSource.setMetaData("AdMob_TFCD", "false");         //Communicate AdMob Tag for Child Directed (TFCD) setting
        IronSource.setMetaData("AdMob_TFUA", "true");          //Communicate AdMob Tag for User Age (TFUA) setting
        IronSource.setMetaData("AdMob_MaxContentRating", "MAX_AD_CONTENT_RATING_G");     //Used to set the appropriate ad content rating value

        IronSource.setMetaData("tapjoy_coppa", "false");

        IronSource.setMetaData("AppLovin_AgeRestrictedUser", "false");

        IronSource.setMetaData("Mintegral_COPPA", "false");

        IronSource.setMetaData("UnityAds_coppa", "false");
        IronSource.setMetaData("META_Mixed_Audience", "true");

        // Pangle's flag is passed as the string "0", not "false" like the others.
        IronSource.setMetaData("Pangle_COPPA", "0");
    }

    public void setIronsourceCallBack(CommonCallBack commonCallBack) {
        stateCallBack = commonCallBack;
    }

    /**
     * Entry point for showing a rewarded video. The result comes back later through
     * commonCallBack, from the listener registered in rewardedVideo.
     */
    public void show_video(Activity activity,HashMap<String, Object> hashMap, String placement, CommonCallBack commonCallBack) {
        vedioCallBack = commonCallBack;
        // These fields are overwritten before the availability check, so even a call that shows
        // nothing replaces the previous callback and placement.
        vedioParams = hashMap;
        mPlacement = placement;
            if (IronSource.isRewardedVideoAvailable()) {
                // Role data must be longer than one character. Otherwise nothing is shown and
                // commonCallBack gets no reply from this method.
                if (UserDataModel.getInstance().roleDataJsonString.length() > 1) {
                    try {
                        SDKLog.d(TAG, "vedioParams:" + vedioParams);
                        // Each role value is cast to String, so a missing key passes null. The
                        // show happens only in the reply from this lookup.
                        CommonModel.getInstance().get_issdk_rewardedVideo_id(activity,(String) vedioParams.get("role_id"),
                                (String) vedioParams.get("role_name"),
                                (String) vedioParams.get("role_level"),
                                (String) vedioParams.get("server_id"),
                                (String) vedioParams.get("server_name"),
                                (String) vedioParams.get("ext"), new CommonCallBack() {
                                    @Override
                                    public void callback(String _is_re, String sdk_adid) {
                                        // Only a "1" result leads to a show; any other result ends
                                        // the request without a reply.
                                        if (_is_re.equals("1")) {
                                            SDKLog.d(TAG, "激励视频 设置动态userid:" + sdk_adid);
                                            // The dynamic user id and _sdk_adid are both set
                                            // before the show, so the reward upload carries the
                                            // same id.
                                            IronSource.setDynamicUserId(sdk_adid);
                                            _sdk_adid = sdk_adid;
                                            // The show call is posted to the activity's UI thread,
                                            // whichever thread delivered the lookup reply.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A null or empty placement uses the default
                                                    // rewarded-video placement; anything else is passed
                                                    // by name.
                                                    if (placement == null || placement.equals("")) {
                                                        IronSource.showRewardedVideo();
                                                    } else {
                                                        IronSource.showRewardedVideo(placement);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        SDKLog.d(TAG, "show_video error:" + e);
                        if (commonCallBack != null) {
                            commonCallBack.callback("0", e.toString());
                        }
                    }
                }
            } else {

                // For package_id "41", an unavailable ad shows a dialog whose negative button
                // opens the store page.
                if(UserDataModel.getInstance().package_id.equals("41")) {
                    new AlertDialog.Builder(activity).setTitle("Tip")
                            .setMessage("Unplayable? Please go to the store to download the latest version of the app and install it, then return to play to receive your reward!")
                            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setNegativeButton("Go to Store", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    goToStore(activity);
                                }
                            }).show();
                    // Returning here skips the Is_Uninitialized callback and the buffering message
                    // sent to other packages.
                    return;
                }

                // Reports Is_Uninitialized whenever no rewarded video is available, whatever the
                // SDK's real init state.
                if (stateCallBack != null) {
                    stateCallBack.callback(AccountType.Is_Uninitialized, "");
                }
                CommonModel.getInstance().showMsg(activity, "Buffering Ads. Please wait and try again later.");
            }
        }



    /**
     * Opens the app's store page. It first tries a market URI restricted to the store package,
     * then falls back to a web URL, and shows a resource-string toast if neither resolves.
     */
    private void goToStore(Activity activity) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri uri = Uri.parse("market://details?id="
                    + Phoneuitl.getAppProcessName(activity));
            intent.setData(uri);
            intent.setPackage("com.android.vending");
            // resolveActivity returning null means no installed app can handle the intent, so the
            // next option is tried instead of starting it.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                intent = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + Phoneuitl.getAppProcessName(activity)));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);

                } else {
                    Toast.makeText(
                            activity,
                            ResourceUtils.getString(activity,
                                    "update_faild_tip"),
                            Toast.LENGTH_SHORT).show();
                }

            }
        } catch (ActivityNotFoundException anfe) {
            // Reached only if startActivity throws despite a resolved intent; a different resource
            // string is shown than in the unresolved case.
            Log.e(TAG, "GoogleMarket Intent not found");
            Toast.makeText(
                    activity,
                    ResourceUtils.getString(activity, "update_faild_tip1"),
                    Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Last placement passed to show_video. It is reported only with the event sent from
     * onAdOpened.
     */
    private String mPlacement="";

    private void is_home() {
    }

    private void show_banner(Activity activity) {

        mIronSourceBannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);

    }

//激励视频状态回调
    private void rewardedVideo(Activity activity) {



        // The listener is registered before IronSource.init runs. It captures the init activity,
        // which onAdRewarded later uses for the upload.
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {

                if(stateCallBack!=null){
                    stateCallBack.callback(AccountType.Is_AdAvailable,adInfo.toString());
                    StartLogModel.getInstance().start_up2110("2110","IronSource回调","返回有广告可以观看："+adInfo.toString());
                }
                // Event "3" is reported on every availability change, whether or not a state
                // callback is set.
                CommonModel.getInstance().ironsources_event("3",adInfo.toString(),"","");

                SDKLog.d(TAG, "返回有广告 onAdAvailable:" + adInfo.toString());
            }

            @Override
            public void onAdUnavailable() {
                if(stateCallBack!=null){
                    stateCallBack.callback(AccountType.Is_AdUnavailable,"");
                    StartLogModel.getInstance().start_up2110("2110","IronSource回调","没有可用的激励视频");
                }

                SDKLog.d(TAG, "当没有可用的激励视频广告时调用 onAdUnavailable");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                if(stateCallBack!=null){
                    stateCallBack.callback(AccountType.Is_AdOpened,adInfo.toString());
                    StartLogModel.getInstance().start_up2110("2110","IronSource回调","用户开始观看广告:"+adInfo.toString());
                }
                // Only the opened event carries mPlacement; the other events pass an empty
                // placement.
                CommonModel.getInstance().ironsources_event("6",adInfo.toString(),mPlacement,"");

                SDKLog.d(TAG, "励视频广告视图打开并且用户开始观看广告时调用 onAdOpened:" + adInfo);

            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                if(stateCallBack!=null){
                    stateCallBack.callback(AccountType.Is_AdClosed,adInfo.toString());
                    StartLogModel.getInstance().start_up2110("2110","IronSource回调","视图关闭返回到应用:"+adInfo.toString());
                }
                CommonModel.getInstance().ironsources_event("8",adInfo.toString(),"","");
                SDKLog.d(TAG, "激励视频广告视图关闭并且用户返回到应用时调用 onAdClosed:" + adInfo);
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                SDKLog.d(TAG, "用户完整观看广告并应获得奖励时调用 onAdRewarded:" + adInfo+"  placement:"+placement);
                try {
                    // Collects the AdInfo auction and revenue fields plus _sdk_adid into one map
                    // for the reward upload.
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("sdk_ad_id", _sdk_adid);
                    hashMap.put("auctionId", adInfo.getAuctionId());
                    hashMap.put("adUnit", adInfo.getAdUnit());
                    hashMap.put("adNetwork", adInfo.getAdNetwork());
                    hashMap.put("instanceName", adInfo.getInstanceName());
                    hashMap.put("instanceId", adInfo.getInstanceId());
                    hashMap.put("country", adInfo.getCountry());
                    hashMap.put("revenue", adInfo.getRevenue());
                    hashMap.put("precision", adInfo.getPrecision());
                    hashMap.put("ab", adInfo.getAb());
                    hashMap.put("segmentName", adInfo.getSegmentName());
                    hashMap.put("encryptedCPM", adInfo.getEncryptedCPM());
                    // The upload runs before the caller's reward callback. An exception anywhere
                    // in this block skips every later step, including both callbacks.
                    CommonModel.getInstance().upload_vedio_end(activity, hashMap);
                    if (vedioCallBack != null) {
                        // The reward amount is passed as a string, e.g. an amount of 10 becomes
                        // "10".
                        vedioCallBack.callback("1", ""+placement.getRewardAmount());
                    }
                    CommonModel.getInstance().ironsources_event("11",adInfo.toString(),"","");
                    if(stateCallBack!=null){
                        stateCallBack.callback(AccountType.Is_AdComplete,adInfo.toString());
                        StartLogModel.getInstance().start_up2110("2110","IronSource回调","用户完整观看完广告:"+adInfo.toString());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                SDKLog.d(TAG, "当激励视频广告显示失败时调用 onAdShowFailed:" + adInfo);
                // The per-show callback gets "0" and the ad info string, while the state callback
                // below gets the mapped error text instead.
                if (vedioCallBack != null) {
                    vedioCallBack.callback("0",adInfo.toString());
                }

                // Converts the numeric error code to text for both the event report and the state
                // callback.
                String errorMessage = getErrorMessage(ironSourceError.getErrorCode());
                CommonModel.getInstance().ironsources_event("13",adInfo.toString(),"",errorMessage);
                if(stateCallBack!=null){
                    stateCallBack.callback(AccountType.Is_AdShowFailed,errorMessage);
                    StartLogModel.getInstance().start_up2110("2110","IronSource回调","广告显示失败:"+adInfo.toString());
                }
            }
            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                SDKLog.d(TAG, "当用户点击激励视频广告时调用 onAdClicked:" + adInfo);
                CommonModel.getInstance().ironsources_event("12",adInfo.toString(),"","");
                if(stateCallBack!=null){
                    stateCallBack.callback(AccountType.Is_AdClicked,adInfo.toString());
                    StartLogModel.getInstance().start_up2110("2110","IronSource回调","用户点击广告:"+adInfo.toString());
                }
            }

        });

    }

    /**
     * Maps known show-failure codes to fixed text, e.g. 1022 gives "Cannot show an RV while
     * another RV is showing". Any unlisted code, such as 600, gives "Unknown error: 600".
     */
    private String getErrorMessage(int errorCode) {
        String errorMessage;

        switch (errorCode) {
            case 520:
                errorMessage = "No internet connection";
                break;
            case 509:
                errorMessage = "No ads to show";
                break;
            case 524:
                errorMessage = "Placement has reached its limit as defined per pace";
                break;
            case 525:
                errorMessage = "Placement has reached its capping limit";
                break;
            case 526:
                errorMessage = "Ad unit has reached its daily cap per session";
                break;
            case 1023:
                errorMessage = "Show RV called when there are no available ads to show";
                break;
            case 1022:
                errorMessage = "Cannot show an RV while another RV is showing";
                break;
            default:
                errorMessage = "Unknown error: " + errorCode;
                break;
        }

        return errorMessage;
    }



    private void islog() {

        // Only the tag of each SDK log line is written out; the message and level are dropped.
        IronSource.setLogListener(new LogListener() {
            @Override
            public void onLog(IronSourceLogger.IronSourceTag ignoredIronSourceTag, String ignoredMessage, int ignoredLevel) {
                SDKLog.d(TAG,"onLog:" + ignoredIronSourceTag);
            }
        });
    }


    //用户标识符
    private void setUserid(String userid) {
        IronSource.setUserId(userid);
    }

    private void setUser_data(Activity activity) {

        // Data is returned only when the stored open_id matches the current user; otherwise the
        // segment step is skipped.
        JSONObject matchedData = getUserData(activity, UserDataModel.getInstance().open_id);
        if (matchedData != null) {
            // Both keys are always present here, because getUserData writes them into the object
            // it returns.
            double payAmount = matchedData.optDouble("pay_amount_total");
            long createdAt = matchedData.optLong("created_at");

            SDKLog.d(TAG, "Pay Amount Total: " + payAmount);
            SDKLog.d(TAG, "Created At: " + createdAt);

            // With no configured segment name, the stored values are logged but no segment is
            // applied.
            if(UserDataModel.getInstance().is_segment.isEmpty()) return;

            // Create new IronSourceSegment
            IronSourceSegment segment = new IronSourceSegment();

            // Set the IronSourceSegment params
            SDKLog.d(TAG,"is_segment :"+UserDataModel.getInstance().is_segment);
            segment.setSegmentName(UserDataModel.getInstance().is_segment);

            Random random = new Random();
            int randomInt = 18 + random.nextInt(17);
            segment.setAge(randomInt);

            segment.setGender("man");

            // 设置用户数据：充值金额与创建时间戳
            if (payAmount > 0) {
                // Any positive pay total marks the user as paying, e.g. 0.99 gives true and 0
                // gives false.
                segment.setIsPaying(true);
            } else {
                segment.setIsPaying(false);
            }
            segment.setIAPTotal(payAmount);
            segment.setUserCreationDate(createdAt);
            // Apply the segment
            IronSource.setSegment(segment);

        } else {
            SDKLog.d(TAG, "No matching data found.");
        }
    }




    /**
     * Reads the cached "link_userdata" JSON and returns a new object with only pay_amount_total
     * and created_at. It returns null when nothing is cached, when open_id differs, or when
     * parsing fails.
     */
    public static JSONObject getUserData(Context context, String openId) {
        String userData = (String) SPUtil.get(context, "link_userdata", "");

        if (userData.isEmpty()) {
            return null; // 没有保存的 "link_userdata"，返回 null
        }

        try {
            JSONObject userDataJson = new JSONObject(userData);
            // A missing open_id reads as an empty string, which matches only an empty openId.
            String savedOpenId = userDataJson.optString("open_id");

            // 判断 openId 是否匹配
            if (openId.equals(savedOpenId)) {
                // 如果 openId 匹配，从 userData 中提取相关的数据
                double payAmountTotal = userDataJson.optDouble("pay_amount_total");
                // A missing created_at reads as 0, which is passed on as the creation date.
                long createdAt = userDataJson.optLong("created_at");

                // 创建一个 JSONObject 并添加提取的数据
                JSONObject extractedData = new JSONObject();
                // A missing pay_amount_total reads as NaN, which JSONObject.put rejects with an
                // exception, so the method then returns null.
                extractedData.put("pay_amount_total", payAmountTotal);
                extractedData.put("created_at", createdAt);

                return extractedData;
            } else {
                return null; // openId 不匹配，返回 null
            }
        } catch (Exception e) {
            // Any parse or put failure is printed and falls through to the null return below.
            e.printStackTrace();
        }

        return null; // 出现异常，返回 null
    }



    /**
     * Forwards the host activity's resume to the SDK; the host must call this from its own
     * onResume.
     */
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    /**
     * Forwards the host activity's pause to the SDK; the host must call this from its own onPause.
     */
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }


}

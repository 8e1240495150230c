/*
 * Sends app events to the TikTok Business SDK through one shared instance, and only when
 * UserDataModel holds a tt_business_id. initTiktok must run first. It configures and starts the
 * SDK, and its success callback records a one-time "Install" event and then a "Launch App" event
 * on every successful start. Later, dealData turns a server-supplied JSON command into an event
 * with up to five string properties, while eventByCode sends an event by name alone. Whether the
 * install was already reported is kept in SPUtil storage under "link_is_install", so the flag
 * survives restarts.
 */
package com.android.splus.sdk.apiinterface;

import android.content.Context;

import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkTiktokModel {
    private Context mContext;
    private static final String TAG = "LinkTiktokModel";

    /**
     * Lazily created singleton; getInstance is the only place that assigns it, so all callers
     * share one instance.
     */
    private static volatile LinkTiktokModel mLinkTiktokModel =null;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from each building an
     * instance.
     */
    public static LinkTiktokModel getInstance(){
        if ( mLinkTiktokModel == null) {
            synchronized (LinkTiktokModel.class) {
                if (mLinkTiktokModel == null) {
                    mLinkTiktokModel= new LinkTiktokModel();
                }
            }
        }
        return mLinkTiktokModel;
    }


    /**
     * Does nothing unless tt_business_id passes Phoneuitl.not_empty, so the SDK is never
     * initialised for a build without a TikTok id.
     */
    public void initTiktok(Context context){
        if (Phoneuitl.not_empty(UserDataModel.getInstance().tt_business_id)){
            String appName = context.getPackageName(); // 获取包名
            // The app's package name is passed as the app id, and the TikTok id comes from
            // UserDataModel; debug mode and DEBUG logging are switched on for every build that
            // reaches this line.
            TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(context)
                    .setTTAppId(UserDataModel.getInstance().tt_business_id)
                    .setAppId(appName)  // 应用包名
                    .openDebugMode() // 开启调试模式
                    .setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);

            // The callback runs after initialisation finishes, so the install and launch events
            // below are only sent once the SDK reports success; on failure nothing is tracked and
            // nothing is stored.
            TikTokBusinessSdk.initializeSdk(ttConfig, new TikTokBusinessSdk.TTInitCallback() {
                @Override
                public void success() {
                    SDKLog.d(TAG, "tiktok Initialization successful" );
                    // An empty stored value means no install event has been sent yet. The flag is
                    // written only after eventByCode("Install") has been called, so a failed
                    // initialisation leaves it unset and the install is tried again on the next
                    // launch.
                    String link_is_install = (String)SPUtil.get(context, "link_is_install", "");
                    if(!Phoneuitl.not_empty(link_is_install)){
                        SDKLog.d(TAG, "第一次安装，需要打点。" );
                        eventByCode("Install");
                        // 记录已上报过安装事件
                        SPUtil.put(context, "link_is_install", "1");
                    }
                    // Sent after every successful initialisation, including the first, so a fresh
                    // install produces "Install" followed by "Launch App".
                    eventByCode("Launch App");
                }

                @Override
                public void fail(int i, String s) {
                    SDKLog.d(TAG, "tiktok initialization failed" );
                }
            });
            // Called straight after initializeSdk returns, without waiting for the success or fail
            // callback.
            TikTokBusinessSdk.startTrack();
        }

    }

    /**
     * 服务端调用的打点方法处理
     * @param data
     * @throws JSONException
     */
    public void dealData(JSONObject data) throws JSONException {
        // The whole method is skipped when there is no TikTok id, matching initTiktok and
        // eventByCode.
        if (Phoneuitl.not_empty(UserDataModel.getInstance().tt_business_id)){
            // A missing event_code gives an empty string, and an event with that empty name is
            // still built and tracked below.
            String event_code = data.optString("event_code"); //获取 event_code
            SDKLog.d(TAG, "dealData event_code :" + event_code);

            TTBaseEvent ttEvent = null;
            // optJSONObject returns null when event_content is absent or is not an object, which
            // leads to the branch that tracks the event with no properties.
            JSONObject event_content = data.optJSONObject("event_content"); //获取 event_content

            if (event_content != null) {
                Map<String, String> dataMap = new HashMap<>();
                Iterator<String> keys = event_content.keys();
                int keyCount = 0;

                // At most five pairs are copied; any further keys are dropped, and which five are
                // kept depends on the order JSONObject.keys() yields them.
                while (keys.hasNext() && keyCount < 5) { // 限制最多5个键值对
                    String key = keys.next();
                    // Every value is turned into a string, e.g. {"amount":9.99,"level":3} gives
                    // "9.99" and "3"; a nested object becomes its JSON text.
                    String in = event_content.optString(key);
                    dataMap.put(key, in);
                    keyCount++;
                }

                // keyCount equals dataMap's size, because JSON keys are unique. Each case adds
                // exactly that many properties, taking the i-th key and i-th value from the same
                // HashMap, whose keySet and values walk the table in the same order, so pairs stay
                // matched. For example, {"role":"mage","lvl":"5"} goes to case 2, though not
                // necessarily in the JSON's order.
                switch (keyCount) {
                    case 1:
                        ttEvent = TTBaseEvent.newBuilder(event_code, "")
                                .addProperty(dataMap.keySet().toArray(new String[1])[0],
                                        dataMap.values().toArray(new String[1])[0])
                                .build();
                        SDKLog.d(TAG, "------------1----key1 :" + dataMap.keySet().toArray(new String[1])[0] + "    value: " + dataMap.values().toArray(new String[1])[0]);
                        break;
                    case 2:
                        ttEvent = TTBaseEvent.newBuilder(event_code, "")
                                .addProperty( dataMap.keySet().toArray(new String[2])[0],
                                        dataMap.values().toArray(new String[2])[0])
                                .addProperty(dataMap.keySet().toArray(new String[2])[1],
                                        dataMap.values().toArray(new String[2])[1])
                                .build();
                        SDKLog.d(TAG, "------------2----key1 :" + dataMap.keySet().toArray(new String[2])[0] + "    value: " + dataMap.values().toArray(new String[2])[0]);
                        SDKLog.d(TAG, "------------2----key1 :" + dataMap.keySet().toArray(new String[2])[1] + "    value: " + dataMap.values().toArray(new String[2])[1]);
                        break;
                    case 3:
                        ttEvent = TTBaseEvent.newBuilder(event_code, "")
                                .addProperty( dataMap.keySet().toArray(new String[3])[0],
                                        dataMap.values().toArray(new String[3])[0])
                                .addProperty(dataMap.keySet().toArray(new String[3])[1],
                                        dataMap.values().toArray(new String[3])[1])
                                .addProperty(dataMap.keySet().toArray(new String[3])[2],
                                        dataMap.values().toArray(new String[3])[2])
                                .build();
                        SDKLog.d(TAG, "------------3----key1 :" + dataMap.keySet().toArray(new String[3])[0] + "    value: " + dataMap.values().toArray(new String[3])[0]);
                        SDKLog.d(TAG, "------------3----key1 :" + dataMap.keySet().toArray(new String[3])[1] + "    value: " + dataMap.values().toArray(new String[3])[1]);
                        SDKLog.d(TAG, "------------3----key1 :" + dataMap.keySet().toArray(new String[3])[2] + "    value: " + dataMap.values().toArray(new String[3])[2]);
                        break;
                    case 4:
                        ttEvent = TTBaseEvent.newBuilder(event_code, "")
                                .addProperty( dataMap.keySet().toArray(new String[4])[0],
                                        dataMap.values().toArray(new String[4])[0])
                                .addProperty(dataMap.keySet().toArray(new String[4])[1],
                                        dataMap.values().toArray(new String[4])[1])
                                .addProperty(dataMap.keySet().toArray(new String[4])[2],
                                        dataMap.values().toArray(new String[4])[2])
                                .addProperty(dataMap.keySet().toArray(new String[4])[3],
                                        dataMap.values().toArray(new String[4])[3])
                                .build();
                        SDKLog.d(TAG, "------------4----key1 :" + dataMap.keySet().toArray(new String[4])[0] + "    value: " + dataMap.values().toArray(new String[4])[0]);
                        SDKLog.d(TAG, "------------4----key1 :" + dataMap.keySet().toArray(new String[4])[1] + "    value: " + dataMap.values().toArray(new String[4])[1]);
                        SDKLog.d(TAG, "------------4----key1 :" + dataMap.keySet().toArray(new String[4])[2] + "    value: " + dataMap.values().toArray(new String[4])[2]);
                        SDKLog.d(TAG, "------------4----key1 :" + dataMap.keySet().toArray(new String[4])[3] + "    value: " + dataMap.values().toArray(new String[4])[3]);
                        break;
                    case 5:
                        ttEvent = TTBaseEvent.newBuilder(event_code, "")
                                .addProperty( dataMap.keySet().toArray(new String[5])[0],
                                        dataMap.values().toArray(new String[5])[0])
                                .addProperty(dataMap.keySet().toArray(new String[5])[1],
                                        dataMap.values().toArray(new String[5])[1])
                                .addProperty(dataMap.keySet().toArray(new String[5])[2],
                                        dataMap.values().toArray(new String[5])[2])
                                .addProperty(dataMap.keySet().toArray(new String[5])[3],
                                        dataMap.values().toArray(new String[5])[3])
                                .addProperty(dataMap.keySet().toArray(new String[5])[4],
                                        dataMap.values().toArray(new String[5])[4])
                                .build();
                        SDKLog.d(TAG, "------------5----key1 :" + dataMap.keySet().toArray(new String[5])[0] + "    value: " + dataMap.values().toArray(new String[5])[0]);
                        SDKLog.d(TAG, "------------5----key1 :" + dataMap.keySet().toArray(new String[5])[1] + "    value: " + dataMap.values().toArray(new String[5])[1]);
                        SDKLog.d(TAG, "------------5----key1 :" + dataMap.keySet().toArray(new String[5])[2] + "    value: " + dataMap.values().toArray(new String[5])[2]);
                        SDKLog.d(TAG, "------------5----key1 :" + dataMap.keySet().toArray(new String[5])[3] + "    value: " + dataMap.values().toArray(new String[5])[3]);
                        SDKLog.d(TAG, "------------5----key1 :" + dataMap.keySet().toArray(new String[5])[4] + "    value: " + dataMap.values().toArray(new String[5])[4]);

                        break;
                    // Reached only when keyCount is 0, that is when event_content is an empty
                    // object, so the event is sent without properties.
                    default:
                        SDKLog.d(TAG, "没有参数，直接打点" );
                        ttEvent = TTBaseEvent.newBuilder(event_code, "")
                                .build();
                }

            } else {
                // 如果 event_content 为空或缺失，记录日志并直接打点
                SDKLog.d(TAG, "dealData event_content is missing or null.");
                // Same result as the empty-object case: the event name alone is tracked.
                ttEvent = TTBaseEvent.newBuilder(event_code, "")
                        .build();
            }


            // Every branch above builds an event, so tracking happens whenever a TikTok id is set.
            if (ttEvent != null) {
                SDKLog.d(TAG, "服务端获取来调用TikTokBusinessSdk.trackTTEvent:" + ttEvent.properties + "  event_code:" + event_code);
                TikTokBusinessSdk.trackTTEvent(ttEvent);
            }

        }
    }


    /**
     * 按事件码打点（不带属性）
     * @param eventCode eventCode参数
     */

    public void eventByCode(String eventCode) {

        // Both the event name and the TikTok id must be non-empty. The event carries no
        // properties, and the empty string passed as the second builder argument is the same one
        // dealData uses.
        if (Phoneuitl.not_empty(eventCode)&&(Phoneuitl.not_empty(UserDataModel.getInstance().tt_business_id))) {
            SDKLog.d(TAG, "客户端调用eventByCode:" + eventCode );
            TTBaseEvent ttBaseEvent = TTBaseEvent.newBuilder(eventCode, "")
                    .build();
            // 记录事件
            TikTokBusinessSdk.trackTTEvent(ttBaseEvent);
        }
    }


}

package com.android.splus.sdk._linksdk;

import android.util.Log;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * Receives FCM messages, reports them for statistics, and passes title, body and pext as JSON to
 * pushNotificationsCallBack.
 */
public class NotifyService extends FirebaseMessagingService {

    private final String TAG = "NotifyService";
    public static final String OTHER_LOG = "OTHER_LOG";
    public static final String FCM_PARAM = "picture";
    public static final String GATEWAY_LOG_PREFS = "GATEWAY_LOG_PREFS";
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";
    private int numMessages = 0;
    private int requestCode = 0;

    public NotifyService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "NotifyService onCreate");
    }

    /**
     * 消息通知
     *
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived：" + remoteMessage);
        super.onMessageReceived(remoteMessage);

        // Stays "" if anything below throws. A message without a notification part leaves
        // title and body out of the JSON.
        String json = "";
        try {

            Log.d(TAG, "onMessageReceived: " + remoteMessage.getData());
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            String title = notification != null ? notification.getTitle() : null;
            String body = notification != null ? notification.getBody() : null;
            Log.d(TAG, "onMessageReceived Title: " + title);
            Log.d(TAG, "onMessageReceived Body: " + body);
            Log.d(TAG, "onMessageReceived data: " + remoteMessage.getData());

            Map<String, String> map = remoteMessage.getData();

            JSONObject jsonObject=new JSONObject();

            jsonObject.put("title",title);
            jsonObject.put("body",body);
            jsonObject.put("pext",map.get("pext"));
            json  =jsonObject.toString();

            // Reached only after the JSON is built, so statistics are sent only for messages whose
            // JSON was built.
            send_mess(map);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when parsing failed, so listeners must accept an empty string.
        if (UserDataModel.getInstance().pushNotificationsCallBack != null) {
            UserDataModel.getInstance().pushNotificationsCallBack.pushData(json);
        } else {
            Log.d(TAG, "没有实现通知接收方法");
        }


    }

    /**
     * 消息通知统计
     *
     * @param map
     */
    private void send_mess(Map map) {
        // Keys missing from the data map arrive as null and are passed to news_statistics
        // unchanged.
        try {
            if (map != null) {
                String message_id = (String) map.get("message_id");
                String udid = (String) map.get("udid");
                String pext = (String) map.get("pext");
                Log.d(TAG, "message_id:" + message_id + "    udid:" + udid + "   pext:" + pext);
                CommonModel.getInstance().news_statistics(message_id, udid, pext);
            } else {
                Log.d(TAG, "map is null");
            }
        } catch (Exception e) {
            Log.d(TAG, "map is null:" + e.toString());
        }

    }


    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the
     * FCM registration token is initially generated so this is where you would retrieve the
     * token.
     */

    @Override
    public void onNewToken(String s) {
        // The new token is only logged here. Uploading happens in FunctionalModel.getAdjustToken.
        super.onNewToken(s);
        Log.d(TAG, "onNewToken: " + s);
    }


}

/*
 * Receives Firebase Cloud Messaging pushes. For messages that carry both a notification payload
 * and a non-empty data map, it packs title, body and the data's "pext" value into a JSON string.
 * It reports message_id, udid and pext to CommonModel.news_statistics and checks pext for a
 * notice_data.customer_feedback object that has "data", which it passes to UserDataModel's
 * customerFeedbackCallback. Whatever the outcome, the app's pushNotificationsCallback, if
 * registered, then receives the JSON string, or "" when nothing was built.
 */
package com.android.splus.sdk.apiinterface;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyService extends FirebaseMessagingService {

    private final String TAG="GetNoticeData";

    private int numMessages = 0;
    private int requestCode = 0;
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";


    public static final String FCM_PARAM = "picture";
    public static final String GATEWAY_LOG_PREFS = "GATEWAY_LOG_PREFS";
    public static final String OTHER_LOG = "OTHER_LOG";


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,  "NotifyService onCreate" );
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "NotifyService onMessageReceived：" +message);
        // The base class is still called first, so its handling runs before the fields are read
        // here.
        super.onMessageReceived(message);
        // Stays "" unless both the notification and a non-empty data map are present, so the push
        // callback below may get an empty string.
        String msgData = "";

        try {
            // 获取通知数据
            RemoteMessage.Notification notifyCon = message.getNotification();
            // Data-only messages have no notification object, so none of their data is read or
            // reported here.
            if (notifyCon != null) {
                String title = notifyCon.getTitle();
                String body = notifyCon.getBody();

                Log.d(TAG, "NotifyService onMessageReceived: " + message.getData());
                Log.d(TAG, "NotifyService onMessageReceived Title: " + title);
                Log.d(TAG, "NotifyService onMessageReceived Body: " + body);

                // 从 data 中获取更多信息
                Log.d(TAG, "NotifyService onMessageReceived data: " + message.getData());
                Map<String, String> map = message.getData();

                if (map != null && !map.isEmpty()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", title);
                    jsonObject.put("body", body);

                    // 提取并记录 pext 内容
                    String pextValue = map.get("pext");
                    if (pextValue != null) {
                        // pext is stored as the raw string from the data map, not parsed, so
                        // receivers see it as a JSON string value.
                        jsonObject.put("pext", pextValue);
                    } else {
                        Log.d(TAG, "pext key not found in data map");
                    }

                    // msgData is set before the two calls below, so it is already filled in if
                    // they go wrong; both catch their own errors.
                    msgData = jsonObject.toString();

                    send_mess(map);
                    dealCustomerFeedback(map);
                } else {
                    Log.d(TAG, "Data map is null or empty");
                }
            } else {
                Log.d(TAG, "Notification is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onMessageReceived: ", e);
        }
        // Runs outside the try, so the app's callback is always invoked, even when handling above
        // threw and was logged.
        if (UserDataModel.getInstance().pushNotificationsCallBack!=null){
            UserDataModel.getInstance().pushNotificationsCallBack.pushData(msgData);
        }else {
            Log.d(TAG,  "没有实现通知接收方法" );
        }
    }


    /**
     * 处理 customer_feedback 的方法
     * @param map 传递的 Map 数据
     */
    private void dealCustomerFeedback(Map<String, String> map) {
        Log.d(TAG, "dealCustomerFeedback map:" + map);

        // 获取 pext 数据
        String pextValue = map.get("pext");
        // pext must be a JSON object string. Text that does not parse, or a notice_data or
        // customer_feedback value that is not an object, raises JSONException, which is logged and
        // ends processing for this message.
        if (pextValue != null) {
            try {
                // 解析 pext 数据为 JSONObject
                JSONObject pextJson = new JSONObject(pextValue);

                // 提取 "notice_data" 节点
                if (pextJson.has("notice_data")) {
                    JSONObject noticeData = pextJson.getJSONObject("notice_data");
                    Log.d(TAG, "Notice Data: " + noticeData.toString());

                    // 进一步解析 notice_data 中的 "customer_feedback"
                    if (noticeData.has("customer_feedback")) {
                        JSONObject customerFeedback = noticeData.getJSONObject("customer_feedback");
                        if (customerFeedback != null && customerFeedback.has("data")) {
                            // 有 data 数据
                            String jsonString = customerFeedback.toString();
                            if (UserDataModel.getInstance().customerFeedbackCallback != null) {
                                // Passes "1" and the whole customer_feedback object as text,
                                // including its "data" member; nothing is sent when no callback is
                                // registered.
                                UserDataModel.getInstance().customerFeedbackCallback.callback("1", jsonString);
                            }
                        } else {
                            Log.d(TAG, "get_customer_feedback 没有data");
                        }
                    }
                } else {
                    Log.d(TAG, "Notice data not found in pext JSON");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing pext JSON: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "pext key not found in data map");
        }
    }

    /**
     * Takes a raw Map and casts each value to String; any failure, including a bad cast, is caught
     * and only logged, so statistics loss never stops onMessageReceived.
     */
    private void send_mess(Map map){
        try {
            if (map!=null){
                //推送的信息
                String message_id = (String)map.get("message_id");
                String cmd= (String)map.get("udid");
                String pext= (String)map.get("pext");
                Log.d(TAG, "NotifyService message_id:" + message_id+"    udid:"+cmd +"   pext:"+pext);
                // Missing keys arrive as null and are forwarded to news_statistics unchanged.
                CommonModel.getInstance().news_statistics(message_id, cmd, pext);
            }else {
                Log.d(TAG, "NotifyService map is null" );
            }
        }catch (Exception e){
            Log.d(TAG, "NotifyService map is null:"+e.toString() );
        }
    }

    @Override
    public void onNewToken(String s) {
        // The new token is only logged; it is not stored or sent anywhere here.
        super.onNewToken(s);
        Log.d(TAG, "NotifyService onNewToken: " + s);
    }


}

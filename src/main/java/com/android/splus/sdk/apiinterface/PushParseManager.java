/*
 * Buffers one incoming push at a time, taken either from a notification Intent's extras or from a
 * foreground message's title, body and data map, and hands it to the game once the user is logged
 * in. Both parse paths fill the same static slot: a JSON string of title/body/pext for the push
 * callback, the message_id/udid/pext for click statistics, and any customer_feedback object found
 * inside pext. Each path then sets has_pending_push and calls executePendingPush right away when
 * UserDataModel reports initSuccess. Otherwise the slot waits until executePendingPush is called
 * later, which reports the click, fires the registered callbacks and clears everything. A second
 * push that arrives before consumption overwrites the first.
 */
package com.android.splus.sdk.apiinterface;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送通知解析管理器（静态工具类）
 *
 * 解析推送时先缓存数据。
 * 仅当用户已登录（UserDataModel.getInstance().initSuccess == true）时，
 * 才消费推送消息（回调 + 打点），否则等待后续调用 executePendingPush()。
 */
public class PushParseManager {

    private static final String TAG = "GetNoticeData";

    // 解析结果缓存（解析后存入，消费后清空）
    private static String push_jsonStr = "";
    /**
     * Holds the customer_feedback object from pext as JSON text. parseCustomerFeedback only
     * overwrites it when the new pext contains one, so otherwise it keeps its value until
     * clearCache runs.
     */
    private static String cache_customer_feedback = "";
    /**
     * Set only after a parse has filled every other field; executePendingPush does nothing while
     * it is false, so calling it before any push has no effect.
     */
    private static boolean has_pending_push = false;
    private static String pending_message_id = "";
    private static String pending_udid = "";
    private static String pending_pext = "";

    /**
     * 解析透传推送 Intent，提取 title/body/message_id/udid/pext，存入待消费缓存。
     */
    public static void parsePushFromIntent(Intent intent) {
        if (intent == null) return;

        // 防重复：同一个 Intent 只解析一次
        if (intent.getBooleanExtra("is_push_handled", false)) {
            Log.d(TAG, "PushParseManager: 这条推送刚才已经解析过了，不再重复处理");
            return;
        }

        Bundle _pushnotifications = intent.getExtras();
        // Extras that have neither pext nor message_id are not treated as a push; either one of
        // the two is enough.
        if (_pushnotifications == null || (!_pushnotifications.containsKey("pext") && !_pushnotifications.containsKey("message_id"))) {
            return;
        }

        try {
            Log.d(TAG, "PushParseManager getPushNotifications:" + _pushnotifications);
            String _udid = "";
            String _message_id = "";
            String _pext = "";
            String _title = "";
            String _body = "";

            JSONObject obj_ = new JSONObject();
            Iterator<String> iterator = _pushnotifications.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each extra is read as an Object and stringified, so non-String extras still fill
                // the fields. Null values and unrecognised keys are skipped, which leaves the
                // defaults as empty strings.
                Object value_obj = _pushnotifications.get(key);
                if (value_obj != null) {
                    String value = value_obj.toString();
                    switch (key) {
                        case "title":
                            _title = value;
                            break;
                        case "body":
                            _body = value;
                            break;
                        case "pext":
                            _pext = value;
                            Log.d(TAG, "PushParseManager _pext:" + _pext);
                            break;
                        case "message_id":
                            _message_id = value;
                            break;
                        case "udid":
                            _udid = value;
                            break;
                    }
                }
            }

            // Only title, body and pext go into the JSON handed to the push callback; message_id
            // and udid are kept separately for the statistics call.
            obj_.put("title", _title);
            obj_.put("body", _body);
            obj_.put("pext", _pext);
            push_jsonStr = obj_.toString();

            // 缓存 message_id / udid / pext，供后续消费时打点
            pending_message_id = _message_id;
            pending_udid = _udid;
            pending_pext = _pext;

            // customer_feedback 也在解析时提取并缓存
            parseCustomerFeedback(_pext);

            // Set after every cached field is in place, so executePendingPush reads a complete
            // slot.
            has_pending_push = true;
            // 标记已处理，防止重复解析
            intent.putExtra("is_push_handled", true);
            Log.d(TAG, "PushParseManager: 推送数据已解析并缓存");

            // 如果此时用户已经登录（initSuccess=true），立即消费推送消息
            if (UserDataModel.getInstance().initSuccess) {
                Log.d(TAG, "PushParseManager: 当前已登录，直接消费推送消息");
                executePendingPush();
            } else {
                Log.d(TAG, "PushParseManager: 当前未登录，等待登录成功后消费");
            }

        } catch (JSONException e) {
            Log.e(TAG, "PushParseManager JSONException: ", e);
        }
    }

    /**
     * 从 pext JSON 字符串中提取 customer_feedback 缓存。
     */
    private static void parseCustomerFeedback(String pext) {
        // When Phoneuitl.not_empty rejects pext, nothing is parsed and the previous feedback cache
        // is left as it was.
        if (!Phoneuitl.not_empty(pext)) return;
        try {
            // Expected shape is {"notice_data":{"customer_feedback":{"data":...}}}, and the whole
            // customer_feedback object is cached, not just its data. Any JSON error, such as pext
            // not being an object, is only logged and leaves the cache unchanged.
            JSONObject pextObj = new JSONObject(pext);
            if (pextObj.has("notice_data")) {
                JSONObject noticeObj = pextObj.getJSONObject("notice_data");
                if (noticeObj.has("customer_feedback")) {
                    JSONObject feedbackObj = noticeObj.getJSONObject("customer_feedback");
                    if (feedbackObj != null && feedbackObj.has("data")) {
                        cache_customer_feedback = feedbackObj.toString();
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "PushParseManager Error parsing pext JSON: " + e.getMessage());
        }
    }

    /**
     * 消费已解析的推送消息：触发回调 + 打点，然后清空缓存。
     */
    public static void executePendingPush() {
        if (!has_pending_push) return;

        // The click report is sent on every consumption, even when no callback is registered. Each
        // callback below needs both a listener and non-empty data.
        Log.d(TAG, "PushParseManager: 开始消费推送消息，触发回调和打点");

        // 打点上报
        CommonModel.getInstance().news_click_statistics(pending_message_id, pending_udid, pending_pext);

        // 触发推送通知回调
        if (UserDataModel.getInstance().pushNotificationsCallBack != null && Phoneuitl.not_empty(push_jsonStr)) {
            UserDataModel.getInstance().pushNotificationsCallBack.pushData(push_jsonStr);
        }

        // 触发客服消息回调
        if (UserDataModel.getInstance().customerFeedbackCallback != null && Phoneuitl.not_empty(cache_customer_feedback)) {
            UserDataModel.getInstance().customerFeedbackCallback.callback("1", cache_customer_feedback);
        }

        // 清空所有缓存
        clearCache();
    }

    /**
     * 直接解析前台收到的推送数据，存入待消费缓存。
     *
     * @param title   标题
     * @param body    内容
     * @param dataMap 数据
     */
    public static void parsePushFromForeground(String title, String body, java.util.Map<String, String> dataMap) {
        // A foreground push with no data map is dropped entirely, even if it has a title and body.
        if (dataMap == null || dataMap.isEmpty()) return;

        try {
            // 提取 pext（dataMap 中没有时为空字符串）
            String _pext = "";
            if (dataMap.containsKey("pext")) {
                _pext = dataMap.get("pext");
            }
            // A key missing from dataMap becomes an empty string.
            String _udid = dataMap.containsKey("udid") ? dataMap.get("udid") : "";

            // 构造 push_jsonStr
            JSONObject obj = new JSONObject();
            // A null title or body becomes an empty string, so the JSON always carries all three
            // keys.
            obj.put("title", title != null ? title : "");
            obj.put("body", body != null ? body : "");
            obj.put("pext", _pext);
            push_jsonStr = obj.toString();

            // message_id：取 dataMap 中的 message_id（打点用）
            String _message_id = dataMap.containsKey("message_id") ? dataMap.get("message_id") : "";

            // 缓存 message_id / udid / pext，供后续消费时打点
            pending_message_id = _message_id;
            pending_udid = _udid;
            pending_pext = _pext;

            // customer_feedback 解析
            parseCustomerFeedback(_pext);

            // This path has no duplicate marker, so every call replaces whatever is pending.
            has_pending_push = true;
            Log.d(TAG, "PushParseManager: 前台直接收到推送，数据已解析并缓存");

            // 如果此时用户已经登录（initSuccess=true），立即消费推送消息
            if (UserDataModel.getInstance().initSuccess) {
                Log.d(TAG, "PushParseManager: 前台当前已登录，立即消费推送消息");
                executePendingPush();
            } else {
                Log.d(TAG, "PushParseManager: 前台当前未登录，等待登录成功后消费");
            }
        } catch (Exception e) {
            // Any exception is caught and logged, and fields written before it keep their new
            // values.
            Log.e(TAG, "PushParseManager parsePushFromForeground Error: ", e);
        }
    }

    /**
     * Resets the slot to its empty state; after this, executePendingPush returns early until the
     * next parse.
     */
    private static void clearCache() {
        has_pending_push = false;
        push_jsonStr = "";
        cache_customer_feedback = "";
        pending_message_id = "";
        pending_udid = "";
        pending_pext = "";
    }
}

/*
 * Posts a rating/comment tracking event to the log server. It takes the current role data as JSON,
 * adds the caller's content under "content", signs step_id and that JSON, and sends them to the
 * base log URL plus "/logs/shopCommentDot". The response and any failure are only written to the
 * SDK log.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;

import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;

import java.util.HashMap;

import org.json.JSONObject;

public class EventReportModel {
	private static final String TAG = "EventReportModel";
	private Activity activity_cm;
	private static volatile EventReportModel mEventReportModel;
	private int counts = 20;
	private long millis = 3000;

	/**
	 * The single instance is created on the first call.
	 */
	public static EventReportModel getInstance() {
		if (mEventReportModel == null) {
			synchronized (EventReportModel.class) {
				if (mEventReportModel == null) mEventReportModel = new EventReportModel();
			}
		}
		return mEventReportModel;
	}

	/**
	 * 打点
	 *
	 */
	public void rating_event(String step_id, String content) {
		String Rolestr = CommonModel.getInstance().hashMapToJsonString(UserDataModel.getInstance().roleDataParams);
		// If the role data is empty the payload becomes just {"content": ...}; if it is not a
		// valid JSON object it is sent as-is without the content field.
		String updatedJsonStr = addKeyValueToJsonString(Rolestr, "content", content);
		SDKLog.d(TAG, "feedback_event" + step_id + " callback_msg:" + updatedJsonStr);

		HashMap<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("step_id", step_id);
		paramsMap.put("callback_msg", updatedJsonStr);
		// The signature covers step_id and callback_msg, and is added last so it is not part of
		// its own input.
		paramsMap.put("sign", UserDataModel.getMD5Sing1(paramsMap));
		OkHttp.post(UserDataModel.getInstance().getBase_log_url() + "/logs/shopCommentDot", paramsMap, new OkCallback() {
			@Override
			public void onResponse(String res) {
				SDKLog.d(TAG,"rating_event step_id: "+step_id+"  onResponse："+res);
			}

			@Override
			public void onFailure(String e) {
				SDKLog.d(TAG,"rating_event error："+e);
			}
		});
	}


	/**
	 * 向JSON对象中追加键值对
	 *
	 * @param jsonStr 原始JSON字符串
	 * @param key     新键名
	 * @param value   新值
	 * @return 追加后的JSON字符串
	 */
	private String addKeyValueToJsonString(String jsonStr, String key, String value) {
		// Returns a new JSON string with key set to value, replacing any existing entry with that
		// key. Example: null or "  " with ("content","ok") gives {"content":"ok"}, and {"a":1}
		// gives {"a":1,"content":"ok"}.
		try {
			org.json.JSONObject jsonObject;
			if (jsonStr == null || jsonStr.trim().isEmpty()) {
				jsonObject = new org.json.JSONObject();
			} else {
				jsonObject = new org.json.JSONObject(jsonStr);
			}
			jsonObject.put(key, value);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return jsonStr; // 出错时返回原始字符串
		}
	}



}

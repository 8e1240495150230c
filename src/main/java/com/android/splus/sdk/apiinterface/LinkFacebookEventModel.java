/*
 * Sends Facebook App Events through one shared AppEventsLogger. initAppEventsLogger must run
 * first; until then fbLogEvent and logEventPurchase return without logging. fbLogEventByDit takes
 * an event description as JSON, picks plain or purchase logging by event_code, and for a
 * report_frequency of "one" sends each event_code only once. That once-only rule uses a "1" flag
 * saved through SPUtil under the event code.
 */
package com.android.splus.sdk.apiinterface;

import android.content.Context;
import android.os.Bundle;

import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkFacebookEventModel {
	private AppEventsLogger mAppEventsLogger;
	private static volatile LinkFacebookEventModel mLinkFacebookEventModel;
	private Context mContext;
	private static final String TAG = "FacebookEventModel";
	public static LinkFacebookEventModel getInstance() {
		if (mLinkFacebookEventModel == null) {
			synchronized (LinkFacebookEventModel.class) {
				if (mLinkFacebookEventModel == null) mLinkFacebookEventModel = new LinkFacebookEventModel();
			}
		}
		return mLinkFacebookEventModel;
	}

	/**
	 * Each call replaces the logger with a new one for the given context.
	 */
	public void initAppEventsLogger(Context context) {
		mAppEventsLogger = AppEventsLogger.newLogger(context);
		SDKLog.d(TAG,"initAppEventsLogger:" + mAppEventsLogger);
	}

	/**
	 * 发送facebook事件打点
	 *
	 * @param event_code
	 */
	public void fbLogEvent(String event_code) {
		if (mAppEventsLogger == null) {
			return;
		}
		mAppEventsLogger.logEvent(event_code);
		SDKLog.d(TAG, "facebookLog fbLogEvent event_code:" + event_code);
	}

	public void fbLogEventByDit(Context context, JSONObject jsonObject1) {
		String eventCode = jsonObject1.optString("event_code");
		String report_frequency = jsonObject1.optString("report_frequency");

		// Only the exact string "one" limits reporting; any other value, including a missing
		// field, logs on every call.
		if ("one".equals(report_frequency)) {
			String isCalled = getHaveLogSend(context, eventCode);
			if (!"1".equals(isCalled)) {
				// The sent flag is stored before logging, so the event is counted as sent even if
				// the logger is not yet initialized and nothing actually goes out.
				setHaveLogSend(context, eventCode);
				//该打点还未提交
				if ("purchase".equalsIgnoreCase(eventCode)) {
					logEventPurchase(jsonObject1);
				} else {
					fbLogEvent(eventCode);
				}
				SDKLog.d(TAG,"Facebook one logEventByDit-----event_code---->" +  eventCode);
			}
		} else {
			if ("purchase".equalsIgnoreCase(eventCode)) {
				logEventPurchase(jsonObject1);
			} else {
				fbLogEvent(eventCode);
			}
			SDKLog.d(TAG,"Facebook more logEventByDit-----event_code---->" +  eventCode);
		}
	}

	public void logEventPurchase(JSONObject eventReportEntity) {
		if (mAppEventsLogger == null) {
			SDKLog.d(TAG, "Facebook Logger not initialized.");
			return;
		}
	
		// optJSONObject gives null when event_content is missing or not an object; that case falls
		// back to a plain event named by event_code.
		JSONObject eventContent = eventReportEntity.optJSONObject("event_content");
		if (eventContent != null) {
			String currency_str = eventContent.optString("currency");
			String revenue_str = eventContent.optString("revenue");
	
			try {
				// An unknown or empty currency code throws IllegalArgumentException. So does a
				// non-numeric or empty revenue, since NumberFormatException extends it. Both land
				// in the outer catch and nothing is logged.
				Currency currency = Currency.getInstance(currency_str);
				double purchaseAmount = (revenue_str != null) ? Double.parseDouble(revenue_str) : 0.0;
	
				Bundle bundle = new Bundle();
				try {
					// Works on a copy so removing currency and revenue leaves the caller's JSON
					// untouched.
					JSONObject remainingEventContent = new JSONObject(eventContent.toString());
					remainingEventContent.remove("currency");
					remainingEventContent.remove("revenue");
	
					String jsonString = remainingEventContent.toString();
					// The leftover fields travel as one JSON string. Example:
					// {"currency":"USD","revenue":"4.99","sku":"gem"} logs 4.99 USD with
					// fb_description {"sku":"gem"}.
					bundle.putString("fb_description", jsonString);
	
					mAppEventsLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), currency, bundle);
					SDKLog.d(TAG, "Facebook 打点 logEventPurchase : purchaseAmount：" + purchaseAmount + " currency: " + currency + " parameters: " + jsonString);
				} catch (JSONException e) {
					SDKLog.e(TAG, "Facebook 打点 logEventPurchase Failed to process remainingEventContent: " + e.getMessage());
				}
	
			} catch (IllegalArgumentException e) {
				SDKLog.e(TAG, "Facebook 打点 logEventPurchase Invalid currency code: " + currency_str);
			}
		} else {
			String event_code = eventReportEntity.optString("event_code");
			fbLogEvent(event_code);
			SDKLog.d(TAG, "Facebook 打点 logEventPurchase event_content is null or invalid, so event_code：" + event_code);
		}
	}

	private void setHaveLogSend(Context context, String event_code) {
		SPUtil.put(context, event_code, "1");
	}

	private String getHaveLogSend(Context context, String event_code) {
		// The default "" means an event code never flagged reads as not yet sent.
		String isCalled = (String) SPUtil.get(context, event_code, "");
		if (isCalled == null) isCalled = "";
		return isCalled;
	}
}

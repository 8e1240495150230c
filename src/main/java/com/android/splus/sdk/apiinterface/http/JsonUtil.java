/*
 * Holds static checks on response text. isGoodJson reports whether Gson can parse a string.
 * isErrorCode decides whether a response counts as an error, using OkHttp's statusKey, statusValue
 * and errorCode settings.
 */
package com.android.splus.sdk.apiinterface.http;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    //判断json格式
    public static boolean isGoodJson(String json) {
        // Null or empty text is rejected without parsing.
        if (TextUtils.isEmpty(json)){
            return false;
        }
        boolean ret = false;
        try {
            JsonParser parser = new JsonParser();
            parser.parse(json);
            ret = true;
        } catch (JsonParseException e) {
            ret = false;
        }
        return ret;
    }

    //json 是否命中错误码
    public static boolean isErrorCode(String data) {
        // Null or empty text is treated as an error.
        if (TextUtils.isEmpty(data)){
            return true;
        }
        //如果是json数组，直接返回false
        if (data.startsWith("[") && data.endsWith("]")){
            return false;
        }
        try {
            JSONObject object = new JSONObject(data);
            // When statusKey is set, the response is an error only if its value under that key
            // differs from statusValue. A missing key makes getString throw, and the catch below
            // then returns false.
            if (!TextUtils.isEmpty(OkHttp.statusKey)) {
                return !object.getString(OkHttp.statusKey).equals(OkHttp.statusValue);
            }
            // When statusKey is not set, the response is an error if any top-level key equals
            // errorCode, whatever its value.
            Iterator<String> iterator = object.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                if (OkHttp.errorCode.equals(key)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}

/*
 * Keeps the SDK's small flags and cached values in one SharedPreferences file. put stores a value
 * under the type it has (String, Integer, Long, Boolean or Float; anything else as its text), and
 * get reads it back under the type of the default it is given, returning that default when the key
 * is absent. SPLoginUtil uses the same helpers on its own file for the saved login.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private static final String FILE_NAME = "link_share_data";

    public static void put(Context context, String key, Object object) {
        putIn(context, FILE_NAME, key, object);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return getFrom(context, FILE_NAME, key, defaultObject);
    }

    public static void remove(Context context, String key) {
        prefs(context, FILE_NAME).edit().remove(key).apply();
    }

    static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    static void putIn(Context context, String fileName, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context, fileName).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    /**
     * The default picks the getter, so get(ctx, "last_cancel_time", 0L) returns a Long and
     * get(ctx, "login_email", "") a String.
     */
    static Object getFrom(Context context, String fileName, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context, fileName);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}

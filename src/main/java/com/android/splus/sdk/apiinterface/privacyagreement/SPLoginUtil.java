/*
 * Keeps the saved login (oauth_code, udid, login_time) in a SharedPreferences file of its own, so
 * that clear can drop all of it at logout without touching the flags that SPUtil keeps. It has
 * SPUtil's typed put and get.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.content.Context;

public class SPLoginUtil {

    private static final String FILE_NAME = "link_login_data";

    public static void put(Context context, String key, Object object) {
        SPUtil.putIn(context, FILE_NAME, key, object);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return SPUtil.getFrom(context, FILE_NAME, key, defaultObject);
    }

    public static void clear(Context context) {
        SPUtil.prefs(context, FILE_NAME).edit().clear().apply();
    }
}

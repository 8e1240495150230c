package com.android.splus.sdk.apiinterface;

import android.util.Log;

/**
 * The SDK's log calls, written to the Android log under the caller's tag.
 */
public class SDKLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

}

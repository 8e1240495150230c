/*
 * Holds two optional callbacks that the SDK invokes with the current Activity, one after login and
 * one after the first role upload. The set methods replace them and clearHooks removes both. Each
 * notify call skips a null callback, a null Activity or an Activity that is finishing.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;

/**
 * 游戏与 SDK 桥接的进程内“悬浮入口”挂钩。
 * <p>
 * 通过 {@link #setAfterLogin(FloatActivityCallback)} 与
 * {@link #setAfterFirstRoleUpload(FloatActivityCallback)} 注册回调，
 * 通过 {@link #clearHooks()} 清除。
 */
public final class SdkFloatLauncher {

    public interface FloatActivityCallback {
        void onRequest(Activity activity);
    }

    /**
     * volatile, so a callback set on one thread is seen by notify calls made on another.
     */
    private static volatile FloatActivityCallback sAfterLogin;
    private static volatile FloatActivityCallback sAfterFirstRoleUpload;

    private SdkFloatLauncher() {
    }

    /** 设置登录后的回调；可重复调用以覆盖回调 */
    public static void setAfterLogin(FloatActivityCallback callback) {
        sAfterLogin = callback;
    }

    /** 设置首次角色上报后的回调 */
    public static void setAfterFirstRoleUpload(FloatActivityCallback callback) {
        sAfterFirstRoleUpload = callback;
    }

    /** 清除所有挂钩 */
    public static void clearHooks() {
        sAfterLogin = null;
        sAfterFirstRoleUpload = null;
    }

    public static void notifyAfterLogin(Activity activity) {
        // Read into a local once, so a concurrent clearHooks cannot null it between the check and
        // the call.
        FloatActivityCallback c = sAfterLogin;
        if (c != null && activity != null && !activity.isFinishing()) {
            c.onRequest(activity);
        }
    }

    public static void notifyAfterFirstRoleUpload(Activity activity) {
        FloatActivityCallback c = sAfterFirstRoleUpload;
        if (c != null && activity != null && !activity.isFinishing()) {
            c.onRequest(activity);
        }
    }
}

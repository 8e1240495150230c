/*
 * Keeps one floating icon on whichever game Activity is in front. init records the Activity and
 * registers one application-wide lifecycle listener. show asks FloatRequstModel whether the icon
 * is enabled and which menus it has, then creates or refreshes the DraggableFloatView and attaches
 * it to the current Activity's decor view. On each resume the listener moves the view to the new
 * Activity, or removes it while an SDK page is in front, using isShowing and
 * isTemporarilySuppressed as shared state. destroy undoes init, so init must run again before
 * show.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatRequstModel;
import com.android.splus.sdk.apiinterface.floatviewItem.WelfareWebActivity;
import com.android.splus.sdk.fragment.LinkBridFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class FloatManagerImpl implements IFloatManager {

    /**
     * volatile so that the double-checked lazy creation in getInstance gives other threads a fully
     * built instance.
     */
    private static volatile FloatManagerImpl sInstance;

    /**
     * The current foreground Activity. init and every resume replace it, and it is cleared when
     * that Activity is destroyed; show does nothing while it is null.
     */
    private Activity mActivity;
    private Application mApplication;
    private DraggableFloatView mFloatView;
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;

    /**
     * True from the first enabled result until hide. The resume listener only moves the view while
     * this is set.
     */
    private boolean isShowing = false;
    /**
     * Blocks overlapping requests: it is set before get_float_info and cleared at the start of its
     * callback, so a second show call in between returns at once.
     */
    private boolean isFetching = false;
    /** 前台页面为 SDK 自有页面时临时摘除，回到游戏页再挂回 */
    private boolean isTemporarilySuppressed = false;

    /**
     * Makes init register the lifecycle callbacks at most once, until destroy resets it.
     */
    private boolean isInitLifecycle = false;

    /**
     * Makes the delayed red-dot call happen only on the first enabled result that asks for a
     * banner in each init/destroy cycle.
     */
    private boolean hasShownBanner = false;

    private FloatManagerImpl() {}

    /**
     * The first call creates the instance under the class lock; later calls return it without
     * locking.
     */
    public static FloatManagerImpl getInstance() {
        if (sInstance == null) {
            synchronized (FloatManagerImpl.class) {
                if (sInstance == null) {
                    sInstance = new FloatManagerImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * 浮标只挂在游戏本身的 Activity 上；SDK 自有页面不挂。
     *
     * @see WelfareWebActivity
     * @see LinkBridFragmentActivity
     */
    private static boolean isSdkInternalActivity(Activity activity) {
        // A null Activity counts as a game page here.
        if (activity == null) {
            return false;
        }
        if (activity instanceof WelfareWebActivity) {
            return true;
        }
        if (activity instanceof LinkBridFragmentActivity) {
            return true;
        }
        // Classes other than the two known types still count as SDK pages when their name contains
        // either SDK package prefix.
        String name = activity.getClass().getName();
        if (name.contains("com.android.splus.sdk.apiinterface.")
                || name.contains("com.android.splus.sdk.fragment.")) {
            return true;
        }
        return false;
    }

    /** 只从父容器上移开，不改 isShowing，供 Activity 前后台切换时使用 */
    private void detachOnly() {
        // Checking the parent first makes the call a no-op for a missing or already detached view.
        if (mFloatView != null && mFloatView.getParent() != null) {
            mFloatView.detachFromParent();
        }
    }

    private boolean isAttachedToDecor(Activity activity) {
        if (mFloatView == null || activity == null) {
            return false;
        }
        // Compares against this Activity's own decor view, so a view still sitting on an earlier
        // Activity reports false.
        return mFloatView.getParent() == activity.getWindow().getDecorView();
    }

    @Override
    public void init(Activity activity) {
        if (activity == null) return;

        mActivity = activity;
        // The Application is captured only once; later init calls with other Activities only
        // update mActivity.
        if (mApplication == null) {
            mApplication = activity.getApplication();
        }

        if (!isInitLifecycle) {
            isInitLifecycle = true;
            mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity act, android.os.Bundle savedInstanceState) {}
                @Override
                public void onActivityStarted(Activity act) {}
                @Override
                public void onActivityResumed(Activity act) {
                    // Recorded before the checks, so a later show targets the resumed page even
                    // while the icon is hidden.
                    mActivity = act;
                    if (!isShowing || mFloatView == null) {
                        return;
                    }
                    // 已 finish 的页面不挂浮标
                    if (act == null || act.isFinishing()) {
                        return;
                    }
                    // Suppression leaves isShowing true, so returning to a game page reattaches
                    // the view without another request.
                    if (isSdkInternalActivity(act)) {
                        isTemporarilySuppressed = true;
                        detachOnly();
                        return;
                    }
                    // 回到非 SDK 页面：每次都确保挂到当前 DecorView
                    isTemporarilySuppressed = false;
                    // Both branches call attachToDecor with the resumed Activity. The not-attached
                    // branch first pulls the view off any old parent, such as a previous
                    // Activity's decor view.
                    if (!isAttachedToDecor(act)) {
                        detachOnly();
                        mFloatView.attachToDecor(act);
                    } else {
                        mFloatView.attachToDecor(act);
                    }
                }
                @Override
                public void onActivityPaused(Activity act) {}
                @Override
                public void onActivityStopped(Activity act) {}
                @Override
                public void onActivityDestroyed(Activity act) {
                    // Detaches only when the view sits on the dying Activity, so destroying a
                    // background page leaves the view on the visible one.
                    if (mFloatView != null && mFloatView.getParent() == act.getWindow().getDecorView()) {
                        mFloatView.detachFromParent();
                    }
                    // Clearing only on a match keeps a newer Activity that onActivityResumed
                    // already recorded.
                    if (act == mActivity) {
                        mActivity = null;
                    }
                }
                @Override
                public void onActivitySaveInstanceState(Activity act, android.os.Bundle outState) {}
            };
            mApplication.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
    }

    @Override
    public void show() {
        if (mActivity == null || mActivity.isFinishing() || isFetching) return;

        isFetching = true;
        // Both ids stay empty strings when no role data has been reported. The casts assume the
        // stored values are Strings.
        String serverId = "";
        String roleId = "";
        if (UserDataModel.getInstance().roleDataParams != null) {
            serverId = (String) UserDataModel.getInstance().roleDataParams.get("server_id");
            roleId = (String) UserDataModel.getInstance().roleDataParams.get("role_id");
        }

        FloatRequstModel.getInstance()
            .get_float_info(serverId, roleId, new FloatRequstModel.FloatMenuCallBack() {
                @Override
                public void onResult(boolean enabled, List<String> menus, boolean showBanner) {
                    // Cleared before the finishing check, so a dropped result does not block later
                    // show calls.
                    isFetching = false;

                    // The Activity may have changed or finished while the request was pending, so
                    // the current value is checked again.
                    if (mActivity == null || mActivity.isFinishing()) return;

                    if (enabled) {
                        // A null list becomes empty, so the view is built with no menu entries.
                        if (menus == null) {
                            menus = new ArrayList<>();
                        }

                        // The view is built once, with the Activity current at that time, and then
                        // reused. Later results only replace its menus and reload its main icon.
                        if (mFloatView == null) {
                            mFloatView = new DraggableFloatView(mActivity, menus);
                        } else {
                            mFloatView.setMenus(menus);
                            mFloatView.loadMainIcon();
                        }

                        // On first display with an SDK page in front, the view is marked
                        // suppressed and not attached; the next game-page resume attaches it.
                        if (!isShowing) {
                            isShowing = true;
                            if (isSdkInternalActivity(mActivity)) {
                                isTemporarilySuppressed = true;
                                detachOnly();
                            } else {
                                isTemporarilySuppressed = false;
                                if (!isAttachedToDecor(mActivity)) {
                                    detachOnly();
                                    mFloatView.attachToDecor(mActivity);
                                } else {
                                    mFloatView.attachToDecor(mActivity);
                                }
                            }
                        } else {
                            // When already showing, the view is reattached if it is suppressed,
                            // has no parent, or sits on another decor view. Otherwise
                            // attachToDecor is simply called again on the current Activity.
                            if (isSdkInternalActivity(mActivity)) {
                                isTemporarilySuppressed = true;
                                detachOnly();
                            } else if (isShowing
                                    && (isTemporarilySuppressed
                                            || mFloatView.getParent() == null
                                            || !isAttachedToDecor(mActivity))) {
                                // 未挂在当前游戏页上时，强制重挂
                                isTemporarilySuppressed = false;
                                detachOnly();
                                mFloatView.attachToDecor(mActivity);
                            } else if (isShowing) {
                                mFloatView.attachToDecor(mActivity);
                            }
                        }
                        
                        // Example: the first result with showBanner true sets the flag and posts
                        // showRedDotAndBanner to the main thread one second later. A later true
                        // result does nothing, while a false result hides the dot at once.
                        if (showBanner && !hasShownBanner) {
                            hasShownBanner = true;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showRedDotAndBanner();
                                }
                            }, 1000);
                        } else if (!showBanner) {
                            hideRedDot();
                        }
                    } else {
                        // A disabled result removes a visible icon through hide; isShowing then
                        // stops the resume listener from reattaching it.
                        SDKLog.d("FloatManagerImpl", "后台配置为不显示浮标，取消显示");
                        hide();
                    }
                }
            });
    }

    /**
     * Both red-dot methods act only while the icon is showing, so the delayed call is dropped if
     * hide ran during the one-second wait.
     */
    public void showRedDotAndBanner() {
        if (mFloatView != null && isShowing) {
            mFloatView.showBlinkingRedDot();
        }
    }

    public void hideRedDot() {
        if (mFloatView != null && isShowing) {
            mFloatView.hideRedDot();
        }
    }

    @Override
    public void hide() {
        // Clearing isShowing makes repeated hide calls no-ops.
        if (mFloatView != null && isShowing) {
            mFloatView.detachFromParent();
            isShowing = false;
            isTemporarilySuppressed = false;
        }
    }

    @Override
    public void destroy() {
        // hide must run first because it needs mFloatView, which is nulled below.
        hide();
        if (mApplication != null && mLifecycleCallbacks != null) {
            mApplication.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        mLifecycleCallbacks = null;
        // Resetting the flag lets a later init register a fresh listener.
        isInitLifecycle = false;

        mFloatView = null;
        mActivity = null;
        mApplication = null;
        hasShownBanner = false;
        isTemporarilySuppressed = false;
    }
}

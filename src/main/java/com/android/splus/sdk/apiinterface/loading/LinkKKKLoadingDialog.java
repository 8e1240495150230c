/*
 * Covers an activity with a translucent full-screen view that swallows touches, adding it straight
 * to the WindowManager. It is removed by hideLoading or automatically 40 seconds after being
 * shown. The class keeps one shared instance for the whole process, and all window work is posted
 * to a main-thread handler, so callers may be on any thread. overlayView is the shared state: it
 * is assigned when the posted show task runs, and show and hide both check it under the lock
 * before posting.
 */
package com.android.splus.sdk.apiinterface.loading;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.splus.sdk.apiinterface.ResourceUtils;

public class LinkKKKLoadingDialog {
    /**
     * The lock is held while callers check overlayView and post work. The posted tasks run later
     * on the main thread, outside the lock.
     */
    private final Object lock = new Object();
    private static volatile LinkKKKLoadingDialog instance;
    private View overlayView;
    /**
     * True from showLoading posting its task until that task finishes; hideLoading clears it so a
     * task that has not started yet adds nothing.
     */
    private boolean showPending;
    /**
     * Bound to the main looper, so every addView and removeView call happens on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * In milliseconds, so 40000 is 40 seconds from a successful addView until the automatic hide.
     */
    private static final long TIMEOUT_DURATION = 40000;

    // 超时检查
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoadingInternal();
        }
    };

    private LinkKKKLoadingDialog() {
    }

    public static LinkKKKLoadingDialog getInstance() {
        if (instance == null) {
            synchronized (LinkKKKLoadingDialog.class) {
                if (instance == null) {
                    instance = new LinkKKKLoadingDialog();
                }
            }
        }
        return instance;
    }

    public void showLoading(Activity activity) { // 设置为 public 方法
        synchronized (lock) {
            // A call while an overlay is already attached does nothing and does not restart the
            // timeout.
            if (overlayView != null || showPending) {
                return; // 如果已经显示，则不再显示
            }
            showPending = true;

            handler.post(() -> {
                try {
                    synchronized (lock) {
                        if (!showPending) {
                            return; // hideLoading ran before this task
                        }
                    }
                    // 确保 Activity 有效
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }

                    // 创建遮罩层并添加到窗口
                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    // The view is inflated with no parent, so the window params below decide its
                    // size.
                    overlayView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "linkkkk_dialog_loading"), null);
                    // Returning true consumes every touch, so views underneath get no taps while
                    // loading.
                    overlayView.setOnTouchListener((v, event) -> true); // 消耗触摸事件，防止点击

                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                            PixelFormat.TRANSLUCENT
                    );
                    params.gravity = android.view.Gravity.CENTER;
                    params.dimAmount = 0.5f;

                    windowManager.addView(overlayView, params);

                    // 启动超时检测
                    handler.postDelayed(hideRunnable, TIMEOUT_DURATION);

                } catch (Exception e) {
                    e.printStackTrace();
                    overlayView = null;
                } finally {
                    synchronized (lock) {
                        showPending = false;
                    }
                }
            });
        }
    }

    public void hideLoading(Activity activity) {
        synchronized (lock) {
            // 如果Handler中仍有待处理的超时操作，取消它们
            handler.removeCallbacks(hideRunnable);
            hideLoadingInternal(activity); // 调用内部隐藏方法
        }
    }

    // 内部隐藏方法
    private void hideLoadingInternal() {
        synchronized (lock) {
            if (overlayView != null) {
                // overlayView is checked again inside the task because another hide may have
                // cleared it before this runs.
                handler.post(() -> {
                    try {
                        if (overlayView != null) {
                            WindowManager windowManager = (WindowManager) overlayView.getContext().getSystemService(Context.WINDOW_SERVICE);
                            if (windowManager != null) {
                                // The view is removed synchronously before the field is cleared,
                                // so a later show sees no stale overlay.
                                windowManager.removeViewImmediate(overlayView);
                            }
                            overlayView = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        overlayView = null;
                    }
                });
            }
        }
    }

    // 内部隐藏方法
    private void hideLoadingInternal(Activity activity) {
        synchronized (lock) {
            if (overlayView != null || showPending) {
                showPending = false;
                handler.post(() -> {
                    try {
                        handler.removeCallbacks(hideRunnable);
                        // 确保 Activity 有效
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            // If the activity is finishing or destroyed, the view is removed
                            // through its own context instead.
                            hideLoadingInternal();
                            return;
                        }
                        // 获取 WindowManager 并移除遮罩层
                        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                        if (overlayView != null) {
                            windowManager.removeViewImmediate(overlayView); // 移除时使用 removeViewImmediate
                            overlayView = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }
}

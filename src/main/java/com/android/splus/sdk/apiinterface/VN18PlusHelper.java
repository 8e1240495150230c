/*
 * Shows one draggable floating view over an Activity by adding a VN18PlusView to its WindowManager
 * as an attached dialog window, and removes it again. show and hide both do their work on the main
 * thread. The view is held through a weak reference, reused while still alive and rebuilt
 * otherwise, and it opens expanded.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class VN18PlusHelper {
    private static final String TAG = "VN18PlusLog";
    /**
     * Weak, so this class alone does not keep the view and its Activity context alive. hide sets
     * it to null, so the next show builds a fresh view.
     */
    static WeakReference<VN18PlusView> viewRef;

    public static void show(final Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Helper.show() called");
                VN18PlusView view = (viewRef != null) ? viewRef.get() : null;
                if (view == null) {
                    view = new VN18PlusView(activity);
                    viewRef = new WeakReference<>(view);
                }
                
                // Always dismiss first to ensure clean state
                view.dismiss();

                WindowManager wm = activity.getWindowManager();
                if (wm == null) return;

                float density = activity.getResources().getDisplayMetrics().density;
                // Matches the collapsed icon size in VN18PlusView. At density 3.0 this is 129 x
                // 156 px, and y below becomes 300 px from the top.
                int w = (int) (43 * density);
                int h = (int) (52 * density);
                
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.width = w;
                params.height = h;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                
                // Touches outside the view pass through to the window below
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
                             | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                             | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED; 
                
                params.format = android.graphics.PixelFormat.TRANSLUCENT;
                params.gravity = Gravity.TOP | Gravity.LEFT;

                params.x = 0;
                params.y = (int) (100 * density);

                if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    // The attached-dialog window is tied to the Activity's window token. If
                    // addView throws for any reason, the error is only logged and the view stays
                    // detached.
                    params.token = activity.getWindow().getDecorView().getWindowToken();
                }

                // Must come after dismiss, which clears the view's window manager and params, so
                // that the view can move and resize its window again.
                view.setWindowManager(wm, params);

                try {
                    wm.addView(view, params);
                    Log.d(TAG, "View added to WindowManager with Hardware Acceleration");
                    // Reached only after a successful addView, and opens the detail image at once.
                    view.showInitialState();
                } catch (Exception e) {
                    Log.e(TAG, "Error adding view", e);
                    e.printStackTrace();
                }
            }
        });
    }
    
    public static void hide() {
        // Run on the main looper
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Helper.hide() called");
                // Calling hide twice, or before any show, does nothing.
                if (viewRef == null) return;
                VN18PlusView view = viewRef.get();
                if (view != null) {
                    view.dismiss();
                }
                viewRef = null;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}

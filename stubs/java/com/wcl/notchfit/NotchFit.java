/*
 * Stand-in for the NotchFit library (com.wcl.notchfit, no longer served by any registry). It lays
 * the activity's window out into the display cutout (Android 9 and later), reads the cutout from
 * the window insets once the decor view is attached, and calls back with what it found.
 */
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit
{
    public static void fit(final Activity activity, NotchScreenType type, final OnNotchCallBack callBack)
    {
        if (activity == null || Build.VERSION.SDK_INT < 26)
        {
            return;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        if (type == NotchScreenType.FULL_SCREEN)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else if (type == NotchScreenType.TRANSLUCENT)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 28)
        {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(attributes);
        }
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (callBack != null)
                {
                    callBack.onNotchReady(readNotch(decorView));
                }
            }
        });
    }

    public static void fitUnUse(Activity activity)
    {
        if (activity == null || Build.VERSION.SDK_INT < 26)
        {
            return;
        }
        if (Build.VERSION.SDK_INT >= 28)
        {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            activity.getWindow().setAttributes(attributes);
        }
    }

    private static NotchProperty readNotch(View decorView)
    {
        int height = 0;
        int width = 0;
        if (Build.VERSION.SDK_INT >= 28)
        {
            WindowInsets insets = decorView.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null)
            {
                // A cutout on the top edge (portrait) or on a side edge (landscape): its height is
                // the inset from that edge and its width the extent along it.
                boolean top = cutout.getSafeInsetTop() >= cutout.getSafeInsetLeft();
                height = top ? cutout.getSafeInsetTop() : cutout.getSafeInsetLeft();
                for (Rect rect : cutout.getBoundingRects())
                {
                    width = Math.max(width, top ? rect.width() : rect.height());
                }
            }
        }
        return new NotchProperty(height > 0, Build.MANUFACTURER, height, width);
    }
}

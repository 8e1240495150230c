/*
 * Converts dp to whole pixels with the display density, rounding to the nearest pixel.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.content.Context;

/**
 * dp 与像素换算。
 */
public final class FloatViewDp {

    private FloatViewDp() {
    }

    public static int dp2px(Context context, float dp) {
        if (context == null) {
            // Without a context, density 1 is assumed: 1.5dp gives 2px.
            return (int) (dp + 0.5f);
        }
        float d = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * d);
    }
}

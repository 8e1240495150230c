/*
 * The splash video view (id customVV in activity_link_splash and activity_link_splash_vi). A plain
 * VideoView keeps the video's aspect ratio and leaves bars around it; this one takes the whole
 * size its parent offers, so the video fills the screen.
 */
package com.android.splus.sdk.apiinterface.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    // Inflated from the splash layouts, which call this constructor.
    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}

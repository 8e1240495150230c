/*
 * Builds the portrait welfare panel. The constructor makes this view fill its parent with no
 * padding, then creates the inherited recyclerView as a vertical list that fills the view. It
 * adjusts the list's over-scroll, fling speed and layer type, and logs its measured size once it
 * has been laid out.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;

public class FloatWelfarePortraitView extends BaseFloatWelfareView {

    public static final String TAG = "FloatWelfarePortraitView--";

    public FloatWelfarePortraitView(Context context) {
        super(context);
        initView(context);
    }

    /** 初始化 UI */
    private void initView(Context context) {
        Log.d(TAG, "initView----");
        // These are this view's own params; a parent that adds it with explicit params replaces
        // them.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setPadding(0, 0, 0, 0);
        // Android 12+ 通过反射设置 fling 速度系数，避免编译期 API 未暴露导致编译失败。
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The over-scroll effect shows only when the content is long enough to scroll.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Asks for flings 1.2 times faster; below Android 12, or when the method is missing, the
        // default speed stays.
        applyFlingVelocityScaleIfAvailable(recyclerView, 1.2f);
        // RecyclerView 为滚动容器，使用 HARDWARE 层。
        recyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rlp.topMargin = 0;
        addView(recyclerView, rlp);

        // 诊断：布局完成后输出测量尺寸
        recyclerView.post(() -> {
            // post defers the log until the view is attached and its layout has run, so the sizes
            // are no longer zero at that point.
            Log.d("FloatUI_Trace", "portrait_welfare_rv_measured recyclerView=" + recyclerView.getMeasuredWidth() + "x" + recyclerView.getMeasuredHeight());
        });
    }

    /**
     * A null view or an SDK below Android 12 returns at once. The method is looked up at run time,
     * and any failure to find or invoke it is swallowed.
     */
    private static void applyFlingVelocityScaleIfAvailable(RecyclerView rv, float scale) {
        if (rv == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        try {
            Method m = RecyclerView.class.getMethod("setFlingVelocityScale", float.class);
            m.invoke(rv, scale);
        } catch (Throwable ignored) {
            // 不同版本或 OEM 裁剪时可能不存在，忽略
        }
    }


}

/*
 * Shows the float menu panel as a translucent, dimmed, full-screen dialog. The panel orientation
 * is fixed at construction and picks the layout resource, window size and gravity, and slide
 * animation. Portrait gives a bottom sheet 75% of the screen height; landscape gives a side panel
 * 75% of the width on the left or right. onCreate sets up the window, inflates the layout,
 * stretches its root view in portrait, then passes that root with the side flag and menus to
 * FloatPanelMainViewFactory to build the content.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 浮标面板弹窗
 */
public class FloatPanelDialog extends Dialog {

    public static final String DEBUG_TAG = "FloatPanelDialog--";

    private BaseFloatPanelMainView mMainView;

    private boolean isAtLeft;
    private List<String> mMenus;
    /**
     * Fixed for the dialog's lifetime, so rotating the screen does not switch the layout or size
     * chosen here.
     */
    private final int mPanelOrientation;

    /** 默认按当前横竖屏选面板；也可传入与当前屏向不一致的方向 */
    public FloatPanelDialog(Context context, boolean isAtLeft, List<String> menus) {
        // Uses the orientation from the current configuration.
        this(context, isAtLeft, menus, context.getResources().getConfiguration().orientation);
    }

    /**
     * panelOrientation is only compared with ORIENTATION_PORTRAIT; any other value selects the
     * landscape layouts and sizes.
     */
    public FloatPanelDialog(Context context, boolean isAtLeft, List<String> menus, int panelOrientation) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.isAtLeft = isAtLeft;
        this.mMenus = menus;
        this.mPanelOrientation = panelOrientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置可取消
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // 设置Window属性
        setupWindowAttributes();

        // 加载布局
        int layoutId = getLayoutId();
        setContentView(layoutId);

        // 设置Window大小和位置
        setupWindowSizeAndGravity();

        // Resolved after setContentView, so the inflated layout's root is the first child of the
        // content view.
        View panelRoot = resolvePanelRootView();

        // The child count is logged as -1 when the content view is not a ViewGroup.
        Log.d(DEBUG_TAG, "onCreate layoutId=0x" + Integer.toHexString(layoutId)
                + " orientation=" + mPanelOrientation
                + " panelRoot=" + (panelRoot == null ? "null" : panelRoot.getClass().getSimpleName())
                + " contentChildCount="
                + (findViewById(android.R.id.content) instanceof ViewGroup
                        ? ((ViewGroup) findViewById(android.R.id.content)).getChildCount() : -1));

        // 竖屏：面板根视图撑满父容器
        if (panelRoot != null && mPanelOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, a FrameLayout parent gets new FrameLayout params. Any other parent
            // keeps the root's existing params with width and height overwritten, or params from
            // generateLayoutParams(null) if the root has none.
            ViewGroup parent = panelRoot.getParent() instanceof ViewGroup
                    ? (ViewGroup) panelRoot.getParent() : null;
            if (parent instanceof FrameLayout) {
                panelRoot.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (parent != null) {
                ViewGroup.LayoutParams lp = panelRoot.getLayoutParams();
                if (lp == null) {
                    lp = parent.generateLayoutParams(null);
                }
                if (lp != null) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    panelRoot.setLayoutParams(lp);
                }
            }
            Log.d(DEBUG_TAG, "portrait panelRoot MATCH_PARENT x MATCH_PARENT parent="
                    + (parent == null ? "null" : parent.getClass().getSimpleName()));
        }

        // This fallback means the factory always receives a non-null root view.
        if (panelRoot == null) {
            // 未取到子视图时，改用 Window 的 DecorView 作为根 View
            panelRoot = getWindow().getDecorView();
        }

        // 由工厂创建面板主视图
        Log.d(DEBUG_TAG, "FloatPanelMainViewFactory root=" + panelRoot.getClass().getSimpleName());
        mMainView = FloatPanelMainViewFactory.create(
                getContext(),
                panelRoot,
                isAtLeft,
                mMenus,
                mPanelOrientation);
    }

    /** 取 content 容器的第一个子视图作为面板根视图 */
    private View resolvePanelRootView() {
        View content = findViewById(android.R.id.content);
        // Returns null when the content view is missing, is not a ViewGroup, or has no children.
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return null;
    }

    /**
     * 设置Window属性
     */
    private void setupWindowAttributes() {
        Window window = getWindow();
        if (window == null) return;

        // 背景变暗
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 设置窗口布局参数
        WindowManager.LayoutParams params = window.getAttributes();

        // 设置dimAmount（背景透明度）
        params.dimAmount = 0.2f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // The dimAmount and cutout settings take effect only once the attributes are written back
        // here. Together with FLAG_DIM_BEHIND, a dimAmount of 0.2 lightly darkens what lies behind
        // the dialog.
        window.setAttributes(params);

        // 沉浸式全屏，隐藏状态栏和导航栏
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // 设置动画：根据横竖屏使用不同动画
        int animStyle;
        // Animation styles are resolved by name in the app package; getIdentifier returns 0 for a
        // missing style.
        if (mPanelOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏：从底部滑入动画
            animStyle = getContext().getResources().getIdentifier(
                    "SdkFloatAnimBottom", "style", getContext().getPackageName());
        } else {
            // 横屏：根据左右位置使用不同动画
            if (isAtLeft) {
                animStyle = getContext().getResources().getIdentifier(
                        "SdkFloatAnimLeft", "style", getContext().getPackageName());
            } else {
                animStyle = getContext().getResources().getIdentifier(
                        "SdkFloatAnimRight", "style", getContext().getPackageName());
            }
        }
        window.setWindowAnimations(animStyle);
    }

    /**
     * 设置Window大小和位置
     */
    private void setupWindowSizeAndGravity() {
        Window window = getWindow();
        if (window == null) return;

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        if (mPanelOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏：底部面板，宽度全屏，高度占75%
            window.setGravity(Gravity.BOTTOM);
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            // Example: on a 2400px-tall screen the panel is 1800px high, anchored to the bottom.
            int height = (int) (metrics.heightPixels * 0.75f);
            window.setLayout(width, height);
        } else {
            // 横屏：左右面板，宽度占75%，高度全屏
            int width = metrics.widthPixels * 3 / 4;
            // The width uses integer math: 2400px gives 2400 * 3 / 4 = 1800, and 2401 also gives
            // 1800.
            window.setGravity(isAtLeft ? Gravity.LEFT : Gravity.RIGHT);
            window.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * 获取布局ID
     */
    private int getLayoutId() {
        String layoutName;
        // The landscape layout name depends on the side, so each side has its own layout resource;
        // getIdentifier returns 0 if the name is missing.
        if (mPanelOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutName = "dialog_float_panel";
        } else {
            layoutName = isAtLeft ? "dialog_float_panel_land_left" : "dialog_float_panel_land_right";
        }
        return getContext().getResources().getIdentifier(
                layoutName, "layout", getContext().getPackageName());
    }
}

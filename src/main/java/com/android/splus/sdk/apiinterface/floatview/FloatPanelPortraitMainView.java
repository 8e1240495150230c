/*
 * Builds the portrait form of the floating panel. It supplies portrait item views and a top menu
 * in place of a side menu, stretches the menu bar across the width, and gives the root a white
 * background rounded only at the top. It also pins the content area to an explicit pixel height.
 * After the base constructor runs, enforcePortraitContentHeight finds the menu and content views
 * by resource name. It computes the content height once on a later frame and again whenever the
 * root changes size, and each pass posts a log of the resulting sizes.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatCommunityView;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatMenuView;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatQuestionView;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatWelfareView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatCommunityPortraitView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatPortraitMenuTopView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatQuestionPortraitView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatWelfarePortraitView;

public class FloatPanelPortraitMainView extends BaseFloatPanelMainView {

    public FloatPanelPortraitMainView(Context context, View rootView, boolean isReturnGame, java.util.List<String> exchangeTabPublicity) {
        super(context, rootView, isReturnGame, exchangeTabPublicity);
        // Runs after the base constructor because it reads the root and context through the base
        // class. If the root is not a ViewGroup, or either view cannot be found, it only logs and
        // leaves the layout's own heights in place.
        enforcePortraitContentHeight();
    }

    @Override
    protected BaseFloatWelfareView createWelfareView(Context context) {
        return new FloatWelfarePortraitView(context);
    }

    @Override
    protected BaseFloatCommunityView createCommunityView(Context context) {
        return new FloatCommunityPortraitView(context);
    }

    @Override
    protected BaseFloatQuestionView createQuestionView(Context context) {
        return new FloatQuestionPortraitView(context);
    }

    @Override
    protected BaseFloatMenuView createSideMenuView(Context context, LinearLayout menuContainer, boolean isReturnGame,
                                                   java.util.List<String> exchangeTabPublicity) {
        // isReturnGame is accepted but not passed on. The top menu gets only the context, the
        // container and the publicity list.
        return new FloatPortraitMenuTopView(context, menuContainer, exchangeTabPublicity);
    }

    @Override
    protected void configureMenuContainer(LinearLayout menuContainer) {
        // 宽度改为 match_parent
        android.view.ViewGroup.LayoutParams lp = menuContainer.getLayoutParams();
        // The layout params are changed in place, so they must already be set on the container; a
        // null value here would throw.
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT; // 撑满宽度
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) lp;
            // 菜单栏高度自适应，并去掉权重
            ll.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            // A non-zero weight would let the parent LinearLayout hand the menu extra space.
            // Clearing it and wrapping content keeps the menu at its natural height, so
            // applyPortraitContentHeight can give the rest to the content area.
            ll.weight = 0;
        } else {
            lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        menuContainer.setLayoutParams(lp);
    }

    @Override
    protected void setupRootBackground() {
        View rootView = getPanelRootView();
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        float radius = dp2px(16);
        // 只保留上方两个圆角，下方圆角为 0
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
        rootView.setBackground(background);
        // With clipping off, children are not cut to the rounded shape and can draw over the top
        // corners.
        rootView.setClipToOutline(false);
    }

    private void enforcePortraitContentHeight() {
        View rootView = getPanelRootView();
        android.util.Log.d("FloatUI_Trace",
                "portrait_height_enforce_enter rootClass=" + (rootView == null ? "null" : rootView.getClass().getSimpleName()));
        if (!(rootView instanceof android.view.ViewGroup)) {
            android.util.Log.d("FloatUI_Trace", "portrait_height_enforce_abort root_not_ViewGroup");
            return;
        }
        android.view.ViewGroup root = (android.view.ViewGroup) rootView;
        // The ids are looked up by name at run time in the context's package. An unknown name
        // gives 0, which the abort log below prints as 0x0.
        int menuId = getPanelContext().getResources().getIdentifier(
                "ll_menu_sidebar", "id", getPanelContext().getPackageName());
        int contentId = getPanelContext().getResources().getIdentifier(
                "fl_content_container", "id", getPanelContext().getPackageName());
        View menuView = root.findViewById(menuId);
        View contentView = root.findViewById(contentId);
        if (menuView == null || contentView == null) {
            android.util.Log.d("FloatUI_Trace",
                    "portrait_height_enforce_abort findView menuNull=" + (menuView == null)
                            + " contentNull=" + (contentView == null)
                            + " menuId=0x" + Integer.toHexString(menuId)
                            + " contentId=0x" + Integer.toHexString(contentId));
            return;
        }

        final View finalMenuView = menuView;
        final View finalContentView = contentView;
        // 第一遍：等拿到父容器真实 height 后再算
        root.post(() -> applyPortraitContentHeight(root, finalMenuView, finalContentView));
        // 根布局尺寸变化时重新计算内容区高度
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Compares sizes, not positions. A move without a resize, or the re-layout caused
                // by applyPortraitContentHeight itself while the root keeps its size, does not
                // trigger a recompute.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    applyPortraitContentHeight(root, finalMenuView, finalContentView);
                }
            }
        });
    }

    /**
     * Content height is root height minus menu height. For example, a 2000px root and a 300px menu
     * give 1700px. The method aborts with only a log when either height is unusable or the content
     * view has no layout params.
     */
    private void applyPortraitContentHeight(android.view.ViewGroup root, View menuView, View contentView) {
        int rootHeight = root.getHeight();
        if (rootHeight <= 0) {
            // Before the first layout the root reports 0, so the full display height is used
            // instead.
            rootHeight = getPanelContext().getResources().getDisplayMetrics().heightPixels;
        }
        if (rootHeight <= 0) {
            android.util.Log.d("FloatUI_Trace", "portrait_height_apply_abort rootHeight_invalid");
            return;
        }
        int menuHeight = menuView.getHeight();
        // 菜单栏实测高度异常时降级为 120dp
        if (menuHeight <= 0) {
            menuHeight = dp2px(120);
            android.util.Log.d("FloatUI_Trace", "portrait_height_menu_use_fallback_dp120 reason=height<=0");
        } else if (menuHeight >= rootHeight * 0.85f) {
            android.util.Log.d("FloatUI_Trace", "portrait_height_menu_use_fallback_dp120 reason=suspicious_tall rawMenuH=" + menuHeight + " rootH=" + rootHeight);
            menuHeight = dp2px(120);
        }

        // Math.max stops this from going negative. The check below still aborts whenever the menu
        // is at least as tall as the root.
        int targetContentHeight = Math.max(0, rootHeight - menuHeight);
        if (targetContentHeight <= 0) {
            android.util.Log.d("FloatUI_Trace", "portrait_height_apply_abort targetHeight<=0 rootH=" + rootHeight + " menuH=" + menuHeight);
            return;
        }

        android.view.ViewGroup.LayoutParams contentLp = contentView.getLayoutParams();
        if (contentLp == null) {
            android.util.Log.d("FloatUI_Trace", "portrait_height_apply_abort contentLayoutParams_null");
            return;
        }
        android.util.Log.d("FloatUI_Trace", "portrait_height_apply rootH=" + rootHeight + " menuH=" + menuHeight
                + " targetH=" + targetContentHeight + " contentHBefore=" + contentView.getHeight()
                + " lpClass=" + contentLp.getClass().getSimpleName());
        contentLp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT; // 撑满宽度

        // Starts true only when the height differs. Clearing a weight below also forces it, so
        // that params equal in height but still weighted are pushed again.
        boolean needApply = contentLp.height != targetContentHeight;
        // 内容区使用明确的像素高度
        if (contentLp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLp = (LinearLayout.LayoutParams) contentLp;
            // 去掉权重，改用精确高度
            if (linearLp.weight != 0) {
                linearLp.weight = 0;
                needApply = true;
            }
            linearLp.height = targetContentHeight;
        } else {
            contentLp.height = targetContentHeight;
        }
        // 参数有变化或内容区尚无高度时才重新下发布局
        if (needApply || contentView.getHeight() <= 0) {
            contentView.setLayoutParams(contentLp);
            contentView.requestLayout();
        }
        final int fRootH = rootHeight;
        final int fMenuH = menuHeight;
        final int fTargetH = targetContentHeight;
        // Posted so the log reads sizes on a later frame, after the requested layout has had a
        // chance to run.
        contentView.post(() -> logPortraitContentState(root, contentView, fRootH, fMenuH, fTargetH));
    }

    private int dp2px(int dp) {
        // Truncates toward zero. For example, 16dp at density 2.625 gives 42px, and 120dp at
        // density 1.5 gives 180px.
        return (int) (dp * getPanelContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Used for diagnostics only. In the log, -1 marks a missing welfare view, RecyclerView or
     * container, and the screen location stays 0,0 when the welfare view is null.
     */
    private void logPortraitContentState(android.view.ViewGroup root, View contentView, int rootH, int menuH, int targetH) {
        View welfareView = getWelfareContentView();
        android.view.ViewGroup contentContainer = getContentContainerView();
        // 记录福利项在屏幕上的坐标
        int[] location = new int[2];
        if (welfareView != null) {
            welfareView.getLocationOnScreen(location);
        }
        RecyclerView rv = findRecyclerView(welfareView);
        android.util.Log.d("FloatUI_Trace", "【竖屏高度修复结果】 rootH=" + rootH
                + " | menuH=" + menuH
                + " | targetH=" + targetH
                + " | contentH=" + contentView.getHeight()
                + " | welfareH=" + (welfareView == null ? -1 : welfareView.getHeight())
                + " | welfareRvH=" + (rv == null ? -1 : rv.getHeight())
                + " | contentChildren=" + (contentContainer == null ? -1 : contentContainer.getChildCount()));
        android.util.Log.d("FloatUI_Trace", "【物理位置检查】 "
                + "| 福利View在屏幕位置: X=" + location[0] + " Y=" + location[1]
                + " | 容器Visibility=" + contentView.getVisibility()
                + " | 内容区Parent=" + (contentView.getParent() == null ? "null" : contentView.getParent().getClass().getSimpleName()));
    }

    /**
     * Depth-first pre-order search that checks the view itself first and returns the first
     * RecyclerView it finds. Null and non-group views give null.
     */
    private RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (!(view instanceof android.view.ViewGroup)) {
            return null;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            RecyclerView result = findRecyclerView(group.getChildAt(i));
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    protected boolean useSingleContentContainer() {
        return true;
    }
}

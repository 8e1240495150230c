/*
 * Builds and drives a floating panel made of a side menu and a content area, which holds welfare,
 * community and questionnaire views supplied by subclass factory methods. The constructor runs
 * init once. It styles the root, finds the sidebar and content container by resource name, creates
 * the three content views, gives them one shared jump listener and selects the first menu entry.
 * Each tab change goes through handleTabSwitch, which shows the chosen view and then refills all
 * three views from the shared FloatRequstModel lists. Badge clearing and questionnaire completion
 * update UserDataModel and the shared question list, and hide the float button's dot once
 * have_notice_data is false.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatCommunityView;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatMenuView;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatQuestionView;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatWelfareView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatLanManager;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatLandMenuSideView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatPanelOnJumpListener;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatQuestionBean;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatRequstModel;
import com.android.splus.sdk.apiinterface.floatviewItem.WelfareWebActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.CustomerServiceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主浮窗 MainView：管内容区构建、菜单切换、Tab 联动、跳转监听、数据刷新与徽标清理。
 * 横屏/竖屏通过三个视图工厂方法提供不同的内容视图实现。
 */
public abstract class BaseFloatPanelMainView {
    private static final String TAG = "BaseFloatPanelMainView";

    /**
     * The debug constants below only label Log.d output; DEBUG_TAG is public, so other classes can
     * log under the same tag.
     */
    private static final boolean DEBUG_WELFARE_AREA_RED_TEST = false;
    public static final String DEBUG_TAG = "BaseFloatPanelMainView--";

    /**
     * Used for resource lookups, dp conversion and toasts, and unwrapped to an Activity whenever a
     * screen has to be started.
     */
    private final Context mContext;
    /**
     * The inflated panel layout. Every child view is looked up inside it by id name, and it
     * receives the rounded white background.
     */
    private final View mRootView;
    /**
     * Picks which corners get rounded in setupRootBackground and is passed through to the side
     * menu.
     */
    private final boolean isAtLeft;
    /**
     * Tab titles in display order. A null argument becomes an empty list, so the isEmpty check in
     * init and getPanelMenus never see null.
     */
    private final List<String> mMenus;

    /**
     * Stays null when the layout has no ll_menu_sidebar view; in that case no side menu is
     * created.
     */
    private LinearLayout mSidebarRoot;
    private BaseFloatMenuView sideMenuView;
    /**
     * Either fl_content_container or the RecyclerView's parent; null when neither resolves, and
     * then no content views exist.
     */
    private ViewGroup mContentContainer;
    /**
     * Only written by swapContentView, so it stays null unless useSingleContentContainer returns
     * true.
     */
    private View mCurrentContentView;
    private BaseFloatWelfareView welfareView;
    private BaseFloatCommunityView communityView;
    private BaseFloatQuestionView questionView;

    /**
     * init runs inside this constructor, so subclass overrides of the factory methods,
     * useSingleContentContainer and configureMenuContainer execute before the subclass's own
     * fields are initialised and must not depend on them.
     */
    protected BaseFloatPanelMainView(Context context, View root, boolean atLeft, List<String> menus) {
        this.mContext = context;
        this.mRootView = root;
        this.isAtLeft = atLeft;
        this.mMenus = menus != null ? menus : new ArrayList<>();

        init();
    }

    /**
     * 需要单内容容器（切换 Tab 时替换容器内子视图）的布局重写返回 true。
     */
    protected boolean useSingleContentContainer() {
        // With false, all three content views are inserted into the container at init and switched
        // by visibility. With true, none are inserted at init and swapContentView keeps only the
        // selected view as the container's only child.
        return false;
    }

    // --- 抽象工厂方法：横屏/竖屏只重写这三个，不碰内容投放逻辑 ---
    protected abstract BaseFloatWelfareView createWelfareView(Context context);
    /**
     * Each factory is called exactly once in init, and only when a content container was found.
     * init calls setLayoutParams on the result right away, so a factory must not return null.
     */
    protected abstract BaseFloatCommunityView createCommunityView(Context context);
    protected abstract BaseFloatQuestionView createQuestionView(Context context);

    protected BaseFloatMenuView createSideMenuView(Context context, LinearLayout menuContainer, boolean atLeft, List<String> menus) {
        // Unless overridden, both orientations get FloatLandMenuSideView, which builds its entries
        // inside the given container.
        return new FloatLandMenuSideView(context, menuContainer, atLeft, menus);
    }

    /**
     * 配置菜单容器尺寸：横屏按屏宽比例限定宽度，竖屏改为上下布局。
     */
    protected void configureMenuContainer(LinearLayout menuContainer) {
        // The sidebar is expected to already carry layout params from its parent in the inflated
        // layout; they are changed in place and set back.
        ViewGroup.LayoutParams params = menuContainer.getLayoutParams();


        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Width is a quarter of the screen, clamped to 210–280dp. Example at density 2: 1920px
        // gives 480, inside 420..560, so 480; 1280px gives 320, raised to 420; 2560px gives 640,
        // lowered to 560.
        int targetWidth = (int) (screenWidth * 0.25f);

        // 限制在 210dp 到 280dp 之间
        params.width = Math.max(dp2px(210), Math.min(targetWidth, dp2px(280)));

        // Portrait replaces that width with MATCH_PARENT and fixes the height at 150dp, so the
        // clamp only matters in landscape.
        if (mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏：上下布局
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = dp2px(150);
        } else {
            // 横屏
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        menuContainer.setLayoutParams(params);
    }


    /**
     * 设置面板根布局背景：左侧圆角在左、右侧圆角在右（按 isAtLeft）。
     */
    protected void setupRootBackground() {
        // 5dp goes through dp2px, so it is truncated to whole pixels before being used as a float
        // radius.
        float r = dp2px(5);
        float[] radii;
        if (isAtLeft) {
            // GradientDrawable takes x/y pairs for top-left, top-right, bottom-right, bottom-left.
            // On the left edge only the right-hand corners are rounded, and on the right edge only
            // the left-hand ones.
            radii = new float[]{0, 0, r, r, r, r, 0, 0};
        } else {
            radii = new float[]{r, r, 0, 0, 0, 0, r, r};
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadii(radii);
        mRootView.setBackground(gd);
        // Clips children to the background's rounded outline so content cannot paint over the
        // rounded corners.
        mRootView.setClipToOutline(true);
    }

    private void init() {
        setupRootBackground();

        // 菜单侧栏：id 为 ll_menu_sidebar 的根容器
        int menuSidebarId = mContext.getResources().getIdentifier(
                "ll_menu_sidebar", "id", mContext.getPackageName());
        // Ids are resolved by name at runtime through getIdentifier; if no matching view is found,
        // mSidebarRoot is null and the whole menu setup below is skipped.
        mSidebarRoot = mRootView.findViewById(menuSidebarId);
        if (mSidebarRoot != null) {
            configureMenuContainer(mSidebarRoot);

            // 初始化菜单：传入配置列表
            sideMenuView = createSideMenuView(mContext, mSidebarRoot, isAtLeft, mMenus);

            // 绑定点击事件
            sideMenuView.setOnMenuClickListener(new BaseFloatMenuView.OnMenuClickListener() {
                @Override
                public void onTabSelected(String tabTitle) {
                    SDKLog.d(TAG, "onTabSelected：" + tabTitle);
                    Log.d(DEBUG_TAG, "onTabSelected tabTitle=" + tabTitle);

                    // Exact string match on the tab title. The badge is cleared before the switch,
                    // so both the menu dot and the server notice go away whenever this tab is
                    // opened.
                    if ("问卷".equals(tabTitle)){
                        // 点击进入问卷tab页后删除问卷的小红点提示
                        clearSurveyNoticeBadge();
                    }

                    handleTabSwitch(tabTitle);
                }

                @Override
                public void onCsClick() {
                    SDKLog.d(TAG, "点击了客服");
                    // 进入客服界面后清除客服小红点提示
                    clearCustomerServiceNoticeBadge();
                    // 跳转到客服界面
                    Activity activity = getActivityFromContext(mContext);
                    if (activity != null) {
                        // The callback treats status "1" as success and requestMsg as the URL. The
                        // URL is stored in UserDataModel.customer_service_url before
                        // CustomerServiceActivity is started, on the UI thread whatever thread the
                        // callback arrives on. On failure only a log line is written.
                        CommonModel.getInstance().get_float_cs(activity, "1006", (requestStatus, requestMsg) -> {
                            if ("1".equals(requestStatus)) {
                                activity.runOnUiThread(() -> {
                                    UserDataModel.getInstance().customer_service_url = requestMsg;
                                    Intent intent = new Intent(activity, CustomerServiceActivity.class);
                                    intent.putExtra("type_str", "1");
                                    activity.startActivity(intent);
                                });
                            } else {
                                SDKLog.d(TAG, "获取客服链接失败：" + requestMsg);
                            }
                        });
                    } else {
                        SDKLog.d(TAG, "无法从 mContext 获取 Activity 对象，提取失败");
                    }
                }


                @Override
                public void onSettingClick() {
                    SDKLog.d(TAG, "点击了设置");
                    // 设置功能暂未开通，提示用户
                    String noOpenText = FloatLanManager.get("此功能暂未开通");
                    Toast.makeText(mContext, noOpenText, Toast.LENGTH_SHORT).show();
                }
            });

        }

        // 内容容器：优先使用布局中的 fl_content_container，否则取 RecyclerView 的父容器，在其位置投放内容
        int rvContentId = mContext.getResources().getIdentifier(
                "rv_content", "id", mContext.getPackageName());
        int flContentId = mContext.getResources().getIdentifier(
                "fl_content_container", "id", mContext.getPackageName());
        // Container resolution order: fl_content_container wins, the RecyclerView's parent is the
        // fallback, and with neither nothing is mounted.
        RecyclerView contentList = mRootView.findViewById(rvContentId);
        mContentContainer = mRootView.findViewById(flContentId);
        if (contentList != null) {
            if (mContentContainer == null) {
                mContentContainer = (ViewGroup) contentList.getParent();
            }
        }
        if (mContentContainer != null) {
            ViewGroup container = mContentContainer;
            // The content views take the RecyclerView's slot. Example: RecyclerView at child index
            // 1 gives welfare 1, community 2, question 3 and pushes the RecyclerView to 4. With
            // only fl_content_container found they start at 0.
            int index = contentList != null ? container.indexOfChild(contentList) : 0;
            // The RecyclerView's params serve as the template for size and margins; without a
            // RecyclerView, match-parent FrameLayout params are used.
            ViewGroup.LayoutParams lp = contentList != null ? contentList.getLayoutParams()
                    : new FrameLayout.LayoutParams(-1, -1);
            welfareView = createWelfareView(mContext);
            communityView = createCommunityView(mContext);
            questionView = createQuestionView(mContext);
            // Params are set on the views themselves because swapContentView reattaches a view
            // with its own getLayoutParams. In single-container mode this is the only place those
            // params come from.
            welfareView.setLayoutParams(buildContentAreaLayoutParams(container, lp));
            communityView.setLayoutParams(buildContentAreaLayoutParams(container, lp));
            questionView.setLayoutParams(buildContentAreaLayoutParams(container, lp));

            // One listener serves all three views and dispatches on moduleName. A null or empty
            // url is ignored, and any module name other than the three handled here does nothing.
            FloatPanelOnJumpListener panelJumpListener = (moduleName, row, url) -> {
                SDKLog.d(TAG, "[跳转中心] 收到跳转请求 -> 模块: " + moduleName + " | 行数: " + row + " | 链接: " + url);
                if (url == null || url.isEmpty()) {
                    return;
                }
                // Welfare links open in WelfareWebActivity with the url passed as the "url" extra,
                // started on the UI thread.
                if ("福利".equals(moduleName)) {
                    Activity activity = getActivityFromContext(mContext);
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            Intent intent = new Intent(activity, WelfareWebActivity.class);
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                        });
                    } else {
                        SDKLog.d(TAG, "无法从 mContext 获取 Activity 对象，提取失败");
                    }
                } else if ("问卷".equals(moduleName)){
                    // 点击进入问卷tab页后删除问卷的小红点提示
                    clearSurveyNoticeBadge();

                    Activity activity = getActivityFromContext(mContext);
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            // 注册问卷完成监听器：网页完成问卷后，通知 SDK 清理对应问卷
                            registerQuestionCompleteListener();
                            // Gives "" when row is outside the cached question list, so the extra
                            // is never null.
                            String recodeId = resolveQuestionRecodeIdByPosition(row);

                            // The questionnaire url travels through the same customer_service_url
                            // field and type_str "1" as the customer service path, plus the row
                            // and recodeId as extras.
                            UserDataModel.getInstance().customer_service_url = url;
                            Intent intent = new Intent(activity, CustomerServiceActivity.class);
                            intent.putExtra("type_str", "1");
                            intent.putExtra("extra_float_position", row);
                            intent.putExtra("extra_float_recode_id", recodeId);
                            activity.startActivity(intent);
                        });
                    } else {
                        SDKLog.d(TAG, "无法从 mContext 获取 Activity 对象，提取失败");
                    }
                } else if ("社区".equals(moduleName)) {
                    // Community links go to an external ACTION_VIEW handler. NEW_TASK is added
                    // because mContext need not be an Activity, and any failure, such as no
                    // matching app, is only logged.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(browserIntent);
                    } catch (Exception e) {
                        SDKLog.d(TAG, "外部浏览器打开失败: " + e.getMessage());
                    }
                }
            };
            welfareView.setOnJumpListener(panelJumpListener);
            communityView.setOnJumpListener(panelJumpListener);
            questionView.setOnJumpListener(panelJumpListener);
            if (!useSingleContentContainer()) {
                // Each view gets its own freshly built params object, so no two views share one
                // instance.
                container.addView(welfareView, index, buildContentAreaLayoutParams(container, lp));
                container.addView(communityView, index + 1, buildContentAreaLayoutParams(container, lp));
                container.addView(questionView, index + 2, buildContentAreaLayoutParams(container, lp));
            }

            // 隐藏原有的 RecyclerView，由上面投放的内容视图取代
            if (contentList != null) {
                // The RecyclerView stays in the hierarchy but GONE, which keeps the indexes used
                // above valid.
                contentList.setVisibility(View.GONE);
            }
        } else {
            Log.d(DEBUG_TAG, "WARN 内容区未挂载: rv_content 与 fl_content_container 均未解析到有效容器");
        }

        // 默认选中第一项（例如初始进入主面板时，左侧自动选中 “福利”，右侧加载福利列表）
        if (mMenus != null && !mMenus.isEmpty()) {
            // The menu highlight and the content switch use the same first title, so both sides
            // agree at startup.
            String firstTab = mMenus.get(0);
            if (sideMenuView != null) {
                sideMenuView.updateMenuSelection(firstTab);
            }
            handleTabSwitch(firstTab); // 关联切换右侧视图
        } else {

            // With no menus, every content view and the container itself are hidden, leaving only
            // the sidebar.
            if (welfareView != null) 
            {
                welfareView.setVisibility(View.GONE);
            }
            if (communityView != null) 
            {
                communityView.setVisibility(View.GONE);
            }
            if (questionView != null) 
            {
                questionView.setVisibility(View.GONE);
            }
            if (mContentContainer != null) 
            {
                mContentContainer.setVisibility(View.GONE);
            }
        }

        // 初始化时主动刷新一次“福利/社区/问卷”数据
        refreshPanelData("init");

        // -1 means there is no sidebar; during construction no layout pass has run yet, so the
        // value may still be 0.
        Log.d("FloatUI_Trace", "菜单栏测量高度: " + (mSidebarRoot != null ? mSidebarRoot.getHeight() : -1));
    }

    private void logRedTestPosition(View red) {
        int[] loc = new int[2];
        red.getLocationOnScreen(loc);
        int containerH = mContentContainer != null ? mContentContainer.getHeight() : -1;
        int menuBottomY = -1;
        int menuH = -1;
        if (mSidebarRoot != null) {
            menuH = mSidebarRoot.getHeight();
            int[] menuLoc = new int[2];
            mSidebarRoot.getLocationOnScreen(menuLoc);
            menuBottomY = menuLoc[1] + menuH;
        }
        Log.d("FloatUI_Trace", "【红块测试】 " +
                "mContentContainerH=" + containerH + " (expect>0) | " +
                "redViewY=" + loc[1] + " | " +
                "menuSidebarH=" + menuH + " | menuBottomY=" + menuBottomY +
                " (redY≈menuBottomY 表示紧贴菜单栏下方)");
    }

    // 从通用 Context 中逐层解包，提取其中的 Activity
    private Activity getActivityFromContext(Context context) {
        // Unwraps ContextWrapper base contexts recursively. An application context or any other
        // non-wrapper gives null, and callers then only log.
        if (context == null) return null;
        // 1. 如果直接就是 Activity，直接返回
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // 2. 如果是隐藏在 ContextWrapper (如 ContextThemeWrapper) 里，一层层拨开它的 BaseContext
        if (context instanceof ContextWrapper) {
            return getActivityFromContext(((ContextWrapper) context).getBaseContext());
        }
        // 3. 找不到则返回 null
        return null;
    }

    /**
     * Resolves the target view, swaps it in when in single-container mode, sets visibility on all
     * three, refreshes data and schedules a layout log.
     */
    private void handleTabSwitch(String tabTitle) {
        View targetContentView = resolveContentView(tabTitle);

        if (useSingleContentContainer()) {
            // The swap happens before the visibility pass, so the attached view ends up VISIBLE.
            swapContentView(targetContentView);
        }

        // An unknown title resolves to null, which hides all three views (and empties the
        // container in single-container mode).
        if (welfareView != null) 
        {
            welfareView.setVisibility(targetContentView == welfareView ? View.VISIBLE : View.GONE);
        }
        if (communityView != null) 
        {
            communityView.setVisibility(targetContentView == communityView ? View.VISIBLE : View.GONE);
        }
        if (questionView != null) 
        {
            questionView.setVisibility(targetContentView == questionView ? View.VISIBLE : View.GONE);
        }

        Log.d(DEBUG_TAG, "handleTabSwitch tab=" + tabTitle
                + " welfareVis=" + visStr(welfareView)
                + " communityVis=" + visStr(communityView)
                + " questionVis=" + visStr(questionView)
                + " currentContent=" + visStr(mCurrentContentView)
                + " singleContainer=" + useSingleContentContainer());

        // All three lists are refreshed on every switch, not only the one for the visible tab.
        refreshPanelData("tab_" + tabTitle);

        // Posted so the log runs after the pending layout pass and reports real sizes instead of
        // zeros.
        mRootView.post(() -> {
            logContentViewsLayout("after_tab_" + tabTitle);
        });
    }

    /**
     * Titles must match these three strings exactly; any other menu entry maps to null.
     */
    private View resolveContentView(String tabTitle) {
        if ("福利".equals(tabTitle)) {
            return welfareView;
        } else if ("社区".equals(tabTitle)) {
            return communityView;
        } else if ("问卷".equals(tabTitle)) {
            return questionView;
        }
        return null;
    }

    private void swapContentView(View targetContentView) {
        if (mContentContainer == null) {
            Log.d(DEBUG_TAG, "swapContentView skipped: content container is null");
            return;
        }

        // A null target empties the container and forgets the current view.
        if (targetContentView == null) {
            mContentContainer.removeAllViews();
            mCurrentContentView = null;
            return;
        }

        // Returns early when the target is already the attached child, so reselecting a tab does
        // not remove and re-add it.
        if (mCurrentContentView == targetContentView && targetContentView.getParent() == mContentContainer) {
            return;
        }

        // A View can have only one parent and addView throws if it already has one, so the target
        // is first detached from any other parent.
        if (targetContentView.getParent() instanceof ViewGroup
                && targetContentView.getParent() != mContentContainer) {
            ((ViewGroup) targetContentView.getParent()).removeView(targetContentView);
        }

        // The single-container contract: after this the container holds exactly the target view.
        mContentContainer.removeAllViews();
        ViewGroup.LayoutParams lp = targetContentView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(-1, -1);
        }
        mContentContainer.addView(targetContentView, lp);
        mCurrentContentView = targetContentView;
        Log.d(DEBUG_TAG, "swapContentView attached=" + targetContentView.getClass().getSimpleName()
                + " childCount=" + mContentContainer.getChildCount());
    }

    /**
     * Visibility is the raw int (0 visible, 8 gone), e.g. "0/600x400"; sizes stay 0 until laid
     * out.
     */
    private static String visStr(View v) {
        if (v == null) {
            return "null";
        }
        return v.getVisibility() + "/" + v.getWidth() + "x" + v.getHeight();
    }

    private void logContentViewsLayout(String stage) {
        StringBuilder sb = new StringBuilder();
        sb.append(stage);
        sb.append(" root=").append(detailedViewStr(mRootView));
        sb.append(" sidebar=").append(detailedViewStr(mSidebarRoot));
        sb.append(" content=").append(detailedViewStr(mContentContainer));
        sb.append(" welfare=").append(visStr(welfareView));
        sb.append(" community=").append(visStr(communityView));
        sb.append(" question=").append(visStr(questionView));
        Log.d(DEBUG_TAG, sb.toString());
    }

    /**
     * Reports both the laid-out and the measured size to tell views that were never measured apart
     * from those never laid out.
     */
    private static String detailedViewStr(View v) {
        if (v == null) {
            return "null";
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return v.getClass().getSimpleName()
                + "{vis=" + v.getVisibility()
                + ",size=" + v.getWidth() + "x" + v.getHeight()
                + ",measured=" + v.getMeasuredWidth() + "x" + v.getMeasuredHeight()
                + ",lp=" + lpStr(lp)
                + "}";
    }

    /**
     * Adds weight for LinearLayout params and gravity for FrameLayout params.
     */
    private static String lpStr(ViewGroup.LayoutParams lp) {
        if (lp == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(lp.getClass().getSimpleName()).append("(")
                .append(lp.width).append("x").append(lp.height);
        if (lp instanceof LinearLayout.LayoutParams) {
            sb.append(",weight=").append(((LinearLayout.LayoutParams) lp).weight);
        }
        if (lp instanceof FrameLayout.LayoutParams) {
            sb.append(",gravity=").append(((FrameLayout.LayoutParams) lp).gravity);
        }
        sb.append(")");
        return sb.toString();
    }


    /**
     * Pushes the current FloatRequstModel lists into the views as they are; null lists are passed
     * on unchanged, and the log shows them as size -1.
     */
    private void refreshPanelData(String reason) {
        FloatRequstModel model = FloatRequstModel.getInstance();
        Log.d(DEBUG_TAG, "loadRealData reason=" + reason
                + " welfareSize=" + listSize(model.mWelfareList)
                + " communitySize=" + listSize(model.mCommunityList)
                + " questionSize=" + listSize(model.mQuestionList));

        if (welfareView != null) {
            welfareView.refreshWithData(model.mWelfareList);
        }
        if (communityView != null) {
            communityView.refreshWithData(model.mCommunityList);
        }
        if (questionView != null) {
            questionView.refreshWithData(model.mQuestionList);
        }
    }

    private static int listSize(java.util.List<?> list) {
        return list == null ? -1 : list.size();
    }

    // 清除浮窗中的客服小红点
    private void clearCustomerServiceNoticeBadge() {
        // 取出本地小红点缓存的值
        boolean hasCustomerServiceBadge = UserDataModel.getInstance().floatNoticeBadgeCustomerService;

        // 清除菜单上的客服红点
        if (sideMenuView != null) {
            // The menu dot is cleared every time, even when the cached flag is false.
            sideMenuView.clearCustomerServiceBadge();
        }

        // 如果本地小红点缓存有值才网络清理
        if (hasCustomerServiceBadge) {
            // The server notice is only cleared when the local flag was set; the result of the
            // request is ignored.
            CommonModel.getInstance().clean_notices("customer_feedback", new CommonCallBack() {
                @Override
                public void callback(String requestStatus, String requestMsg) { }
            });
        }

        // 最后保障 以上两步都做完后，再看是不是浮窗所有小红点都清光了：
        if (!UserDataModel.getInstance().have_notice_data) {
            // Reads have_notice_data as it is right now and hides the float button's dot only when
            // it is false.
            FloatManagerImpl.getInstance().hideRedDot();
        }
    }

    // 清除浮窗中问卷的小红点
    private void clearSurveyNoticeBadge() {
        // 取出本地小红点缓存的值
        boolean hasSurveyBadge = UserDataModel.getInstance().floatNoticeBadgeSurvey;

        // 清理 UI 界面里的问卷小红点
        if (sideMenuView != null) {
            sideMenuView.clearSurveyBadge();
        }

        // 带上第一条问卷的 recodeId 一并清理
        if (hasSurveyBadge) {
            java.util.List<com.android.splus.sdk.apiinterface.floatviewItem.FloatQuestionBean> questionList =
                    com.android.splus.sdk.apiinterface.floatviewItem.FloatRequstModel.getInstance().mQuestionList;

            String recodeId = null;
            // Only the first cached questionnaire's recodeId is sent. An empty list or an empty id
            // leaves recodeId null for the request.
            if (questionList != null && !questionList.isEmpty()) {
                // 从当前缓存的问卷列表，拿到第一条问卷的 recodeId
                String tempId = questionList.get(0).recodeId;
                if (tempId != null && !tempId.isEmpty()) {
                    recodeId = tempId;
                }
            }

            CommonModel.getInstance().clean_notices("float_questionnaire", recodeId, new com.android.splus.sdk.apiinterface.CommonCallBack() {
                @Override
                public void callback(String requestStatus, String requestMsg) {
                }
            });
        }


        // 最后清干净后判断是否需要隐藏浮窗主按钮上的圆点
        if (!UserDataModel.getInstance().have_notice_data) {
            // Same final check as in the customer service path: the main button's dot is hidden
            // only when have_notice_data is false.
            FloatManagerImpl.getInstance().hideRedDot();
        }
    }

    // ---------------- 工具方法 ----------------
    private int dp2px(int dp) {
        // Truncates instead of rounding: 5dp at density 2.75 is 13.75, giving 13px.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density);
    }

    // 监听 WebView 完成回调，收到完成信号立即删除指定问卷并刷新列表 UI。
    private void registerQuestionCompleteListener() {
        // Registered again each time a questionnaire is opened. On completion the matching item is
        // removed and the question view refreshed, on the UI thread when an Activity can be found
        // and inline otherwise.
        UserDataModel.getInstance().setFloatQuestionCompleteListener((recodeId, position) -> {
            Activity activity = getActivityFromContext(mContext);
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    boolean removed = removeQuestionItemByMeta(recodeId, position);
                    if (removed) {
                        refreshQuestionListDataOnly();
                    }
                });
            } else {
                boolean removed = removeQuestionItemByMeta(recodeId, position);
                if (removed) {
                    refreshQuestionListDataOnly();
                }
            }
        });
    }

    private String resolveQuestionRecodeIdByPosition(int row) {
        java.util.List<com.android.splus.sdk.apiinterface.floatviewItem.FloatQuestionBean> list =
                com.android.splus.sdk.apiinterface.floatviewItem.FloatRequstModel.getInstance().mQuestionList;
        // Example: with three cached questions, rows 0–2 return their recodeId (null becomes ""),
        // while row 3 or -1 returns "".
        if (list == null || row < 0 || row >= list.size()) {
            return "";
        }
        String oid = list.get(row).recodeId;
        return oid == null ? "" : oid;
    }

    // 优先按 recodeId 查找要删除的问卷，找不到时退回使用位置
    private boolean removeQuestionItemByMeta(String recodeId, int position) {
        // Matches recodeId first and falls back to position. Example: list [a,b,c], recodeId "x"
        // not found, position 1 removes b; recodeId "c" removes c whatever the position.
        java.util.List<com.android.splus.sdk.apiinterface.floatviewItem.FloatQuestionBean> list =
                com.android.splus.sdk.apiinterface.floatviewItem.FloatRequstModel.getInstance().mQuestionList;
        if (list == null || list.isEmpty()) {
            return false;
        }

        int removeIndex = -1;

        if (recodeId != null && !recodeId.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                com.android.splus.sdk.apiinterface.floatviewItem.FloatQuestionBean item = list.get(i);
                // Only the first match is removed, so duplicate recodeIds need one call each.
                if (item != null && recodeId.equals(item.recodeId)) {
                    removeIndex = i;
                    break;
                }
            }
        }

        if (removeIndex < 0 && position >= 0 && position < list.size()) {
            removeIndex = position;
        }

        // Reached when both lookups fail, for example an unknown recodeId together with position
        // -1.
        if (removeIndex < 0 || removeIndex >= list.size()) {
            return false;
        }

        // Removes from the shared FloatRequstModel list itself, so every later reader, including
        // refreshPanelData, sees the shorter list.
        list.remove(removeIndex);
        return true;
    }

    private void refreshQuestionListDataOnly() {
        if (questionView != null) {
            // Only the question view is refreshed, since only its list changed.
            questionView.refreshWithData(
                    com.android.splus.sdk.apiinterface.floatviewItem.FloatRequstModel.getInstance().mQuestionList
            );
        }
    }

    /**
     * 子类 getter：供子类布局访问面板的上下文、根视图与内容容器等。
     */
    protected Context getPanelContext() {
        return mContext;
    }

    protected View getPanelRootView() {
        return mRootView;
    }

    /**
     * Null when neither content id resolved during init.
     */
    protected ViewGroup getContentContainerView() {
        return mContentContainer;
    }

    /**
     * Null under the same condition, because the views are created only when a container exists.
     */
    protected View getWelfareContentView() {
        return welfareView;
    }

    protected boolean isPanelAtLeft() {
        return isAtLeft;
    }

    protected List<String> getPanelMenus() {
        return mMenus;
    }

    /**
     * 构造与内容区布局匹配的 LayoutParams，避免内容切换后大小/边距丢失。
     */
    private static ViewGroup.LayoutParams buildContentAreaLayoutParams(ViewGroup container, ViewGroup.LayoutParams source) {
        // FrameLayout containers always get match-parent params and copy only the margins.
        // LinearLayout with a LinearLayout source copies width, height, weight, margins and
        // gravity, e.g. width 0 with weight 1 stays 0 and 1. Any other case keeps only width and
        // height and drops the margins.
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(-1, -1);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) source;
                frameLp.setMargins(marginLp.leftMargin, marginLp.topMargin, marginLp.rightMargin, marginLp.bottomMargin);
            }
            return frameLp;
        }
        if (container instanceof LinearLayout && source instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLp = (LinearLayout.LayoutParams) source;
            LinearLayout.LayoutParams clone = new LinearLayout.LayoutParams(linearLp.width, linearLp.height, linearLp.weight);
            clone.setMargins(linearLp.leftMargin, linearLp.topMargin, linearLp.rightMargin, linearLp.bottomMargin);
            clone.gravity = linearLp.gravity;
            return clone;
        }
        return new ViewGroup.LayoutParams(source.width, source.height);
    }

}

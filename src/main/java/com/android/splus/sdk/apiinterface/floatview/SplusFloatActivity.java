/*
 * Shows a bottom sheet that covers 75% of the screen height over a dimmed backdrop, in portrait
 * only. onCreate builds the view tree in code and hands the top strip to FloatPortraitMenuTopView.
 * Each tab click goes through onTabSelected to updateContentView, which rebuilds the content area
 * from lists held by the FloatRequstModel singleton. Row taps come back through one
 * FloatPanelOnJumpListener, which opens a WebView, a customer-service page or an external browser.
 * Badge flags and the customer-service URL are shared through the UserDataModel singleton, and a
 * finished questionnaire removes its row from the shared list and redraws the list if it is
 * showing.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatMenuView;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatQuestionView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatCommunityPortraitView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatLanManager;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatPanelOnJumpListener;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatPortraitMenuTopView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatQuestionBean;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatQuestionPortraitView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatRequstModel;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatWelfarePortraitView;
import com.android.splus.sdk.apiinterface.floatviewItem.WelfareWebActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.CustomerServiceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 悬浮菜单 Activity（全屏半透明背景，仅支持竖屏）。
 *
 * <p>布局（竖屏，面板贴底）：
 * <pre>
 *   FrameLayout（全屏半透明，点击 finish）
 *   └── RoundedTopCornerLinearLayout（0.75 屏高，左右上角弧度）
 *       ├── menuContainer（竖屏顶部菜单）
 *       └── contentContainer（竖屏内容区，weight=1 撑满剩余空间）
 * </pre>
 *
 * <p>数据由代码直接持有，Tab 切换直接 new 对应 View，不通过 RecyclerView。
 *
 * <p>竖屏整体固定在屏幕底部，点击上方透明区域关闭；横屏时直接关闭。
 */
public class SplusFloatActivity extends AppCompatActivity {

    private static final String TAG = "SplusFloatActivity";

    /**
     * Intent extra：传入 Tab 名列表。
     * <p>不传时使用默认值 ["福利", "社区", "问卷"]。
     */
    public static final String EXTRA_MENUS = "extra_menus";

    /** 竖屏顶部菜单 */
    private BaseFloatMenuView mSideMenuView;
    /** 内容容器（FrameLayout），内部 addView 动态加载福利/问卷/社区 View */
    private FrameLayout mContentContainer;
    /** 竖屏时改为底部滑入/滑出 */
    private boolean mPortraitBottomSlideEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 该页面仅支持竖屏，横屏进入直接关闭。
        int ori = getResources().getConfiguration().orientation;
        // A landscape launch finishes before any view is built, so mContentContainer and
        // mSideMenuView stay null and the flag stays false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            SDKLog.d(TAG, "检测到横屏进入 SplusFloatActivity，仅支持竖屏，已 finish");
            Log.d("FloatUI_Trace", "SplusFloatActivity abort_landscape_finish");
            finish();
            return;
        }
        mPortraitBottomSlideEnabled = true;
        // Draws edge to edge with the status bar hidden, so the backdrop and the 0.75 height are
        // measured against the full display.
        applyPortraitFullscreenHideStatusBar();
        int slideInAnim = ResourceUtils.getAnim(this, "splus_slide_in_bottom");
        overridePendingTransition(slideInAnim != 0 ? slideInAnim : 0, 0);
        // 竖屏模式：Tab 列表由 Intent extra 传入，默认为 ["福利", "社区", "问卷"]
        List<String> tabNames;
        ArrayList<String> extraTabNames = getIntent().getStringArrayListExtra(EXTRA_MENUS);
        // An empty extra list is treated like a missing one and falls back to the three default
        // tab names; a copy is taken so the menu never holds the Intent's list.
        if (extraTabNames != null && !extraTabNames.isEmpty()) {
            tabNames = new ArrayList<>(extraTabNames);
        } else {
            tabNames = new ArrayList<>(
                    Arrays.asList("福利", "社区", "问卷"));
        }

        // ── 布局 ────────────────────────────────────────────────────
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(0x80000000);
        // Taps on the dimmed area close the panel; the panel below consumes its own taps so they
        // never reach this listener.
        rootLayout.setOnClickListener(v -> finish());

        // 底部面板：0.75 屏高、顶部圆角背景
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        // heightPixels is read once at creation, so a 2400 px tall display gives a fixed panel
        // height of 1800 px.
        int portraitPanelHeight = (int) (displayHeight * 0.75f);
        FrameLayout.LayoutParams portraitPanelParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                portraitPanelHeight);
        portraitPanelParams.gravity = Gravity.BOTTOM;
        // The corner radius is passed in pixels, for example 8 dp at density 2.75 becomes 22 px.
        LinearLayout portraitLayout = new RoundedTopCornerLinearLayout(this, dp2px(8));
        portraitLayout.setOrientation(LinearLayout.VERTICAL);
        applyPortraitPanelBackground(portraitLayout);
        // Making the panel clickable with an empty listener consumes taps inside the panel;
        // without it they would fall through to rootLayout and close the activity.
        portraitLayout.setClickable(true);
        portraitLayout.setOnClickListener(v -> {
            // 拦截点击面板空白区域，不穿透背景触发 finish()
        });

        LinearLayout portraitMenuContainer = new LinearLayout(this);
        portraitMenuContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams portraitMenuLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        portraitLayout.addView(portraitMenuContainer, portraitMenuLp);

        mContentContainer = new FrameLayout(this);
        mContentContainer.setPadding(0, 0, 0, 0);
        // Height 0 with weight 1 lets the content area take whatever height the menu strip leaves
        // in the panel.
        LinearLayout.LayoutParams portraitContentLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        portraitContentLp.weight = 1f;
        portraitContentLp.topMargin = 0;
        portraitLayout.addView(mContentContainer, portraitContentLp);

        rootLayout.addView(portraitLayout, portraitPanelParams);

        setContentView(rootLayout);

        // The menu view builds its tab strip inside portraitMenuContainer, and it must exist
        // before the listener is set and before the first tab is selected below.
        mSideMenuView = new FloatPortraitMenuTopView(this, portraitMenuContainer, tabNames);
        mSideMenuView.setOnMenuClickListener(new BaseFloatMenuView.OnMenuClickListener() {
            @Override
            public void onTabSelected(String menuName) {
                SDKLog.d(TAG, "onTabSelected：" + menuName);
                // Opening the "问卷" tab clears the survey badge before its content is built.
                if ("问卷".equals(menuName)) {
                    clearSurveyNoticeBadge();
                }
                Log.d("FloatUI_Trace", "SplusFloatActivity tabSelected=" + menuName);
                updateContentView(menuName);
            }

            @Override
            public void onCsClick() {
                SDKLog.d(TAG, "点击了客服");
                //清除红点
                clearCustomerServiceNoticeBadge();
                // The callback treats hasError equal to "1" as success and uses errorMsg as the
                // customer-service URL. That URL is stored on UserDataModel before
                // CustomerServiceActivity starts. The work runs on the UI thread because the
                // callback thread is not fixed by this code.
                CommonModel.getInstance().get_float_cs(SplusFloatActivity.this,
                        "1006", (hasError, errorMsg) -> {
                            if ("1".equals(hasError)) {
                                SplusFloatActivity.this.runOnUiThread(() -> {
                                    UserDataModel.getInstance().customer_service_url = errorMsg;
                                    Intent intent = new Intent(
                                            SplusFloatActivity.this,
                                            CustomerServiceActivity.class);
                                    intent.putExtra("type_str", "1");
                                    startActivity(intent);
                                });
                            } else {
                                SDKLog.d(TAG, "获取客服链接失败：" + errorMsg);
                            }
                        });
            }

            @Override
            public void onSettingClick() {
                SDKLog.d(TAG, "点击了设置");
                String message = FloatLanManager.get("此功能暂未开通");
                Toast.makeText(SplusFloatActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Sets the layout params again after the menu view has been built. The menu strip stays
        // wrap-content with no weight, and the content area keeps height 0 and weight 1, whatever
        // the menu view changed.
        if (portraitMenuContainer.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) portraitMenuContainer.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.weight = 0f;
            portraitMenuContainer.setLayoutParams(lp);
        }
        portraitMenuContainer.setClipChildren(false);
        // This cast holds because mContentContainer was added to a LinearLayout with
        // LinearLayout.LayoutParams above.
        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) mContentContainer.getLayoutParams();
        contentLp.height = 0;
        contentLp.weight = 1f;
        mContentContainer.setLayoutParams(contentLp);

        // 初始化默认选中第一个 Tab
        if (!tabNames.isEmpty()) {
            // The menu highlight and the content are both set to the first tab so that they start
            // in step. Because an empty extra was already replaced, the "福利" branch below is only
            // a guard.
            mSideMenuView.updateMenuSelection(tabNames.get(0));
            updateContentView(tabNames.get(0));
        } else {
            updateContentView("福利");
        }
        // Runs after the first layout pass, so the logged heights are measured values rather than
        // 0.
        portraitLayout.post(() -> {
            int menuH = portraitMenuContainer.getHeight();
            int contentH = mContentContainer != null ? mContentContainer.getHeight() : -1;
            Log.d("FloatUI_Trace", "【布局适配】menu实测=" + menuH
                    + " | contentH=" + contentH
                    + " | contentH>0=" + (contentH > 0));
        });
    }

    /**
     * 根据 Tab 名称直接 new 对应 View 并加入 contentContainer。
     *
     * @param tabName 目标 Tab 名称
     */
    private void updateContentView(String tabName) {
        // Null only if onCreate returned early, for example on a landscape launch.
        if (mContentContainer == null) return;

        // 清除旧内容
        mContentContainer.removeAllViews();

        // Each view is filled from the current list in the shared singleton, so switching tabs
        // shows any changes made to those lists meanwhile.
        FloatRequstModel requestData = FloatRequstModel.getInstance();
        FloatPanelOnJumpListener jumpListener = createFloatPanelJumpListener();

        if ("福利".equals(tabName)) {
            FloatWelfarePortraitView welfareView = new FloatWelfarePortraitView(this);
            welfareView.setOnJumpListener(jumpListener);
            mContentContainer.addView(welfareView,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            welfareView.refreshWithData(requestData.mWelfareList);
        } else if ("社区".equals(tabName)) {
            FloatCommunityPortraitView communityView = new FloatCommunityPortraitView(this);
            communityView.setOnJumpListener(jumpListener);
            mContentContainer.addView(communityView,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            communityView.refreshWithData(requestData.mCommunityList);
        } else if ("问卷".equals(tabName)) {
            FloatQuestionPortraitView questionView = new FloatQuestionPortraitView(this);
            questionView.setOnJumpListener(jumpListener);
            mContentContainer.addView(questionView,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            questionView.refreshWithData(requestData.mQuestionList);
        } else {
            Log.d(TAG, "未知 Tab：" + tabName);
            return;
        }

        Log.d("FloatUI_Trace", "内容区加载成功，Tab=" + tabName);
    }

    /**
     * A new listener is created for each content view, but all of them route by moduleName, so a
     * tap from any tab is handled here.
     */
    private FloatPanelOnJumpListener createFloatPanelJumpListener() {
        return (moduleName, rowCount, targetUrl) -> {
            SDKLog.d(TAG, "[跳转中心] 收到跳转 -> 模块: " + moduleName
                    + " | 行数: " + rowCount + " | 链接: " + targetUrl);

            // A null or empty URL ends the tap with no navigation and no badge change.
            if (targetUrl == null || targetUrl.isEmpty()) {
                return;
            }
            if ("福利".equals(moduleName)) {
                SplusFloatActivity.this.runOnUiThread(() -> {
                    Intent intent = new Intent(SplusFloatActivity.this, WelfareWebActivity.class);
                    intent.putExtra("url", targetUrl);
                    SplusFloatActivity.this.startActivity(intent);
                });
            } else if ("问卷".equals(moduleName)) {
                clearSurveyNoticeBadge();
                SplusFloatActivity.this.runOnUiThread(() -> {
                    registerQuestionCompleteListener();
                    String targetRecodeId = resolveQuestionRecodeIdByPosition(rowCount);
                    UserDataModel.getInstance().customer_service_url = targetUrl;
                    Intent intent = new Intent(SplusFloatActivity.this, CustomerServiceActivity.class);
                    intent.putExtra("type_str", "1");
                    intent.putExtra("extra_float_position", rowCount);
                    intent.putExtra("extra_float_recode_id", targetRecodeId);
                    startActivity(intent);
                });
            } else if ("社区".equals(moduleName)) {
                // Opens the URL in an outside app on a new task. An exception such as no app able
                // to handle the URI is logged and swallowed, so the panel stays open.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    SDKLog.d(TAG, "外部浏览器打开失败: " + e.getMessage());
                }
            }
        };
    }

    /** 面板背景：背景图 + 圆角裁剪（左右上角弧度） */
    private void applyPortraitPanelBackground(View panelView) {
        // Sets the background image and clips it to an outline. RoundedTopCornerLinearLayout
        // separately clips the children drawn on top of it.
        panelView.setBackgroundResource(ResourceUtils.getDrawable(this, "float_sidebar_root_bg"));
        final float radiusPx = dp2px(8);
        panelView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float radius = radiusPx;
                // The rectangle is made radius pixels taller than the view, so its lower rounded
                // corners fall below the view's edge. Only the top two corners show as rounded.
                // For example, with a 1800 px high panel and r = 22, the outline runs to 1822.
                outline.setRoundRect(0, 0, view.getWidth(), (int) (view.getHeight() + radius), radius);
            }
        });
        panelView.setClipToOutline(true);
    }

    private void clearCustomerServiceNoticeBadge() {
        UserDataModel m = UserDataModel.getInstance();
        // The flag is read before the menu badge is cleared, so the clean_notices request depends
        // on the state at the moment of the tap.
        boolean hadCustomerServiceRed = m.floatNoticeBadgeCustomerService;
        if (mSideMenuView != null) {
            mSideMenuView.clearCustomerServiceBadge();
        }
        if (hadCustomerServiceRed) {
            CommonModel.getInstance().clean_notices("customer_feedback", new CommonCallBack() {
                @Override
                public void callback(String hasError, String errorString) {
                }
            });
        }
        // The floating button's red dot is hidden only when UserDataModel reports no notice data
        // left.
        if (!m.have_notice_data) {
            FloatManagerImpl.getInstance().hideRedDot();
        }
    }

    private void clearSurveyNoticeBadge() {
        UserDataModel m = UserDataModel.getInstance();
        boolean hadSurveyRed = m.floatNoticeBadgeSurvey;
        if (mSideMenuView != null) {
            mSideMenuView.clearSurveyBadge();
        }
        if (hadSurveyRed) {
            // The recodeId of the first question is sent along if it is non-empty; otherwise null
            // is passed. Like the customer-service path, the request runs only when the survey
            // badge was set.
            String mTopRecodeId = null;
            FloatRequstModel requestData = FloatRequstModel.getInstance();
            List<FloatQuestionBean> questionList = requestData.mQuestionList;
            if (questionList != null && !questionList.isEmpty()) {
                FloatQuestionBean first = questionList.get(0);
                if (first.recodeId != null && !first.recodeId.isEmpty()) {
                    mTopRecodeId = first.recodeId;
                }
            }
            CommonModel.getInstance().clean_notices("float_questionnaire", mTopRecodeId, new CommonCallBack() {
                @Override
                public void callback(String hasError, String errorString) {
                }
            });
        }
        if (!m.have_notice_data) {
            FloatManagerImpl.getInstance().hideRedDot();
        }
    }

    /** dp 转 px */
    private int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Truncates toward zero, so 8 dp at density 2.625 gives 21 px.
        return (int) (dp * density);
    }

    private void registerQuestionCompleteListener() {
        // Puts this activity's listener on the UserDataModel singleton and replaces any earlier
        // one; onDestroy clears it. The completion work is moved to the UI thread, because it
        // changes the shared list and the visible view.
        UserDataModel.getInstance().setFloatQuestionCompleteListener((recodeId, position) ->
                runOnUiThread(() -> {
                    boolean removed = removeQuestionItemByMeta(recodeId, position);
                    if (removed) {
                        refreshQuestionListIfVisible();
                    }
                }));
    }

    /**
     * Returns an empty string, never null, for a null list, an out-of-range position or a bean
     * without a recodeId. For example, with a list of size 3, position 3 gives "".
     */
    private String resolveQuestionRecodeIdByPosition(int position) {
        FloatRequstModel requestData = FloatRequstModel.getInstance();
        List<FloatQuestionBean> questionList = requestData.mQuestionList;
        if (questionList == null || position < 0 || position >= questionList.size()) {
            return "";
        }
        FloatQuestionBean questionBean = questionList.get(position);
        return questionBean.recodeId == null ? "" : questionBean.recodeId;
    }

    /** 优先按 recodeId 查找要移除的问卷，找不到时退回使用位置 */
    private boolean removeQuestionItemByMeta(String completeRecodeId, int position) {
        FloatRequstModel requestData = FloatRequstModel.getInstance();
        List<FloatQuestionBean> questionList = requestData.mQuestionList;
        // A null or empty list means there is nothing to remove, so false is returned and no
        // refresh happens.
        if (questionList == null || questionList.isEmpty()) {
            return false;
        }
        int targetIndex = -1;
        // Say the ids are [a, b, c]. Completing "c" with position 0 removes index 2, because the
        // id match wins over the position. Completing with an empty id and position 1 removes
        // index 1. An unknown id with position 5 removes nothing and returns false.
        if (completeRecodeId != null && !completeRecodeId.isEmpty()) {
            for (int i = 0; i < questionList.size(); i++) {
                FloatQuestionBean bean = questionList.get(i);
                if (bean != null && completeRecodeId.equals(bean.recodeId)) {
                    targetIndex = i;
                    break;
                }
            }
        }
        if (targetIndex < 0 && position >= 0 && position < questionList.size()) {
            targetIndex = position;
        }
        if (targetIndex >= 0 && targetIndex < questionList.size()) {
            // This changes the singleton's list in place, so a tab built later from mQuestionList
            // also no longer shows the removed survey.
            questionList.remove(targetIndex);
            return true;
        }
        return false;
    }

    private void refreshQuestionListIfVisible() {
        if (mContentContainer == null || mContentContainer.getChildCount() <= 0) {
            return;
        }
        View topView = mContentContainer.getChildAt(0);
        // The refresh happens only when the visible child is a question view; on other tabs the
        // shortened list is picked up the next time that tab is built.
        if (topView instanceof BaseFloatQuestionView) {
            FloatRequstModel requestData = FloatRequstModel.getInstance();
            ((BaseFloatQuestionView) topView).refreshWithData(requestData.mQuestionList);
        }
    }

    private void applyPortraitFullscreenHideStatusBar() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (controller != null) {
            controller.hide(WindowInsetsCompat.Type.statusBars());
            // After the status bar is hidden, a swipe shows it for a moment without undoing the
            // full-screen mode.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out must be set after super.finish() so it applies to this activity's exit; a
        // landscape abort skips it because the flag is still false.
        if (mPortraitBottomSlideEnabled) {
            int slideOutAnim = ResourceUtils.getAnim(this, "splus_slide_out_bottom");
            overridePendingTransition(0, slideOutAnim != 0 ? slideOutAnim : 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 若系统配置变化为横屏，立即关闭该竖屏面板。
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SDKLog.d(TAG, "configuration 切换为横屏，关闭竖屏面板");
            Log.d("FloatUI_Trace", "SplusFloatActivity finish_onConfigurationChanged_landscape");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        UserDataModel.getInstance().setFloatQuestionCompleteListener(null);
        super.onDestroy();
    }

    /**
     * Clips its children's drawing to a path that rounds only the top corners. This matches the
     * outline on the panel's own background.
     */
    private static final class RoundedTopCornerLinearLayout extends LinearLayout {
        private final float mCornerRadiusPx;

        RoundedTopCornerLinearLayout(Context context, float cornerRadiusPx) {
            super(context);
            mCornerRadiusPx = cornerRadiusPx;
            // Below API 28 the layout draws into a software layer, so the clipPath in dispatchDraw
            // is applied in software.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // API 28 以下改用软件层绘制
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // A zero-size layout skips clipping and draws normally, and no path is built.
            if (w <= 0 || h <= 0) {
                super.dispatchDraw(canvas);
                return;
            }
            // 使用 Path.addRoundRect 只裁剪左上、右上角
            Path path = new Path();
            float r = mCornerRadiusPx;
            // The eight values are x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left. Only the first two corners get radius r and the bottom
            // corners stay square.
            float[] radii = new float[] { r, r, r, r, 0, 0, 0, 0 };
            path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
            // Saving before the clip and restoring to that count after the children draw keeps the
            // clip off anything the canvas draws later.
            int save = canvas.save();
            canvas.clipPath(path);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(save);
        }
    }

}

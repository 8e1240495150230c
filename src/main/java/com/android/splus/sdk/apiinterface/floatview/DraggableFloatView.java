/*
 * Shows a floating ball on an Activity's decor view. The user can drag it; it snaps to the nearer
 * side and, after three seconds without a touch, shrinks to a half-visible, half-transparent ball.
 * Its position is kept only in mAnchorX/mAnchorY, which become the top/left margins of this view:
 * clampPositionToDecor limits them and updateLayoutInParent applies them. Once per calendar day
 * and per process, after attaching, a text bubble fades in beside the icon, stays for 2.5 s and
 * fades out. While the bubble runs, the hide timer and half-hiding are blocked. Delayed work runs
 * on one main-looper Handler. attachToDecor must come before any layout work, and detachFromParent
 * cancels all pending work before removing the view.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatLanManager;
import com.android.splus.sdk.apiinterface.floatviewItem.SDKImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可拖动 / 吸边半隐藏 / 每日首次展示一次提示气泡的悬浮球。
 * 布局以本 View 自身为根容器，挂载在 Activity 的 DecorView 上。
 */
public class DraggableFloatView extends FrameLayout {

    public static final String TAG = "DraggableFloatView";

    /**
     * Icon diameter in pixels. It is also the height of the root view and the base for every
     * margin, clamp and snap target computed below.
     */
    private final int viewSize;
    /**
     * 根布局目标宽度；Banner 显示时为 {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT}，
     * 以便横向铺出气泡；常态为 {@link #viewSize}，半隐时为其一半。
     */
    private int mRootLayoutWidth;
    /**
     * Left margin of this view inside the decor. Every move changes this value first and then
     * pushes it out through updateLayoutInParent.
     */
    private int mAnchorX;
    /**
     * Top margin inside the decor, kept between the top and bottom system insets by
     * clampPositionToDecor.
     */
    private int mAnchorY;

    /**
     * Becomes true once the pointer has moved more than the touch slop from ACTION_DOWN. At
     * ACTION_UP it decides between a snap and a tap.
     */
    private boolean isDragging = false;
    /**
     * True from snapToEdgeAndHideHalf until expandFromEdge. While it is set, move events are
     * ignored and the bubble is not started.
     */
    private boolean isHalfHidden = false;

    /**
     * Raw screen coordinates of the down event, used only for the slop test. Raw values are used
     * because the view itself moves during a drag.
     */
    private float initialTouchX, initialTouchY;
    /**
     * Raw coordinates of the previous event; each move applies only the delta since then.
     */
    private float lastTouchX, lastTouchY;
    /**
     * Side the ball is currently docked on; only updateDockPosition writes it.
     */
    private boolean isAtLeft = true;
    /**
     * Scaled touch slop from ViewConfiguration, read in initView.
     */
    private int mTouchSlop;
    /**
     * Captured at ACTION_DOWN before expandFromEdge clears isHalfHidden, so a tap that only
     * reveals a half-hidden ball does not open the menu.
     */
    private boolean wasHalfHiddenBeforeTouch = false;

    /** 承载图标、红点与气泡的内容层 */
    private FrameLayout mContentContainer;
    private ImageView mIconView;
    private View vRedDot;
    private LinearLayout llBanner;
    private TextView mTvBannerDesc;

    /**
     * Edge-snap animation, replaced on each snap. It is cancelled on ACTION_DOWN and on detach so
     * that two animations never write mAnchorX at once.
     */
    private ValueAnimator snapAnimator;
    /**
     * Main-looper handler for the hide and bubble-hold runnables. removeCallbacks works because
     * the same Runnable instances are always posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Menu entries passed to SplusFloatActivity or FloatPanelDialog. They may be null, in which
     * case no extra is put on the intent.
     */
    private List<String> mMenus;

    /** Banner 停留时长 / 渐变时长（毫秒） */
    private static final int BANNER_FULL_VISIBLE_MS = 2500;
    /**
     * Used for both the fade-in and the fade-out, so one bubble cycle lasts about 300 + 2500 + 300
     * ms.
     */
    private static final int BANNER_FADE_ANIM_MS = 300;

    /**
     * Preferences file holding the last bubble date as a yyyyMMdd string under
     * KEY_LAST_BANNER_DATE.
     */
    private static final String PREFS_BANNER = "draggable_float_banner_prefs";
    private static final String KEY_LAST_BANNER_DATE = "last_banner_yyyyMMdd";

    /** 无操作后吸边半隐的延迟（毫秒） */
    private static final int HIDE_DELAY_MS = 3000;

    /** 本进程内是否已显示过本地气泡，与存储键 KEY_LAST_BANNER_DATE（日历日）配合 */
    private static boolean sHasShownBannerInCurrentProcess = false;

    /** Banner 流程互斥：同一时刻只允许启动一段“展开→保持→渐隐”。 */
    private final AtomicBoolean mIsBannerAnimationRunning = new AtomicBoolean(false);

    /** 每日首次气泡展示期间为 true，用于拦截隐藏计时、避免误走吸边收起。 */
    private boolean mBannerSequenceActive = false;

    /**
     * Posted by startHideTimer HIDE_DELAY_MS after the last interaction. snapToEdgeAndHideHalf
     * still returns early if the bubble is blocking.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            snapToEdgeAndHideHalf();
        }
    };

    /**
     * Posted 2500 ms after the fade-in ends. It checks the parent and the flag again because a tap
     * or a detach may have ended the sequence in the meantime.
     */
    private final Runnable mBannerHoldThenFadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (getParent() == null || !mBannerSequenceActive) {
                return;
            }
            runBannerFadeOut();
        }
    };

    /**
     * Posted on the decor right after addView, so it runs after the decor has real width and
     * height. It then clamps, applies the position, docks to the nearer side and starts either the
     * bubble or the hide timer.
     */
    private final Runnable mDecorLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getParent() == null) {
                return;
            }
            clampPositionToDecor();
            updateLayoutInParent();
            // The icon centre decides the side. For example, anchor 0, viewSize 150 and decor
            // width 1080 give 75 < 540, so the ball docks left.
            updateDockPosition(mAnchorX + viewSize / 2 < getHostDecorWidth() / 2.0f);
            tryShowDailyLocalBannerOrStartHideTimer();
        }
    };

    /**
     * Sets the size and starting anchor in pixels and builds the child views. Nothing is attached
     * until attachToDecor.
     */
    public DraggableFloatView(Context context, List<String> menus) {
        super(context);
        mMenus = menus;
        // 50dp 悬浮球直径、锚点起始 88dp
        viewSize = FloatViewDp.dp2px(context, 50f);
        mRootLayoutWidth = viewSize;
        mAnchorX = 0;
        mAnchorY = FloatViewDp.dp2px(context, 88f);

        initView(context);
    }

    public void setMenus(List<String> menus) {
        mMenus = menus;
    }

    /**
     * Builds the content layer in drawing order: icon, then bubble, then red dot. The dot is added
     * last so it draws on top of the icon.
     */
    private void initView(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 内容层宽度 WRAP_CONTENT，以便容纳气泡
        mContentContainer = new FrameLayout(context);
        // Height is fixed to viewSize, while the width wraps so the bubble can extend sideways
        // when the root allows it.
        LayoutParams rootParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                viewSize
        );

        // 创建 ImageView 作为悬浮按钮
        mIconView = new ImageView(context);
        // 图片加载：有网络 URL 时加载 URL，否则用 float_main_icon（见 loadMainIcon）
        loadMainIcon();
        LayoutParams iconParams = new LayoutParams(viewSize, viewSize);
        mContentContainer.addView(mIconView, iconParams);

        // 创建并添加气泡外观容器（初始隐藏）
        createBanner(context);

        // 创建通知提示小红点（停靠位置由 updateDockPosition 通过 Margin 控制）
        createRedDot(context);

        addView(mContentContainer, rootParams);
    }

    /**
     * 加载主图标：优先 UserDataModel.mFloatIconUrl，无 URL 时使用本地占位图（亦作为加载时的兜底图）。
     */
    public void loadMainIcon() {
        String iconUrl = UserDataModel.getInstance().mFloatIconUrl;
        int fallbackResId = ResourceUtils.getDrawable(getContext(), "float_main_icon");

        // A null or empty URL goes straight to the local resource. Otherwise the loader receives
        // the same id as its fallback image.
        if (iconUrl != null && !iconUrl.isEmpty()) {
            SDKImageLoader.getInstance(getContext()).displayImage(iconUrl, mIconView, fallbackResId);
        } else {
            mIconView.setImageResource(fallbackResId);
        }
    }

    /**
     * A 10 dp red circle, hidden at first. Until the first updateDockPosition call it has no
     * margins, so it sits at the container's default position.
     */
    private void createRedDot(Context context) {
        vRedDot = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.RED);
        vRedDot.setBackground(circle);

        int size = FloatViewDp.dp2px(context, 10f);
        LayoutParams dParams = new LayoutParams(size, size);
        // 具体的停靠角点在 updateDockPosition 中通过 Margin 控制
        vRedDot.setVisibility(View.GONE);
        mContentContainer.addView(vRedDot, dParams);
    }

    /**
     * The padding set here is replaced by updateDockPosition, which also sets the bubble
     * background and side.
     */
    private void createBanner(Context context) {
        llBanner = new LinearLayout(context);
        llBanner.setOrientation(LinearLayout.HORIZONTAL);
        llBanner.setGravity(Gravity.CENTER);
        int padV = FloatViewDp.dp2px(context, 15f);
        llBanner.setPadding(FloatViewDp.dp2px(context, 15f), padV, FloatViewDp.dp2px(context, 15f), padV);

        mTvBannerDesc = new TextView(context);
        mTvBannerDesc.setText(FloatLanManager.get("点击查看更多服务"));
        mTvBannerDesc.setTextColor(Color.parseColor("#666666"));
        mTvBannerDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        llBanner.addView(mTvBannerDesc);

        LayoutParams bParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bParams.gravity = Gravity.CENTER_VERTICAL;
        llBanner.setVisibility(View.GONE); // 初始隐藏
        mContentContainer.addView(llBanner, bParams);
    }

    /**
     * Makes the dot visible and fades it between alpha 1.0 and 0.2 every 600 ms, reversing
     * forever. Calling it again replaces the running animation.
     */
    public void showBlinkingRedDot() {
        if (vRedDot != null) {
            vRedDot.setVisibility(View.VISIBLE);
            AlphaAnimation blinkAnimation = new AlphaAnimation(1.0f, 0.2f);
            blinkAnimation.setDuration(600);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            vRedDot.startAnimation(blinkAnimation);
        }
    }

    /**
     * Clears the endless blink before hiding, so the animation does not keep running on the GONE
     * view.
     */
    public void hideRedDot() {
        if (vRedDot != null) {
            vRedDot.clearAnimation();
            vRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the application context, so the preferences lookup does not depend on the current
     * Activity.
     */
    private SharedPreferences getBannerPrefs() {
        return getContext().getApplicationContext().getSharedPreferences(PREFS_BANNER, Context.MODE_PRIVATE);
    }

    /**
     * Formats the current date in the device's default time zone; a new calendar day gives a new
     * string.
     */
    private static String todayYyyyMMdd() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** 当天是否已记录过「展示过一次本地气泡」 */
    private boolean hasShownLocalBannerToday() {
        // True only when the stored date string equals today's, so the check resets by itself on
        // the next day.
        return todayYyyyMMdd().equals(getBannerPrefs().getString(KEY_LAST_BANNER_DATE, ""));
    }

    /** 在展示动画前同步落盘，避免杀进程导致反复触发 */
    private void markLocalBannerShownTodaySync() {
        // commit() writes synchronously before the fade-in starts, so the day stays recorded even
        // if the process dies during the bubble.
        getBannerPrefs().edit().putString(KEY_LAST_BANNER_DATE, todayYyyyMMdd()).commit();
    }

    /**
     * 复位 Banner 流程互斥标记。
     * 不负责重启隐藏计时；调用方自行决定是否 startHideTimer。
     */
    private void resetBannerSequenceState() {
        mIsBannerAnimationRunning.set(false);
        mBannerSequenceActive = false;
    }

    /** 隐藏气泡并清除其动画。 */
    private void hideBannerView() {
        // Alpha is reset to 1 so the next showing does not start from a faded value.
        if (llBanner != null) {
            llBanner.clearAnimation();
            llBanner.setAlpha(1f);
            llBanner.setVisibility(View.GONE);
        }
    }

    /** 非半隐状态下将根宽度恢复为图标尺寸。 */
    private void restoreCollapsedBannerLayout() {
        // A half-hidden ball keeps its half width; otherwise the root shrinks back to the icon and
        // is re-applied to the parent.
        if (!isHalfHidden) {
            mRootLayoutWidth = viewSize;
            updateLayoutInParent();
        }
    }

    /** 用户点击时终止气泡流程（隐藏计时由 ACTION_UP 调度）。 */
    private void stopBannerSequenceForInteraction() {
        // The hold callback is removed first so no fade-out fires after the view has collapsed.
        // The flags are then cleared, so a later startHideTimer from ACTION_UP is not ignored.
        mHandler.removeCallbacks(mBannerHoldThenFadeRunnable);
        hideBannerView();
        resetBannerSequenceState();
        restoreCollapsedBannerLayout();
    }

    /** {@link #detachFromParent()} 时清理气泡流程的全部状态。 */
    private void forceStopBannerSequence() {
        mHandler.removeCallbacks(mBannerHoldThenFadeRunnable);
        hideBannerView();
        resetBannerSequenceState();
        restoreCollapsedBannerLayout();
    }

    /**
     * Banner 流程期间（或气泡仍可见时）禁止走吸边+半隐；
     * 包含：渐显动画跑动 / 保持期 / 渐隐动画跑动。
     */
    private boolean isBannerBlockingHalfHide() {
        // Any one of the CAS flag, the sequence flag or a visible bubble counts as blocking, which
        // covers the gap between fade-in start and the posted hold.
        if (mIsBannerAnimationRunning.get() || mBannerSequenceActive) {
            return true;
        }
        return llBanner != null && llBanner.getVisibility() == View.VISIBLE;
    }

    /**
     * Each early exit falls back to the hide timer. The order is half-hidden, then already shown
     * in this process, then already shown today according to preferences.
     */
    private void tryShowDailyLocalBannerOrStartHideTimer() {
        if (isHalfHidden || llBanner == null) {
            startHideTimer();
            return;
        }
        if (sHasShownBannerInCurrentProcess) {
            startHideTimer();
            return;
        }
        if (hasShownLocalBannerToday()) {
            startHideTimer();
            return;
        }
        // Only the caller that flips the flag from false to true starts the sequence. A caller
        // that loses returns without a timer, because the running sequence will start it later.
        if (!mIsBannerAnimationRunning.compareAndSet(false, true)) {
            return;
        }
        startDailyLocalBannerSequence();
    }

    /**
     * The process flag and the stored date are set before any animation, so the bubble is counted
     * as shown even if it is interrupted.
     */
    private void startDailyLocalBannerSequence() {
        if (llBanner == null || isHalfHidden) {
            resetBannerSequenceState();
            startHideTimer();
            return;
        }

        sHasShownBannerInCurrentProcess = true;
        markLocalBannerShownTodaySync();

        mBannerSequenceActive = true;
        // Pending hide and hold callbacks are dropped, so neither can collapse the ball while the
        // bubble is on screen.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.removeCallbacks(mBannerHoldThenFadeRunnable);

        if (mTvBannerDesc != null) {
            mTvBannerDesc.setText(FloatLanManager.get("点击查看更多服务"));
        }

        // WRAP_CONTENT lets the root grow to include the bubble placed beside the icon by
        // updateDockPosition.
        mRootLayoutWidth = LayoutParams.WRAP_CONTENT;
        updateLayoutInParent();

        llBanner.clearAnimation();
        llBanner.setAlpha(1f);
        llBanner.setVisibility(View.VISIBLE);
        AlphaAnimation appear = new AlphaAnimation(0f, 1f);
        appear.setDuration(BANNER_FADE_ANIM_MS);
        appear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the view was detached or the sequence stopped during the fade-in, no hold is
                // posted and the chain ends here.
                if (getParent() == null || !mBannerSequenceActive) {
                    return;
                }
                mHandler.postDelayed(mBannerHoldThenFadeRunnable, BANNER_FULL_VISIBLE_MS);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llBanner.startAnimation(appear);
    }

    /**
     * Runs only while the sequence is active. The end of the fade-out hands over to
     * onLocalBannerFadeOutFinished, which clears all bubble state.
     */
    private void runBannerFadeOut() {
        if (llBanner == null || !mBannerSequenceActive) {
            return;
        }
        llBanner.clearAnimation();
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(BANNER_FADE_ANIM_MS);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onLocalBannerFadeOutFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llBanner.startAnimation(fade);
    }

    /**
     * Collapses the layout and clears the flags before startHideTimer, because that method ignores
     * calls while either flag is set.
     */
    private void onLocalBannerFadeOutFinished() {
        hideBannerView();
        resetBannerSequenceState();
        restoreCollapsedBannerLayout();
        if (getParent() != null) {
            startHideTimer();
        }
    }

    /**
     * Rebuilds the red dot margins, the bubble background and the bubble padding for the given
     * side, and stores the side in isAtLeft.
     */
    private void updateDockPosition(boolean toLeft) {
        isAtLeft = toLeft;

        // 红点（10dp）锚在图标靠外一侧的上角
        int overlap = FloatViewDp.dp2px(getContext(), 13f);
        FrameLayout.LayoutParams rDotParams = (FrameLayout.LayoutParams) vRedDot.getLayoutParams();
        if (isAtLeft) {
            rDotParams.gravity = Gravity.TOP | Gravity.LEFT;
            // With viewSize 150 px and overlap 39 px, the dot's left margin is 111 px. The dot
            // starts 39 px inside the icon's right edge.
            rDotParams.leftMargin = viewSize - overlap;
            rDotParams.rightMargin = 0;
        } else {
            rDotParams.gravity = Gravity.TOP | Gravity.RIGHT;
            rDotParams.leftMargin = 0;
            rDotParams.rightMargin = viewSize - overlap;
        }
        vRedDot.setLayoutParams(rDotParams);

        int offsetBanner = FloatViewDp.dp2px(getContext(), 5f);
        FrameLayout.LayoutParams bParams = (FrameLayout.LayoutParams) llBanner.getLayoutParams();

        int strokeColor = Color.parseColor("#E0E0E0");
        float strokeW = FloatViewDp.dp2px(getContext(), 1.5f);
        // The stroke width is rounded up to a whole pixel before it is passed to BubbleDrawable.
        strokeW = (float) Math.ceil(strokeW);
        float bRadius = FloatViewDp.dp2px(getContext(), 6f);
        float arrowW = FloatViewDp.dp2px(getContext(), 6f);
        float arrowH = FloatViewDp.dp2px(getContext(), 10f);
        // A new drawable is built on every dock call, so the arrow always points toward the icon
        // on the current side.
        BubbleDrawable drawable = new BubbleDrawable(
                // 实心白背景，箭头指向图标。
                isAtLeft ? BubbleDrawable.LEFT : BubbleDrawable.RIGHT,
                Color.WHITE,
                strokeColor,
                strokeW,
                bRadius,
                arrowW,
                arrowH
        );
        llBanner.setBackground(drawable);

        // 使用软件层绘制气泡
        llBanner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        bParams.height = FloatViewDp.dp2px(getContext(), 34f);
        bParams.width = LayoutParams.WRAP_CONTENT;

        int basePadText = FloatViewDp.dp2px(getContext(), 12f);
        // 内容的 Padding 由文本基础间距 + 箭头位置的预留空间组成
        int arrowPadAdd = (int) arrowW;

        if (isAtLeft) {
            bParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            // 气泡与图标间留出 5dp 间隔
            bParams.leftMargin = viewSize + offsetBanner;
            bParams.rightMargin = 0;
            // 左侧箭头，需要更大左内边距
            llBanner.setPadding(basePadText + arrowPadAdd, 0, basePadText, 0);
        } else {
            bParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            bParams.leftMargin = 0;
            bParams.rightMargin = viewSize + offsetBanner;
            // 右侧箭头，需要更大右内边距
            llBanner.setPadding(basePadText, 0, basePadText + arrowPadAdd, 0);
        }
        llBanner.setLayoutParams(bParams);

        FrameLayout.LayoutParams iParams = (FrameLayout.LayoutParams) mIconView.getLayoutParams();
        iParams.gravity = isAtLeft ? (Gravity.TOP | Gravity.LEFT) : (Gravity.TOP | Gravity.RIGHT);
        mIconView.setLayoutParams(iParams);
    }

    /**
     * Returns null when detached or when the parent is not a ViewGroup. Callers use that null to
     * skip layout work.
     */
    private ViewGroup getDecorParent() {
        View p = (View) getParent();
        return p instanceof ViewGroup ? (ViewGroup) p : null;
    }

    /**
     * Falls back to the display width while the parent has no width yet (before its first layout)
     * or when the view is detached.
     */
    private int getHostDecorWidth() {
        ViewGroup dp = getDecorParent();
        if (dp != null && dp.getWidth() > 0) {
            return dp.getWidth();
        }
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int getHostDecorHeight() {
        ViewGroup dp = getDecorParent();
        if (dp != null && dp.getHeight() > 0) {
            return dp.getHeight();
        }
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏 / 导航栏占用（与 Decor 尺寸同坐标系，用于限位）。
     */
    private void getSystemInsetsVertical(View decor, int[] outTopBottom) {
        outTopBottom[0] = 0;
        outTopBottom[1] = 0;
        if (decor == null) {
            return;
        }
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets != null) {
            outTopBottom[0] = insets.getSystemWindowInsetTop();
            outTopBottom[1] = insets.getSystemWindowInsetBottom();
        }
    }

    /** Parent 上用于钳位的“有效”宽度，WRAP 时 {@code getWidth} 要等 layout 过后才准。 */
    private int effectiveOuterWidth() {
        int w = mRootLayoutWidth;
        if (w == LayoutParams.WRAP_CONTENT) {
            int measured = getWidth();
            if (measured > 0) {
                return measured;
            }
            return viewSize * 2;
        }
        return w;
    }

    /**
     * 将锚点钳位到 Decor 内，避免出框与状态栏/底导航遮挡。
     */
    private void clampPositionToDecor() {
        ViewGroup decor = getDecorParent();
        if (decor == null) {
            return;
        }
        int dw = decor.getWidth();
        int dh = decor.getHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        int[] insets = new int[2];
        getSystemInsetsVertical(decor, insets);
        int topPad = insets[0];
        int botPad = insets[1];

        int outerW = effectiveOuterWidth();
        int maxX = dw - outerW;
        // When the view is wider than the decor, maxX is pinned to 0 so the clamp still yields a
        // valid value.
        if (maxX < 0) {
            maxX = 0;
        }
        if (mAnchorX < 0) {
            mAnchorX = 0;
        } else if (mAnchorX > maxX) {
            mAnchorX = maxX;
        }

        int maxY = dh - botPad - viewSize;
        // On a very short decor, maxY collapses to topPad instead of going above it.
        if (maxY < topPad) {
            maxY = topPad;
        }
        if (mAnchorY < topPad) {
            mAnchorY = topPad;
        } else if (mAnchorY > maxY) {
            mAnchorY = maxY;
        }
    }

    /** 将当前 {@code mAnchorX / mAnchorY} 与 {@link #mRootLayoutWidth} 应用到 LayoutParams。 */
    private void updateLayoutInParent() {
        if (getDecorParent() == null) {
            return;
        }
        ViewGroup.LayoutParams existing = getLayoutParams();
        FrameLayout.LayoutParams lp;
        if (existing instanceof FrameLayout.LayoutParams) {
            lp = (FrameLayout.LayoutParams) existing;
        } else {
            // 非 FrameLayout.LayoutParams 时重建
            lp = new FrameLayout.LayoutParams(mRootLayoutWidth, viewSize);
        }
        lp.width = mRootLayoutWidth;
        lp.height = viewSize;
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.leftMargin = mAnchorX;
        lp.topMargin = mAnchorY;
        setLayoutParams(lp);
    }

    /**
     * Does nothing while the bubble sequence runs. Otherwise it removes and reposts the runnable,
     * so each call restarts the full 3 s count.
     */
    private void startHideTimer() {
        if (mBannerSequenceActive || mIsBannerAnimationRunning.get()) {
            return;
        }
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }

    /**
     * 将根层视图挂到 Activity 的 {@code DecorView} 上；已挂载时只重新钳位与排版。
     */
    public void attachToDecor(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() == decor) {
            clampPositionToDecor();
            updateLayoutInParent();
            updateDockPosition(mAnchorX + viewSize / 2 < getHostDecorWidth() / 2.0f);
            return;
        }
        // A view can have only one parent, so it is removed from any previous parent before being
        // added here.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                mRootLayoutWidth, viewSize);
        p.gravity = Gravity.TOP | Gravity.START;
        p.leftMargin = mAnchorX;
        p.topMargin = mAnchorY;
        setLayoutParams(p);
        decor.addView(this);
        // Removing before posting leaves at most one pending layout pass per decor when attach is
        // called repeatedly.
        decor.removeCallbacks(mDecorLayoutRunnable);
        decor.post(mDecorLayoutRunnable);
    }

    /**
     * Callbacks are removed first, then the bubble is stopped while the view is still attached, so
     * its layout update reaches the parent. The snap animator is cancelled, and the view is
     * removed last.
     */
    public void detachFromParent() {
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.removeCallbacks(mBannerHoldThenFadeRunnable);
        ViewGroup dp = getDecorParent();
        if (dp != null) {
            dp.removeCallbacks(mDecorLayoutRunnable);
        }
        forceStopBannerSequence();
        if (snapAnimator != null && snapAnimator.isRunning()) {
            snapAnimator.cancel();
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Consumes every gesture it sees. Raw coordinates are used throughout because margins move the
     * view under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(mHideRunnable);
                wasHalfHiddenBeforeTouch = isHalfHidden;
                if (snapAnimator != null && snapAnimator.isRunning()) {
                    snapAnimator.cancel();
                }
                // A touch on a half-hidden ball first expands it to full size at the same edge,
                // and the rest of the gesture sees a normal ball.
                if (isHalfHidden) {
                    expandFromEdge();
                }
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                isDragging = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (isHalfHidden) {
                    return true;
                }
                float currentX = event.getRawX();
                float currentY = event.getRawY();

                // The slop is measured against the down position. Once exceeded, dragging stays on
                // for the rest of the gesture.
                if (!isDragging) {
                    float dxTotal = currentX - initialTouchX;
                    float dyTotal = currentY - initialTouchY;
                    if (Math.abs(dxTotal) > mTouchSlop || Math.abs(dyTotal) > mTouchSlop) {
                        isDragging = true;
                    }
                }

                if (isDragging) {
                    // Deltas are cast to int on each event, so fractions are dropped. For example,
                    // dx 3.7 moves the ball 3 px.
                    float dx = currentX - lastTouchX;
                    float dy = currentY - lastTouchY;
                    mAnchorX += (int) dx;
                    mAnchorY += (int) dy;

                    clampPositionToDecor();
                    updateLayoutInParent();
                }
                lastTouchX = currentX;
                lastTouchY = currentY;
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag ends in the edge-snap animation. A tap opens the menu only if it was not
                // cancelled, the ball was fully shown at down and the context is an Activity.
                if (isDragging) {
                    snapToEdgeFullyVisible();
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP && !wasHalfHiddenBeforeTouch && getContext() instanceof Activity) {
                        int width = getHostDecorWidth();
                        // Side of the icon centre relative to the screen middle; it is passed to
                        // the landscape dialog.
                        boolean toLeft = (mAnchorX + viewSize / 2.0f) < (width / 2.0f);

                        // Any running bubble is cleared and the root collapsed before the menu
                        // opens.
                        stopBannerSequenceForInteraction();

                        // 检测当前屏幕方向
                        int orientation = getContext().getResources().getConfiguration().orientation;

                        // Portrait opens SplusFloatActivity with a copy of the menu list as an
                        // ArrayList extra. FLAG_ACTIVITY_NEW_TASK is added to the intent.
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // 竖屏：打开 SplusFloatActivity
                            Intent intent = new Intent(getContext(), SplusFloatActivity.class);
                            if (mMenus != null) {
                                intent.putStringArrayListExtra("extra_menus", new ArrayList<>(mMenus));
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        } else {
                            // 横屏：弹出 FloatPanelDialog
                            FloatPanelDialog dialog = new FloatPanelDialog(getContext(), toLeft, mMenus, orientation);
                            dialog.show();
                        }
                    }
                }

                // After a drag, the timer is started by the snap animation's end listener instead.
                if (!isDragging) {
                    startHideTimer();
                }

                isDragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Animates mAnchorX to 0 or to screen width minus outer width over 200 ms. Each frame clamps
     * and re-applies the position; at the end it docks and starts the hide timer.
     */
    private void snapToEdgeFullyVisible() {
        int screenW = getHostDecorWidth();
        // viewSize / 2 is integer division. For example, anchor 700 and viewSize 150 give centre
        // 775; on a 1080 screen that is right of 540, so the target is 930.
        float widgetCenterX = mAnchorX + viewSize / 2;
        boolean toLeft = widgetCenterX < (screenW / 2.0f);
        boolean bannerBlocking = isBannerBlockingHalfHide();
        // While the bubble blocks, the root keeps wrap width and the target uses the measured
        // outer width, so the bubble stays on screen.
        if (bannerBlocking) {
            mRootLayoutWidth = LayoutParams.WRAP_CONTENT;
        } else {
            mRootLayoutWidth = viewSize;
        }
        int outerW = bannerBlocking ? effectiveOuterWidth() : viewSize;
        int targetX = toLeft ? 0 : (screenW - outerW);
        FrameLayout.LayoutParams cParams = (FrameLayout.LayoutParams) mContentContainer.getLayoutParams();
        cParams.width = LayoutParams.WRAP_CONTENT;
        mContentContainer.setLayoutParams(cParams);
        mContentContainer.setTranslationX(0);
        isHalfHidden = false;
        mContentContainer.setAlpha(1.0f);

        if (snapAnimator != null && snapAnimator.isRunning()) {
            snapAnimator.cancel();
        }

        snapAnimator = ValueAnimator.ofInt(mAnchorX, targetX);
        snapAnimator.setDuration(200);
        snapAnimator.setInterpolator(new DecelerateInterpolator());
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnchorX = (Integer) animation.getAnimatedValue();
                clampPositionToDecor();
                updateLayoutInParent();
            }
        });
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateDockPosition(toLeft);
                if (!mCanceled) {
                    startHideTimer();
                }
            }
        });
        snapAnimator.start();
    }

    /**
     * Narrows the root to half the icon while the content keeps its full width, so only half the
     * icon lies inside the root. The ball is also drawn at half opacity.
     */
    private void snapToEdgeAndHideHalf() {
        // 气泡流程期间不进入半隐，避免误收起。
        if (isBannerBlockingHalfHide()) {
            return;
        }
        int screenW = getHostDecorWidth();
        int widgetCenterX = mAnchorX + viewSize / 2;

        if (llBanner != null) {
            llBanner.setVisibility(View.GONE);
        }

        // 收起时收窄根层布局，形成对齐边缘的半球裁剪。
        mRootLayoutWidth = viewSize / 2;
        FrameLayout.LayoutParams cParams = (FrameLayout.LayoutParams) mContentContainer.getLayoutParams();
        cParams.width = viewSize;
        mContentContainer.setLayoutParams(cParams);

        // 在锚点侧平移暴露半球。
        if (widgetCenterX < screenW / 2.0f) {
            mAnchorX = 0;
            mContentContainer.setTranslationX(-viewSize / 2.0f);
        } else {
            mAnchorX = screenW - viewSize / 2;
            mContentContainer.setTranslationX(0);
        }

        isHalfHidden = true;
        mContentContainer.setAlpha(0.5f);

        clampPositionToDecor();
        updateLayoutInParent();
    }

    /**
     * Picks the side by anchor position and places the full icon flush with that edge. For
     * example, anchor 1005 on a 1080 screen becomes 930. It then undoes translation and
     * transparency and restarts the hide timer.
     */
    private void expandFromEdge() {
        int screenW = getHostDecorWidth();
        if (mAnchorX < screenW / 2.0f) {
            mAnchorX = 0;
        } else {
            mAnchorX = screenW - viewSize;
        }

        mRootLayoutWidth = viewSize;
        FrameLayout.LayoutParams cParams = (FrameLayout.LayoutParams) mContentContainer.getLayoutParams();
        cParams.width = LayoutParams.WRAP_CONTENT;
        mContentContainer.setLayoutParams(cParams);
        mContentContainer.setTranslationX(0);

        isHalfHidden = false;
        mContentContainer.setAlpha(1.0f);

        clampPositionToDecor();
        updateLayoutInParent();
        startHideTimer();
    }

    /**
     * 带侧向三角箭头的圆角气泡背景，可同时绘制填充与描边。
     */
    private static class BubbleDrawable extends Drawable {
        public static final int LEFT = 0;
        public static final int RIGHT = 1;

        private int arrowDirection;
        private Paint fillPaint;
        private Paint strokePaint;
        private Path path;
        private float strokeWidth;
        private float cornerRadius;
        private float arrowWidth;
        private float arrowHeight;
        private RectF rectF;

        public BubbleDrawable(int arrowDirection, int fillColor, int strokeColor, float strokeWidth, float cornerRadius, float arrowWidth, float arrowHeight) {
            super();
            this.arrowDirection = arrowDirection;
            this.strokeWidth = strokeWidth;
            this.cornerRadius = cornerRadius;
            this.arrowWidth = arrowWidth;
            this.arrowHeight = arrowHeight;

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setAntiAlias(true);
            strokePaint.setDither(true);
            // 描边使用圆角连接与圆头
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);

            path = new Path();
            rectF = new RectF();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            updatePath(bounds);
        }

        /**
         * Traces the outline clockwise from the top edge with corner arcs and inserts the triangle
         * on the arrow side. The whole shape is inset by half the stroke width.
         */
        private void updatePath(Rect bounds) {
            path.reset();
            float halfStroke = strokeWidth / 2.0f;

            float left, top, right, bottom;
            float arrowBaseX, arrowCenterY;

            // 按描边半宽向内收缩，使描边完整落在 Bounds 内
            left = bounds.left + halfStroke;
            top = bounds.top + halfStroke;
            right = bounds.right - halfStroke;
            bottom = bounds.bottom - halfStroke;

            // Arrow is centred vertically. For bounds 0..102 high with a 5 px stroke, top 2.5 and
            // bottom 99.5 give a centre of 51.
            arrowCenterY = top + (bottom - top) / 2.0f;

            if (arrowDirection == LEFT) {
                // 三角箭头在左侧，尖端朝左
                arrowBaseX = left + arrowWidth;

                path.moveTo(arrowBaseX + cornerRadius, top);
                path.lineTo(right - cornerRadius, top);
                rectF.set(right - cornerRadius * 2, top, right, top + cornerRadius * 2);
                path.arcTo(rectF, -90, 90);

                path.lineTo(right, bottom - cornerRadius);
                rectF.set(right - cornerRadius * 2, bottom - cornerRadius * 2, right, bottom);
                path.arcTo(rectF, 0, 90);

                path.lineTo(arrowBaseX + cornerRadius, bottom);
                rectF.set(arrowBaseX, bottom - cornerRadius * 2, arrowBaseX + cornerRadius * 2, bottom);
                path.arcTo(rectF, 90, 90);

                path.lineTo(arrowBaseX, arrowCenterY + arrowHeight / 2.0f);
                path.lineTo(left, arrowCenterY);
                path.lineTo(arrowBaseX, arrowCenterY - arrowHeight / 2.0f);

                path.lineTo(arrowBaseX, top + cornerRadius);

                rectF.set(arrowBaseX, top, arrowBaseX + cornerRadius * 2, top + cornerRadius * 2);
                path.arcTo(rectF, 180, 90);
            } else {
                // 箭头向右延伸，底边紧贴右侧
                arrowBaseX = right - arrowWidth;

                path.moveTo(left + cornerRadius, top);

                path.lineTo(arrowBaseX - cornerRadius, top);

                rectF.set(arrowBaseX - cornerRadius * 2, top, arrowBaseX, top + cornerRadius * 2);
                path.arcTo(rectF, -90, 90);

                path.lineTo(arrowBaseX, arrowCenterY - arrowHeight / 2.0f);
                path.lineTo(right, arrowCenterY);
                path.lineTo(arrowBaseX, arrowCenterY + arrowHeight / 2.0f);

                path.lineTo(arrowBaseX, bottom - cornerRadius);
                rectF.set(arrowBaseX - cornerRadius * 2, bottom - cornerRadius * 2, arrowBaseX, bottom);
                path.arcTo(rectF, 0, 90);

                path.lineTo(left + cornerRadius, bottom);
                rectF.set(left, bottom - cornerRadius * 2, left + cornerRadius * 2, bottom);
                path.arcTo(rectF, 90, 90);

                path.lineTo(left, top + cornerRadius);
                rectF.set(left, top, left + cornerRadius * 2, top + cornerRadius * 2);
                path.arcTo(rectF, 180, 90);
            }
            path.close();
        }

        /**
         * The stroke is drawn after the fill so the outline stays on top. A zero stroke width
         * skips it.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, fillPaint);
            if (strokeWidth > 0) {
                canvas.drawPath(path, strokePaint);
            }
        }

        /**
         * Alpha and color filter go to both paints, so fill and stroke change together.
         */
        @Override
        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }

        /**
         * Reported as translucent because the corners and the area around the arrow stay
         * transparent.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

/*
 * Holds the state that the landscape and portrait menu bars share: the context, the root layout
 * they fill, the menu names to show, and one listener for tab, support and settings clicks.
 * Subclasses draw the menu and keep the selection state current; the badge dots, the icon-and-label
 * buttons, the copy icon and the UID they both show are built here.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class BaseFloatMenuView {

    public interface OnMenuClickListener {
        void onTabSelected(String tabName);

        void onCsClick();

        void onSettingClick();
    }

    protected final Context mContext;
    protected final LinearLayout mMenuRoot;
    protected final List<String> mMenusToShow;
    protected OnMenuClickListener mListener;
    /**
     * Stays null until the subclass builds its customer-service button; updateBadgeVisibility
     * ignores null badges.
     */
    protected View mCustomerBadgeView;
    /**
     * Set only when a "问卷" row or tab is built, so without it no survey dot is ever shown.
     */
    protected View mSurveyBadgeView;

    protected BaseFloatMenuView(Context context, LinearLayout menuRoot, List<String> menusToShow) {
        this.mContext = context;
        this.mMenuRoot = menuRoot;
        // A null menu list becomes an empty list, so subclasses can iterate without a null check.
        this.mMenusToShow = menusToShow == null ? new ArrayList<>() : menusToShow;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.mListener = listener;
    }

    // 由横竖屏子类各自实现选中态的更新
    public abstract void updateMenuSelection(String activeTabName);

    /**
     * Red oval that starts GONE; its size comes from the layout params of the caller.
     */
    protected View createBadgeDot() {
        View dot = new View(mContext);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xFFFF0000);
        dot.setBackground(bg);
        dot.setVisibility(View.GONE);
        return dot;
    }

    protected void updateBadgeVisibility(View badge, boolean isVisible) {
        // A null badge is skipped, which covers a menu built without a survey row.
        if (badge != null) {
            badge.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshNoticeBadges() {
        // Reads the singleton flags on every call rather than caching them, so external changes
        // show on the next refresh.
        updateBadgeVisibility(mCustomerBadgeView, UserDataModel.getInstance().floatNoticeBadgeCustomerService);
        updateBadgeVisibility(mSurveyBadgeView, UserDataModel.getInstance().floatNoticeBadgeSurvey);
    }

    public void clearCustomerServiceBadge() {
        UserDataModel.getInstance().floatNoticeBadgeCustomerService = false;
        // have_notice_data is recomputed as the OR of both flags, so it becomes false only when
        // both badges are cleared.
        UserDataModel.getInstance().have_notice_data = UserDataModel.getInstance().floatNoticeBadgeCustomerService || UserDataModel.getInstance().floatNoticeBadgeSurvey;
        refreshNoticeBadges();
    }

    public void clearSurveyBadge() {
        UserDataModel.getInstance().floatNoticeBadgeSurvey = false;
        // Same recomputation as in clearCustomerServiceBadge, keeping the combined flag
        // consistent.
        UserDataModel.getInstance().have_notice_data = UserDataModel.getInstance().floatNoticeBadgeCustomerService || UserDataModel.getInstance().floatNoticeBadgeSurvey;
        refreshNoticeBadges();
    }

    /**
     * Returns a vertical icon-and-label button. Both children copy the parent's pressed state, so
     * pressing anywhere tints icon and text orange together.
     */
    protected View createBottomBtn(String label, String iconKey) {
        // 返回 LinearLayout 包含 icon 和 text，方便定制颜色
        LinearLayout btnLayout = new LinearLayout(mContext);
        btnLayout.setOrientation(LinearLayout.VERTICAL);
        btnLayout.setGravity(Gravity.CENTER);
        btnLayout.setClickable(true);

        // 定义颜色状态列表
        int colorActive = Color.parseColor("#FF8C00");
        int colorNormal = Color.parseColor("#666666");
        // Order matters: the empty state set matches every state, so it must come after the
        // pressed entry or pressed would never be chosen.
        int[][] states = new int[][]{
            new int[]{android.R.attr.state_pressed}, // pressed
            new int[]{} // default
        };
        int[] colors = new int[]{colorActive, colorNormal};
        ColorStateList tintList = new ColorStateList(states, colors);

        // Icon
        ImageView icon = new ImageView(mContext);
        int iconId = ResourceUtils.getDrawable(mContext, iconKey);
        icon.setImageResource(iconId);
        icon.setImageTintList(tintList);
        icon.setDuplicateParentStateEnabled(true);
        btnLayout.addView(icon, new LinearLayout.LayoutParams(dp2px(24), dp2px(24)));

        // Text
        TextView text = new TextView(mContext);
        text.setText(label);
        text.setTextSize(13);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextColor(tintList);
        text.setGravity(Gravity.CENTER);
        text.setDuplicateParentStateEnabled(true);
        // 自动调整大小 + 省略号
        text.setMaxLines(1);
        // Label shrinks from 13sp down to 8sp in 1sp steps to fit the 56dp width.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(text, 8, 13, 1, TypedValue.COMPLEX_UNIT_SP);
        text.setEllipsize(android.text.TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.topMargin = dp2px(4);
        btnLayout.addView(text, textLp);

        return btnLayout;
    }

    /**
     * Fills uidText from get_uid and shows copyIcon only for a real UID; tapping the icon copies
     * it, with showMessage telling the user below Android 13.
     */
    protected void bindUid(TextView uidText, ImageView copyIcon, Consumer<String> showMessage) {
        copyIcon.setOnClickListener(v -> {
            String uid = uidText.getText().toString();
            // Copies only a real ID; empty text, the placeholder and the not-logged-in text are
            // ignored.
            if (!uid.isEmpty() && !uid.equals("...") && !uid.equals("未登录")) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("UID", uid);
                if (cmb != null) cmb.setPrimaryClip(clipData);
                // Quick shrink to 0.8 and back over 200ms as tap feedback.
                v.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).withEndAction(() -> 
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
                ).start();
                // Android 13 and above show their own confirmation when text is copied, so the
                // message is shown here only on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    showMessage.accept(FloatLanManager.get("已复制"));
                }
            }
        });

        // The callback thread is not known, so the result is posted to the main looper before any
        // view is touched.
        CommonModel.getInstance().get_uid(mContext, new CommonCallBack() {
            @Override
            public void callback(String errorCode, String uid) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // A failed request, a null or blank UID, or the not-logged-in text itself,
                    // shows the not-logged-in state and hides the copy icon.
                    if (!"1".equals(errorCode) || uid == null || uid.trim().isEmpty() || uid.equals("未登录")) {
                        uidText.setText("未登录");
                        copyIcon.setVisibility(View.INVISIBLE);
                    } else {
                        uidText.setText(uid);
                        copyIcon.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Truncates toward zero; 1.5dp at density 1.5 gives 2.25, which becomes 2px.
     */
    protected int dp2px(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Draws two overlapping outlined rounded squares. Layer 0 is inset left and bottom by 4dp, so
     * it sits at the top right. Layer 1 is inset top and right, so it sits at the bottom left, and
     * it is drawn later with a filled background, hiding the overlap.
     */
    protected Drawable createCopyIcon() {
        GradientDrawable front = new GradientDrawable();
        front.setShape(GradientDrawable.RECTANGLE);
        front.setStroke(dp2px(1.5f), Color.parseColor("#666666"));
        front.setCornerRadius(dp2px(2));
        front.setColor(Color.TRANSPARENT);

        GradientDrawable back = new GradientDrawable();
        back.setShape(GradientDrawable.RECTANGLE);
        back.setStroke(dp2px(1.5f), Color.parseColor("#666666"));
        back.setCornerRadius(dp2px(2));
        back.setColor(Color.parseColor("#F2F2F2"));

        
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{front, back});

        int offset = dp2px(4);
        layerDrawable.setLayerInset(0, offset ,0,0, offset);
        
        layerDrawable.setLayerInset(1, 0, offset, offset, 0);
        
        return layerDrawable;
    }
}

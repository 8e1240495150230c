/*
 * Builds the portrait top menu inside the LinearLayout the caller passes in: a header row with the
 * user's UID on the left and the customer-service and optional settings buttons on the right, and
 * below it one tab per menu key picked from mMenusToShow, side by side. It mirrors
 * FloatLandMenuSideView: tapping a tab highlights it and forwards its raw key to mListener, the
 * buttons call onCsClick and onSettingClick, and the badge dots follow the UserDataModel flags,
 * which the clear methods write back before refreshing. The strip is transparent, because the
 * panel under it already draws the background.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖屏顶部悬浮菜单视图
 */
public class FloatPortraitMenuTopView extends BaseFloatMenuView {
    private static final String TAG = "FloatPortraitMenuTopView";

    /**
     * Tab wrappers in display order, each tagged with its raw menu key; updateMenuSelection
     * compares against these tags.
     */
    private List<View> mMenuViews = new ArrayList<>();

    public FloatPortraitMenuTopView(Context context, LinearLayout menuRoot, List<String> menusToShow) {
        super(context, menuRoot, menusToShow);
        initView();
    }

    private void initView() {
        mMenuRoot.removeAllViews();
        mMenuRoot.setOrientation(LinearLayout.VERTICAL);
        mMenuRoot.setBackgroundColor(Color.TRANSPARENT);
        mMenuRoot.setPadding(dp2px(16), dp2px(12), dp2px(16), dp2px(8));

        // 1. 顶部：用户信息 + 客服/设置按钮
        LinearLayout header = new LinearLayout(mContext);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(createTopUserInfo(), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(createToolbar(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMenuRoot.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(48)));

        // 2. Tab 行：每个 Tab 等宽
        LinearLayout tabRow = new LinearLayout(mContext);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        mMenuViews.clear();
        SDKLog.d(TAG, "mMenusToShow：" + mMenusToShow);
        // Same keys and texts as the landscape menu; other entries are skipped.
        for (String item : mMenusToShow) {
            if ("福利".equals(item)) {
                addMenuItem(tabRow, "福利", "每日领取福利", "float_icon_welfare");
            } else if ("社区".equals(item)) {
                addMenuItem(tabRow, "社区", "记录你的观点", "float_icon_community");
            } else if ("问卷".equals(item)) {
                addMenuItem(tabRow, "问卷", "反馈你的意见", "float_icon_question");
            }
        }
        LinearLayout.LayoutParams tabRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(64));
        tabRowParams.topMargin = dp2px(8);
        mMenuRoot.addView(tabRow, tabRowParams);

        refreshNoticeBadges();
    }

    /**
     * Avatar, UID text and copy icon. The UID starts as a placeholder and get_uid fills it in.
     */
    private View createTopUserInfo() {
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        ImageView iconView = new ImageView(mContext);
        iconView.setImageResource(ResourceUtils.getDrawable(mContext, "float_sidebar_root_user_icon"));
        int userIconSize = dp2px(29);
        container.addView(iconView, new LinearLayout.LayoutParams(userIconSize, userIconSize));

        TextView uidText = new TextView(mContext);
        uidText.setText("...");
        uidText.setTextColor(Color.parseColor("#666666"));
        uidText.setTypeface(Typeface.DEFAULT_BOLD);
        uidText.setTextSize(13);
        uidText.setSingleLine(true);
        uidText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp2px(10);
        container.addView(uidText, textParams);

        ImageView copyIcon = new ImageView(mContext);
        copyIcon.setImageDrawable(createCopyIcon());
        copyIcon.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(dp2px(16), dp2px(16));
        copyParams.leftMargin = dp2px(6);
        container.addView(copyIcon, copyParams);

        bindUid(uidText, copyIcon, message -> Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show());
        return container;
    }

    /**
     * Customer-service button with its badge dot, then the settings button. Settings shows only
     * when isShowFloatSetting is "1"; customer service hides only when isShowCustomerService is
     * "0".
     */
    private View createToolbar() {
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        View csBtnView = createBottomBtn(FloatLanManager.get("客服"), "float_sidebar_root_cs");
        csBtnView.setOnClickListener(v -> { if (mListener != null) mListener.onCsClick(); });
        FrameLayout csWrapper = new FrameLayout(mContext);
        csWrapper.addView(csBtnView, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        mCustomerBadgeView = createBadgeDot();
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp2px(8), dp2px(8));
        badgeParams.gravity = Gravity.END | Gravity.TOP;
        badgeParams.rightMargin = dp2px(8);
        csWrapper.addView(mCustomerBadgeView, badgeParams);
        if ("0".equals(UserDataModel.getInstance().isShowCustomerService)) {
            csWrapper.setVisibility(View.GONE);
        }
        container.addView(csWrapper, new LinearLayout.LayoutParams(dp2px(56), ViewGroup.LayoutParams.WRAP_CONTENT));

        if ("1".equals(UserDataModel.getInstance().isShowFloatSetting)) {
            View configBtnView = createBottomBtn(FloatLanManager.get("设置"), "float_sidebar_root_setting");
            configBtnView.setOnClickListener(v -> { if (mListener != null) mListener.onSettingClick(); });
            container.addView(configBtnView, new LinearLayout.LayoutParams(dp2px(56), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return container;
    }

    /**
     * Adds one equal-width tab for key: icon above title and subtitle. Display text goes through
     * FloatLanManager.get, while the raw key is used for the tag and the listener.
     */
    private void addMenuItem(LinearLayout tabRow, String key, String subtitle, String iconKey) {
        FrameLayout menuWrapper = new FrameLayout(mContext);
        menuWrapper.setTag(key);
        menuWrapper.setClickable(true);

        LinearLayout itemColumn = new LinearLayout(mContext);
        itemColumn.setOrientation(LinearLayout.VERTICAL);
        itemColumn.setGravity(Gravity.CENTER);

        // Fixed platform ids let updateMenuSelection find the parts inside each wrapper.
        ImageView iconView = new ImageView(mContext);
        iconView.setId(android.R.id.icon);
        iconView.setImageResource(ResourceUtils.getDrawable(mContext, iconKey));
        itemColumn.addView(iconView, new LinearLayout.LayoutParams(dp2px(26), dp2px(26)));

        TextView titleText = new TextView(mContext);
        titleText.setId(android.R.id.text1);
        titleText.setText(FloatLanManager.get(key));
        titleText.setTextSize(14);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setGravity(Gravity.CENTER);
        titleText.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleText, 9, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        titleText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        itemColumn.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView subText = new TextView(mContext);
        subText.setId(android.R.id.text2);
        subText.setText(FloatLanManager.get(subtitle));
        subText.setTextSize(10);
        subText.setGravity(Gravity.CENTER);
        subText.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(subText, 7, 10, 1, TypedValue.COMPLEX_UNIT_SP);
        subText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        itemColumn.addView(subText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        menuWrapper.addView(itemColumn, new FrameLayout.LayoutParams(-1, -1));
        if ("问卷".equals(key)) {
            mSurveyBadgeView = createBadgeDot();
            FrameLayout.LayoutParams surveyBadgeParams = new FrameLayout.LayoutParams(dp2px(8), dp2px(8));
            surveyBadgeParams.gravity = Gravity.END | Gravity.TOP;
            surveyBadgeParams.topMargin = dp2px(4);
            surveyBadgeParams.rightMargin = dp2px(12);
            menuWrapper.addView(mSurveyBadgeView, surveyBadgeParams);
        }

        menuWrapper.setOnClickListener(v -> {
            updateMenuSelection(key);
            if (mListener != null) mListener.onTabSelected(key);
        });

        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tabParams.leftMargin = dp2px(4);
        tabParams.rightMargin = dp2px(4);
        tabRow.addView(menuWrapper, tabParams);
        mMenuViews.add(menuWrapper);
    }

    @Override
    public void updateMenuSelection(String selectedTag) {
        for (View v : mMenuViews) {
            boolean isSelected = v.getTag().equals(selectedTag);
            if (isSelected) {
                // Light orange rounded card behind the selected tab.
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(Color.parseColor("#1FFF8C00"));
                bg.setCornerRadius(dp2px(8));
                v.setBackground(bg);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            TextView title = v.findViewById(android.R.id.text1);
            TextView sub = v.findViewById(android.R.id.text2);
            if (isSelected) {
                title.setTextColor(Color.parseColor("#FF8C00"));
                sub.setTextColor(Color.parseColor("#FF8C00"));
            } else {
                title.setTextColor(Color.parseColor("#333333"));
                sub.setTextColor(Color.parseColor("#999999"));
            }
        }
    }
}

/*
 * Builds a landscape side menu inside the LinearLayout the caller passes in: a header showing the
 * user's UID, a scrolling list of menu rows picked from mMenusToShow, and a bottom bar with a
 * customer-service button and an optional settings button. The constructor runs initView, which
 * builds all of this and then posts a pass that splits the root's measured inner height into
 * fifths. Header, footer and each row each get one fifth. Tapping a row highlights it and then
 * forwards its key to mListener. Badge dots follow flags in the UserDataModel singleton, which the
 * clear methods write back before refreshing. isAtLeft mirrors the paddings and picks the
 * selected-row background.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 横屏侧边栏悬浮菜单视图
 */
public class FloatLandMenuSideView extends BaseFloatMenuView {
    private static final String TAG = "FloatLandMenuSideView";
    
    private LinearLayout menuContainer; // 中间菜单滚动容器
    /**
     * Row wrappers in display order, each tagged with its raw menu key. updateMenuSelection
     * compares against these tags, and the posted sizing pass in initView resizes every entry.
     */
    private List<View> mMenuViews = new java.util.ArrayList<>();
    /**
     * True when the panel sits on the left edge. It swaps the wide 35dp paddings to the other side
     * and chooses which selected-row drawable is used.
     */
    private boolean isAtLeft;

    public FloatLandMenuSideView(Context context, LinearLayout menuRoot, boolean isAtLeft, List<String> menusToShow) {
        super(context, menuRoot, menusToShow);
        this.isAtLeft = isAtLeft;
        initView();
    }

    private void initView() {
        // Clears the root first so building again on the same root does not stack a second copy of
        // the content.
        mMenuRoot.removeAllViews();
        mMenuRoot.setOrientation(LinearLayout.VERTICAL);
        mMenuRoot.setBackgroundResource(ResourceUtils.getDrawable(mContext, "float_sidebar_root_bg"));

        // 设置容器内边距
        if (isAtLeft) {
            mMenuRoot.setPadding(dp2px(35), dp2px(25), 0, 0);
        } else {
            mMenuRoot.setPadding(0, dp2px(25), dp2px(35), 0);
        }

        // 1. 顶部用户信息
        View topInfo = createTopUserInfo();
        mMenuRoot.addView(topInfo);

        // 2. 中间菜单区 (ScrollView 弹性填充剩余空间)
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        
        menuContainer = new LinearLayout(mContext);
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(menuContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // Height 0 with weight 1 gives the ScrollView whatever height the header and footer leave.
        // A long menu therefore scrolls instead of pushing the footer off screen.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        mMenuRoot.addView(scrollView, scrollParams);

        // 填充菜单项
        mMenuViews.clear();
        SDKLog.d(TAG, "mMenusToShow："+mMenusToShow);
        // Rows follow the list order and only the three known keys produce a row; other entries
        // are skipped. A duplicate key builds two rows with the same tag, and both highlight
        // together.
        for (String item : mMenusToShow) {
            if ("福利".equals(item)) {
                addMenuItem("福利", "每日领取福利", "float_icon_welfare");
            } else if ("社区".equals(item)) {
                addMenuItem("社区", "记录你的观点", "float_icon_community");
            } else if ("问卷".equals(item)) {
                addMenuItem("问卷", "反馈你的意见", "float_icon_question");
            }
        }

        // 3. 底部工具栏
        View bottomBar = createBottomToolbar();
        // Added after the ScrollView so it stays pinned below the weighted menu area.
        mMenuRoot.addView(bottomBar);

        // 更新小红点状态
        refreshNoticeBadges();
        
        // 在根容器完成布局后统一分配尺寸
        mMenuRoot.post(() -> {
            // Runs after layout, when sizes are real. Example: root height 600px, density 2, top
            // padding 25dp = 50px, so totalH = 550 and unitH = 110. Header and footer take 110
            // each, leaving 330 for the scroll area, which fits three rows exactly; a fourth row
            // would scroll.
            int totalH = mMenuRoot.getHeight() - mMenuRoot.getPaddingTop() - mMenuRoot.getPaddingBottom();
            // Zero or less means the root has no height yet, so every view keeps its wrap_content
            // height.
            if (totalH <= 0) return;
            
            // 可用高度的 1/5 作为顶部栏、底部栏和每个菜单项的高度
            int unitH = totalH / 5; 
            
            // Changing the height and calling setLayoutParams again requests a new layout with the
            // fixed size.
            ViewGroup.LayoutParams topLp = topInfo.getLayoutParams();
            topLp.height = unitH;
            topInfo.setLayoutParams(topLp);
            
            ViewGroup.LayoutParams bottomLp = bottomBar.getLayoutParams();
            bottomLp.height = unitH;
            bottomBar.setLayoutParams(bottomLp);
            
            // 给菜单项设定高度（由于它们在 ScrollView 内，高度相等即可，滑动时整体滚动）
            for (View item : mMenuViews) {
                ViewGroup.LayoutParams itemLp = item.getLayoutParams();
                itemLp.height = unitH; 
                item.setLayoutParams(itemLp);
            }
        });
    }

    /**
     * Creates the header row: avatar, UID text and copy icon. The UID text starts as a placeholder
     * and is filled in asynchronously by get_uid.
     */
    private View createTopUserInfo() {
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // 上下无 padding，依靠容器大小
        if(isAtLeft){
            // At the left edge the 35dp root padding already covers the left side, so extra
            // padding is added on the right only.
            container.setPadding(0, 0, dp2px(35), 0);
        }else{
            container.setPadding(dp2px(15), 0, dp2px(15), 0);
        }
        container.setGravity(Gravity.CENTER);

        ImageView iconView = new ImageView(mContext);
        
        iconView.setImageResource(ResourceUtils.getDrawable(mContext, "float_sidebar_root_user_icon"));
        
        int userIconSize = dp2px(29);
        container.addView(iconView, new LinearLayout.LayoutParams(userIconSize, userIconSize));

        TextView uidText = new TextView(mContext);
        // Placeholder shown until get_uid answers; the copy handler refuses to copy it.
        uidText.setText("...");
        uidText.setTextColor(Color.parseColor("#666666"));
        uidText.setTypeface(Typeface.DEFAULT_BOLD);
        uidText.setTextSize(13);
        
        // 允许多行显示
        uidText.setSingleLine(false);
        uidText.setMaxLines(2);
        uidText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        uidText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.weight = 0; 
        textParams.leftMargin = dp2px(10);
        container.addView(uidText, textParams);

        ImageView copyIcon = new ImageView(mContext);
        copyIcon.setImageDrawable(createCopyIcon());
        // Hidden until a real UID arrives, so nothing copyable is offered before then.
        copyIcon.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(dp2px(16), dp2px(16));
        copyParams.leftMargin = dp2px(6);
        container.addView(copyIcon, copyParams);

        bindUid(uidText, copyIcon, this::showToast);

        // UID 最大宽度：容器宽度减去左右 Padding 和头像、复制图标等所占宽度
        container.post(() -> {
            // Subtracts 65dp for avatar (29), margin (10), copy icon (16) and margin (6), which is
            // 61dp plus slack. Example: width 300px at density 2 with paddings 0 and 70 gives 300
            // - 70 - 130 = 100px.
            int availableWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight() 
                               - dp2px(65);
            if (availableWidth > 0) {
                uidText.setMaxWidth(availableWidth);
            }
        });

        return container;
    }

    /**
     * Builds one clickable row for key and appends it to both menuContainer and mMenuViews.
     * Display text goes through FloatLanManager.get, while the raw key is used for the tag and the
     * listener.
     */
    private void addMenuItem(String key, String subtitle, String iconKey) {
        FrameLayout menuWrapper = new FrameLayout(mContext);
        menuWrapper.setTag(key);
        menuWrapper.setClickable(true);

        LinearLayout itemRow = new LinearLayout(mContext);
        itemRow.setOrientation(LinearLayout.HORIZONTAL);
        itemRow.setGravity(Gravity.CENTER_VERTICAL);
        // Inner side gets 20dp and outer side 35dp, mirrored by isAtLeft.
        itemRow.setPadding(dp2px(isAtLeft ? 20 : 35), 0, dp2px(isAtLeft ? 35 : 20), 0);
        
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView iconView = new ImageView(mContext);
        // Fixed platform ids let updateMenuSelection find the icon, title and subtitle inside each
        // wrapper. The ids repeat across rows, but each lookup is scoped to one wrapper.
        iconView.setId(android.R.id.icon);
        int iconId = ResourceUtils.getDrawable(mContext, iconKey);
        
        iconView.setImageResource(iconId);
        
        itemRow.addView(iconView, new LinearLayout.LayoutParams(dp2px(30), dp2px(30)));

        // 文字容器：权重为 1，占满剩余空间
        LinearLayout.LayoutParams textContainerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textContainerParams.leftMargin = dp2px(12);
        textContainerParams.rightMargin = dp2px(10);

        LinearLayout textContainer = new LinearLayout(mContext);
        textContainer.setOrientation(LinearLayout.VERTICAL);

        TextView titleText = new TextView(mContext);
        titleText.setId(android.R.id.text1);
        titleText.setText(FloatLanManager.get(key));
        titleText.setTextSize(16);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        // 自动调整大小 + 省略号
        titleText.setMaxLines(1);
        // Text shrinks from 16sp down to 10sp in 1sp steps before the ellipsis is used.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleText, 10, 16, 1, TypedValue.COMPLEX_UNIT_SP);
        titleText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        textContainer.addView(titleText);

        TextView subText = new TextView(mContext);
        subText.setId(android.R.id.text2);
        subText.setText(FloatLanManager.get(subtitle));
        subText.setTextSize(11);
        subText.setMaxLines(1); 
        // 自动调整大小 + 省略号：文案太长时缩小字号
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(subText, 8, 11, 1, TypedValue.COMPLEX_UNIT_SP);
        subText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        textContainer.addView(subText);

        // The survey row wraps its text in an extra FrameLayout so the badge dot can overlay the
        // text area's top end corner.
        if ("问卷".equals(key)) {
            FrameLayout surveyWrapper = new FrameLayout(mContext);
            surveyWrapper.addView(textContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mSurveyBadgeView = createBadgeDot();
            FrameLayout.LayoutParams surveyBadgeParams = new FrameLayout.LayoutParams(dp2px(8), dp2px(8));
            surveyBadgeParams.gravity = Gravity.END | Gravity.TOP;
            surveyBadgeParams.topMargin = dp2px(2);
            surveyBadgeParams.rightMargin = dp2px(2);
            surveyWrapper.addView(mSurveyBadgeView, surveyBadgeParams);
            // The weighted params go on the wrapper so the dot stays inside the text area's width.
            itemRow.addView(surveyWrapper, textContainerParams);
        } else {
            itemRow.addView(textContainer, textContainerParams);
        }

        // Highlights the row locally first, then notifies the listener, if one is set, with the
        // raw key.
        menuWrapper.setOnClickListener(v -> {
            updateMenuSelection(key);
            if (mListener != null) mListener.onTabSelected(key);
        });

        // Centering matters once the sizing pass stretches the wrapper to unitH: the row stays in
        // the vertical middle.
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER_VERTICAL;
        menuWrapper.addView(itemRow, rowParams);

        // 添加到 menuContainer 中以便 ScrollView 处理
        menuContainer.addView(menuWrapper, menuParams);
        mMenuViews.add(menuWrapper);
    }
    
    @Override
    public void updateMenuSelection(String selectedTag) {
        for (View v : mMenuViews) {
            boolean isSelected = v.getTag().equals(selectedTag);
            if (isSelected) {
                if (isAtLeft) {
                    v.setBackgroundResource(ResourceUtils.getDrawable(mContext, "float_sidebar_root_selected"));
                } else {
                    v.setBackgroundResource(ResourceUtils.getDrawable(mContext, "float_tab_bg_selected_left"));
                }
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            TextView title = v.findViewById(android.R.id.text1);
            TextView sub = v.findViewById(android.R.id.text2);
            ImageView icon = v.findViewById(android.R.id.icon);
            
            if (isSelected) {
                title.setTextColor(Color.parseColor("#FF8C00"));
                sub.setTextColor(Color.parseColor("#FF8C00"));
            } else {
                title.setTextColor(Color.parseColor("#333333"));
                sub.setTextColor(Color.parseColor("#999999"));
            }
        }
    }

    /**
     * Builds the footer. Both visibility flags are compared with the strings "1" and "0", so any
     * other value counts as settings hidden and customer service shown.
     */
    private View createBottomToolbar() {
        boolean isShowFloatSetting = "1".equals(UserDataModel.getInstance().isShowFloatSetting);
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.HORIZONTAL);
        if(isAtLeft){
            container.setPadding(0, 0, dp2px(35), 0);
        }else{
            container.setPadding(dp2px(15), 0, dp2px(15), 0);
        }
        container.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(dp2px(56), ViewGroup.LayoutParams.WRAP_CONTENT); 
        
        View csBtnView = createBottomBtn(FloatLanManager.get("客服"), "float_sidebar_root_cs");
        csBtnView.setOnClickListener(v -> { if (mListener != null) mListener.onCsClick(); });

        FrameLayout csWrapper = new FrameLayout(mContext);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        FrameLayout.LayoutParams csParams = new FrameLayout.LayoutParams(-1, -2);
        csParams.gravity = Gravity.CENTER;
        csWrapper.addView(csBtnView, csParams);

        // 8dp dot pinned to the top end of the customer-service button. It starts hidden and
        // refreshNoticeBadges decides whether it shows.
        mCustomerBadgeView = createBadgeDot();
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp2px(8), dp2px(8));
        badgeParams.gravity = Gravity.END | Gravity.TOP;
        badgeParams.topMargin = dp2px(0);
        badgeParams.rightMargin = dp2px(8);
        csWrapper.addView(mCustomerBadgeView, badgeParams);

        // Both buttons use the same 56dp-wide params object.
        container.addView(csWrapper, btnParams);
        
        // The 25dp spacer and the settings button are added only when settings are enabled.
        if(isShowFloatSetting){
        	// Spacer
            container.addView(new View(mContext), new LinearLayout.LayoutParams(dp2px(25), 1));

            View configBtnView = createBottomBtn(FloatLanManager.get("设置"), "float_sidebar_root_setting");
            configBtnView.setOnClickListener(v -> { if (mListener != null) mListener.onSettingClick(); });
            container.addView(configBtnView, btnParams);
        }


        // Index 1 is the spacer only because csWrapper is child 0 and the spacer exists only with
        // settings shown, which is why the check on isShowFloatSetting is repeated. With both
        // flags off the bar is left empty.
        if("0".equals(UserDataModel.getInstance().isShowCustomerService)) {
           csWrapper.setVisibility(View.GONE);
        	 if(isShowFloatSetting){
        		 View spacer =  container.getChildAt(1);
            	 spacer.setVisibility(View.GONE);
             }
        }
        
        return container;
    }

    
    private int getResId(String name, String defType) {
        // getIdentifier returns 0 when the name is not found, so the platform gallery icon is
        // returned instead.
        int id = mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
        return id == 0 ? android.R.drawable.ic_menu_gallery : id;
    }

    /**
     * Shows a rounded dark label centred in the window. It fades in over 300ms, holds for 1500ms,
     * fades out over 300ms and is then removed. If the root view is not a FrameLayout, a system
     * Toast is used instead.
     */
    private void showToast(String message) {
        TextView toastView = new TextView(mContext);
        toastView.setText(message);
        toastView.setTextColor(Color.WHITE);
        toastView.setTextSize(14);
        toastView.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#B3000000"));
        bg.setCornerRadius(dp2px(8));
        toastView.setBackground(bg);
        toastView.setPadding(dp2px(20), dp2px(10), dp2px(20), dp2px(10));
        // getRootView returns the topmost view of the window this menu is attached to.
        ViewGroup root = (ViewGroup) mMenuRoot.getRootView();
        if (root instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = Gravity.CENTER;
            root.addView(toastView, params);
            toastView.setAlpha(0f);
            toastView.animate().alpha(1f).setDuration(300).withEndAction(() -> {
                toastView.postDelayed(() -> {
                    toastView.animate().alpha(0f).setDuration(300).withEndAction(() -> root.removeView(toastView)).start();
                }, 1500);
            }).start();
        } else {
            Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}

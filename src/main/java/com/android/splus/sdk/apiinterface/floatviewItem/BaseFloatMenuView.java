/*
 * Holds the state that the landscape and portrait menu bars share: the context, the root layout
 * they fill, the menu names to show, and one listener for tab, support and settings clicks.
 * Subclasses draw the menu and keep the selection state and the badges current.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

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

    public abstract void refreshNoticeBadges();

    public abstract void clearSurveyBadge();

    public abstract void clearCustomerServiceBadge();
}

/*
 * Builds the portrait community panel: a larger orange title, a list that fills the middle, and a
 * centred grey footer, all stacked vertically to fill the parent. It creates the recyclerView that
 * BaseFloatCommunityView binds data to, and it fetches the titles from FloatLanManager once,
 * during construction.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FloatCommunityPortraitView extends BaseFloatCommunityView {

    public FloatCommunityPortraitView(Context context) {
        super(context);
        // -1 is MATCH_PARENT, so the panel asks for the full width and height of its parent.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

       TextView titleTv = new TextView(context);
       titleTv.setText(FloatLanManager.get("追踪官方社区\n获取最新资讯"));
       titleTv.setTextColor(Color.parseColor("#FFA238"));
       titleTv.setTextSize(26);
       titleTv.setTypeface(Typeface.DEFAULT_BOLD);
       titleTv.setGravity(Gravity.CENTER);
       titleTv.setShadowLayer(3f, 2f, 2f, Color.parseColor("#33FFFFFF"));
       // Auto-size is given in sp here (18 to 28, step 1), unlike the dip range in the landscape
       // view, so it follows the user's font scale.
       TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
               titleTv, 18, 28, 1, TypedValue.COMPLEX_UNIT_SP);

        LayoutParams titleLp = new LayoutParams(-1, -2);
        titleLp.topMargin = dp2px(20);
        titleLp.bottomMargin = dp2px(10);
        titleLp.leftMargin = dp2px(20);
        titleLp.rightMargin = dp2px(20);
        addView(titleTv, titleLp);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Turns off the overscroll edge effect when the list is dragged past its ends.
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // Height 0 with weight 1.0 lets the list take all the height left between the title and
        // the footer.
        LayoutParams rvLp = new LayoutParams(-1, 0, 1.0f);
        addView(recyclerView, rvLp);

        TextView footerTv = new TextView(context);
        footerTv.setText(FloatLanManager.get("还有更多社群互动奖励等你拿！"));
        footerTv.setTextColor(Color.parseColor("#999999"));
        footerTv.setTextSize(12);
        footerTv.setGravity(Gravity.CENTER);
        footerTv.setTypeface(Typeface.DEFAULT_BOLD);

        // -2 is WRAP_CONTENT, so the footer is only as wide as its text and is centred by the
        // parent's horizontal gravity.
        LayoutParams footerLp = new LayoutParams(-2, -2);
        footerLp.topMargin = dp2px(6);
        footerLp.bottomMargin = dp2px(25);
        addView(footerTv, footerLp);
    }

    /**
     * Converts dp to px with the screen density and truncates; 25 dp at density 3.0 gives 75 px.
     */
    private int dp2px(int dipValue) { return (int) (dipValue * getContext().getResources().getDisplayMetrics().density); }
}

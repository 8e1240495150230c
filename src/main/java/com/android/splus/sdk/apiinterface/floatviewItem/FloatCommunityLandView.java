/*
 * Builds the landscape community panel as a vertical stack. It holds a localized orange title, a
 * list that takes all the remaining height, and a grey footer line. The constructor assigns the
 * inherited recyclerView, which is what lets BaseFloatCommunityView.refreshWithData bind data
 * later. All text goes through FloatLanManager, so the language is fixed when the view is
 * constructed.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FloatCommunityLandView extends BaseFloatCommunityView {

    public FloatCommunityLandView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // 1. 顶部标题
        TextView titleView = new TextView(context);
        // The Chinese text is the dictionary key; FloatLanManager returns the CN, EN or TW entry
        // and falls back to the key itself.
        String titleText = FloatLanManager.get("追踪官方社区\n获取最新资讯");
        titleView.setText(titleText);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        titleView.setTextColor(Color.parseColor("#FF8C00"));
        titleView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)); // 粗斜体
        titleView.setGravity(Gravity.CENTER);
        titleView.setShadowLayer(4f, 3f, 3f, Color.parseColor("#33000000"));
        // When auto-size applies, the text scales between 14 and 26 dip in 1 dip steps, which
        // takes over from the fixed 22 dip set above.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                titleView, 14, 26, 1, TypedValue.COMPLEX_UNIT_DIP);

        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp2px(20);
        titleParams.bottomMargin = dp2px(15);
        titleParams.leftMargin = dp2px(20);
        titleParams.rightMargin = dp2px(20);
        addView(titleView, titleParams);

        // 2. 中间的社区列表
        recyclerView = new RecyclerView(context);
        // Height 0 with weight 1.0 makes the list fill whatever height the title and footer leave,
        // so a long list scrolls instead of pushing the footer off screen.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 权重设为 1.0 占满中间区域
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        addView(recyclerView, listParams);

        // 3. 底部文字
        TextView bottomTitle = new TextView(context);
        String bottomText = FloatLanManager.get("还有更多社群互动奖励等你拿！");
        bottomTitle.setText(bottomText);
        bottomTitle.setTextColor(Color.parseColor("#999999"));
        // A size with no unit is taken as sp, unlike the title, which uses dip.
        bottomTitle.setTextSize(12);
        bottomTitle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)); // 粗斜体

        LayoutParams bottomParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomParams.topMargin = dp2px(10);
        bottomParams.bottomMargin = dp2px(20);
        addView(bottomTitle, bottomParams);
    }

    /**
     * Truncates instead of rounding; at density 2.75, 15 dp gives 41.25, which becomes 41 px.
     */
    private int dp2px(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }
}

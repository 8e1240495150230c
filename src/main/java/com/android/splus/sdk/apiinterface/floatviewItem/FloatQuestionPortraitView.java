/*
 * Builds the portrait survey panel: the view fills its parent with no padding and holds the
 * inherited recyclerView as a vertical list that fills it. BaseFloatQuestionView binds the list,
 * and FloatPanelQuestionAdapter lays the cards out for portrait itself.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FloatQuestionPortraitView extends BaseFloatQuestionView {

    public FloatQuestionPortraitView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setPadding(0, 0, 0, 0);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}

/*
 * Builds the landscape survey panel: the constructor creates a vertical RecyclerView, stores it in
 * the recyclerView field inherited from BaseFloatQuestionView, and adds it so it fills this view
 * in both directions.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FloatQuestionLandView extends BaseFloatQuestionView {
    public FloatQuestionLandView(Context context) {
        super(context);
        
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(recyclerView, rlp);
    }
}

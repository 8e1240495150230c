/*
 * Builds the landscape welfare panel: the constructor puts a vertical RecyclerView into the
 * recyclerView field inherited from BaseFloatWelfareView and adds it so it fills this view.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FloatWelfareLandView extends BaseFloatWelfareView {


    public FloatWelfareLandView(Context context) {
        super(context);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(recyclerView, rlp);
    }


}

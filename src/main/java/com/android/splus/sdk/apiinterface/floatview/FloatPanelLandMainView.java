/*
 * Supplies the landscape welfare, community and question views by overriding the base panel's
 * protected creation hooks. Everything else, including menu and root setup, is left to the base
 * class unchanged.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.content.Context;
import android.view.View;

import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatCommunityView;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatQuestionView;
import com.android.splus.sdk.apiinterface.floatviewItem.BaseFloatWelfareView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatCommunityLandView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatQuestionLandView;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatWelfareLandView;

public class FloatPanelLandMainView extends BaseFloatPanelMainView {

    /**
     * Adds no setup after the super call, unlike the portrait panel, which fixes its content
     * height at this point.
     */
    public FloatPanelLandMainView(Context context, View rootView, boolean isReturnGame, java.util.List<String> exchangeTabPublicity) {
        super(context, rootView, isReturnGame, exchangeTabPublicity);
    }

    @Override
    protected BaseFloatWelfareView createWelfareView(Context context) {
        return new FloatWelfareLandView(context);
    }

    @Override
    protected BaseFloatCommunityView createCommunityView(Context context) {
        return new FloatCommunityLandView(context);
    }

    @Override
    protected BaseFloatQuestionView createQuestionView(Context context) {
        return new FloatQuestionLandView(context);
    }
}

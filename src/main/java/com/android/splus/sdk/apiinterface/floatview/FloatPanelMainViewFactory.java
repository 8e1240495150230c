/*
 * Picks the panel implementation from an orientation value. Only
 * Configuration.ORIENTATION_LANDSCAPE gives the landscape panel; portrait, undefined and any other
 * value all fall through to the portrait panel.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public final class FloatPanelMainViewFactory {

    /**
     * Private so that the class is used only through its static create method.
     */
    private FloatPanelMainViewFactory() {
    }

    public static BaseFloatPanelMainView create(Context context,
                                                View rootView,
                                                boolean isReturnGame,
                                                java.util.List<String> exchangeTabPublicity,
                                                int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new FloatPanelLandMainView(context, rootView, isReturnGame, exchangeTabPublicity);
        }
        return new FloatPanelPortraitMainView(context, rootView, isReturnGame, exchangeTabPublicity);
    }
}

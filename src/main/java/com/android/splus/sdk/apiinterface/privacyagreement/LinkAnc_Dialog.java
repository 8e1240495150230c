package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Dialog;
import android.content.Context;

import com.android.splus.sdk.apiinterface.ResourceUtils;

/**
 * Announcement dialog in the LinkkkkPrivacyThemeDialog style, like the other SDK dialogs. Back
 * and outside touches cannot dismiss it, so code must call dismiss.
 */
public class LinkAnc_Dialog extends Dialog {
    public LinkAnc_Dialog(Context context) {
        super(context, ResourceUtils.getResourceId(context, "LinkkkkPrivacyThemeDialog", "style"));
        this.setContentView(ResourceUtils.getLayout(context, "activity_announce"));
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

}

package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Dialog;
import android.content.Context;

import com.android.splus.sdk.apiinterface.ResourceUtils;

/**
 * Announcement dialog in the PrivacyThemeDialog style. Back and outside touches cannot dismiss it,
 * so code must call dismiss.
 */
public class LinkAnc_Dialog extends Dialog {
    public LinkAnc_Dialog(Context context) {
        super(context, ResourceUtils.getResourceId(context, "PrivacyThemeDialog", "style"));
        this.setContentView(ResourceUtils.getLayout(context, "activity_announce"));
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

}

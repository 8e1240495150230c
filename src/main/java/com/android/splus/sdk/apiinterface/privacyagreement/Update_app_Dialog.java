/*
 * Builds a dialog from the `dialog_update_app` layout in the `LinkkkkPrivacyThemeDialog` style;
 * the back key and outside touches are both disabled for dismissal.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Dialog;
import android.content.Context;

import com.android.splus.sdk.apiinterface.ResourceUtils;

public class Update_app_Dialog extends Dialog {

    public Update_app_Dialog(Context context) {
        super(context, ResourceUtils.getResourceId(context,"LinkkkkPrivacyThemeDialog", "style"));
        setContentView(ResourceUtils.getLayout(context, "dialog_update_app"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}

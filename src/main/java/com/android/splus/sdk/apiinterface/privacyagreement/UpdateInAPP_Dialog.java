/*
 * Builds a dialog from the `dialog_update` layout in the `LinkkkkPrivacyThemeDialog` style;
 * neither the back key nor outside touches dismiss it.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Dialog;
import android.content.Context;

import com.android.splus.sdk.apiinterface.ResourceUtils;

public class UpdateInAPP_Dialog extends Dialog {

    public UpdateInAPP_Dialog(Context context) {
        super(context, ResourceUtils.getResourceId(context,"LinkkkkPrivacyThemeDialog", "style"));
        setContentView(ResourceUtils.getLayout(context, "dialog_update"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}

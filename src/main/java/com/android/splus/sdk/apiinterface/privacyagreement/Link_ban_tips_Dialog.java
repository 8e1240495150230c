/*
 * Builds a dialog from the `dialog_ban_tips` layout in the `LinkkkkPrivacyThemeDialog` style; it
 * ignores the back key and outside touches, so only code can dismiss it.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Dialog;
import android.content.Context;

import com.android.splus.sdk.apiinterface.ResourceUtils;

public class Link_ban_tips_Dialog extends Dialog {

    public Link_ban_tips_Dialog(Context context) {
        super(context, ResourceUtils.getResourceId(context,"LinkkkkPrivacyThemeDialog", "style"));
        setContentView(ResourceUtils.getLayout(context, "dialog_ban_tips"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

}

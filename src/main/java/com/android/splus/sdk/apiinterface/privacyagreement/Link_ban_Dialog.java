/*
 * Builds a dialog from the `dialog_ban` layout in the `LinkkkkPrivacyThemeDialog` style, looked up
 * by name; back key and outside touches never close it.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Dialog;
import android.content.Context;

import com.android.splus.sdk.apiinterface.ResourceUtils;

public class Link_ban_Dialog extends Dialog {

    public Link_ban_Dialog(Context context) {
        super(context, ResourceUtils.getResourceId(context,"LinkkkkPrivacyThemeDialog", "style"));
        setContentView(ResourceUtils.getLayout(context, "dialog_ban"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

}

/*
 * Exposes a JavaScript-callable method, showToast, that pops a short Toast with a fixed prefix and
 * the page's message, using the Context given at construction.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class LinkAndroidForJs {

    private Context context;

    public LinkAndroidForJs(Context context) {
        super();
        this.context = context;
    }

    private static LinkAndroidForJs mLinkAndroidForJs;

    /**
     * 供JS调用的方法，显示一个Toast。
     */
    @JavascriptInterface
    public void showToast(String msg) {
        Log.i("LinkAndroidForJs","-----------------");
        Toast.makeText(context, "js调用android showToast():"+msg, Toast.LENGTH_SHORT).show();
    }
}

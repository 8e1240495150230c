/*
 * Shows the page that /fireFlys/init returns (extra "url") in the full-screen WebView of
 * WelfareWebActivity, with its Back handling. Once a page has loaded, it hands the page the
 * init_info JSON (extra "datajson") through getParams, URL-encoded like the other SDK pages, and
 * the page closes this screen through LinkAndroidForJs.close.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.floatviewItem.WelfareWebActivity;

import java.net.URLEncoder;

public class FireflyShowActivity extends WelfareWebActivity {

    private static final String TAG = "FireflyShowActivity";
    private String dataJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dataJson = getIntent().getStringExtra("datajson");
        SDKLog.d(TAG, "datajson:" + dataJson);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepare(WebView webView) {
        webView.addJavascriptInterface(new AndroidForJs(), "LinkAndroidForJs");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                send_data_h5();
            }
        });
    }

    private void send_data_h5() {
        String strData = dataJson == null ? "" : dataJson;
        try {
            strData = URLEncoder.encode(strData, "UTF-8");
        } catch (Exception e) {
        }
        webView.evaluateJavascript("getParams(\"" + strData + "\")", null);
    }

    public class AndroidForJs {
        @JavascriptInterface
        public void close(String str) {
            SDKLog.d(TAG, "close:" + str);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}

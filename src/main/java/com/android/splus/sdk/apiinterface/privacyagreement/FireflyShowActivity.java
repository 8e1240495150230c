/*
 * Shows the page that /fireFlys/init returns (extra "url") in a full-screen WebView. Once a page
 * has loaded, it hands the page the init_info JSON (extra "datajson") through getParams, URL-encoded
 * like the other SDK pages, and the page closes this screen through LinkAndroidForJs.close.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;

import java.net.URLEncoder;

public class FireflyShowActivity extends Activity {

    private static final String TAG = "FireflyShowActivity";
    private WebView webView;
    private String dataJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(this, "dialog_webview"));
        String url = getIntent().getStringExtra("url");
        dataJson = getIntent().getStringExtra("datajson");
        SDKLog.d(TAG, "url:" + url + " datajson:" + dataJson);
        webView = (WebView) findViewById(ResourceUtils.getId(this, "webview"));
        webView.addJavascriptInterface(new AndroidForJs(), "LinkAndroidForJs");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                send_data_h5();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl(url);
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

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}

/*
 * Opens a welfare item's jump_url (extra "url") from the float panel in a full-screen WebView.
 * FloatManagerImpl counts it as an SDK page, so the float ball is not shown over it. Back steps
 * through the page history first, then closes. Other full-screen SDK pages extend it and set
 * their page up in prepare.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;

public class WelfareWebActivity extends Activity {

    private static final String TAG = "WelfareWebActivity";
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(this, "dialog_webview"));
        String url = getIntent().getStringExtra("url");
        SDKLog.d(TAG, "url:" + url);
        webView = (WebView) findViewById(ResourceUtils.getId(this, "webview"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        prepare(webView);
        webView.loadUrl(url);
    }

    /**
     * Runs before the page loads. Here links on the page stay in this WebView.
     */
    protected void prepare(WebView webView) {
        webView.setWebViewClient(new WebViewClient());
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

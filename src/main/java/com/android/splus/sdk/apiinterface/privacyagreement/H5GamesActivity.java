/*
 * Shows a mini game page (the redirect_url that /miniGames/get returns, extra "url_str") in a
 * full-screen WebView. The page ends the game through the JS bridge LinkAndroidForJs.close(result):
 * the result text goes to the game's callback, UserDataModel.gamesBack, as ("1", result), and the
 * page closes. Leaving with Back reports ("0", "") instead.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;

public class H5GamesActivity extends Activity {

    private static final String TAG = "H5GamesActivity";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(this, "activity_h5_game"));
        String url = getIntent().getStringExtra("url_str");
        SDKLog.d(TAG, "url_str:" + url);
        webView = (WebView) findViewById(ResourceUtils.getId(this, "webview"));
        webView.addJavascriptInterface(new AndroidForJs(), "LinkAndroidForJs");
        // Links inside the game stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.loadUrl(url);
    }

    /**
     * Reports once to the game and closes the page; the callback is cleared so a late close or
     * Back does not report again.
     */
    private void finishWith(String code, String result) {
        CommonCallBack back = UserDataModel.getInstance().gamesBack;
        UserDataModel.getInstance().gamesBack = null;
        if (back != null) {
            back.callback(code, result);
        }
        finish();
    }

    public class AndroidForJs {
        @JavascriptInterface
        public void close(final String result) {
            SDKLog.d(TAG, "close:" + result);
            // Bridge calls arrive on a WebView thread; the game callback and finish run on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishWith("1", result);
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
        finishWith("0", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}

/*
 * Shows a fullscreen WebView with a transparent background for the URL in UserDataModel.cut_url,
 * finishing at once when it is null or at most one character long. When a page finishes and
 * rec_cut_type equals "2", the page's getParams receives a URL-encoded JSON bundle of order, user,
 * locale and currency fields. The page calls back through LinkAndroidForJs: close ends the
 * activity, load_url hands a link to an outside app, and aiHelp is only logged. An SSL error shows
 * a tip and closes the activity.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLEncoder;

public class LinkCutActivity extends Activity {
    private static final String TAG = "LinkCutActivity";
    private WebView webView;
    private FrameLayout webView_container;
    private Button colseBut;
    private WebSettings webSettings;
    private final String LANGUAGE_CN = "zh-CN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(LinkCutActivity.this, "activity_h5"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initWebView();
        String url = UserDataModel.getInstance().cut_url;
        Log.i(TAG, "-------------------------url:" + url);
        if (url != null && url.length() > 1) {
            webView.loadUrl(url);
        } else {
            closeActivity();
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(ResourceUtils.getId(LinkCutActivity.this, "webview"));
        // Clearing both the color and the background alpha lets the window behind show through
        // wherever the page draws nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.addJavascriptInterface(new AndroidForJs(), "LinkAndroidForJs");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptEnabled(true);
        // DOM storage is on, and no cache mode is set here, so WebView's default caching applies.
        webSet.setDomStorageEnabled(true);
        webSet.setSupportZoom(true); //设置webview是否支持缩放
        webSet.setBuiltInZoomControls(true);   //设置内置缩放机制

    }


    //强制关闭activity
    private void closeActivity() {
        // The JavaScript close call and the empty-URL case both end here, with finish invoked from
        // a newly started thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "-------------------------closeActivity:");
                finish();
            }
        }).start();
    }

    /**
     * Keys are fixed; values come from the UserDataModel and CommonModel singletons plus the
     * device locale from Phoneuitl, and os_id is always "1". Any exception returns an empty
     * string, which getParams then receives.
     */
    private String getDataToH5() {
        try {
            JsonObject json = new JsonObject();
            json.addProperty("game_product_id", UserDataModel.getInstance().product_id);
            json.addProperty("game_order_id", UserDataModel.getInstance().game_order_id);
            json.addProperty("goods_name", UserDataModel.getInstance().goods_name);
            json.addProperty("cate_id", UserDataModel.getInstance().cate_id);
            json.addProperty("game_id", UserDataModel.getInstance().game_id);
            json.addProperty("package_id", UserDataModel.getInstance().package_id);
            json.addProperty("channel_id", UserDataModel.getInstance().channel_id);
            json.addProperty("os_id", "1");
            json.addProperty("udid", UserDataModel.getInstance().udid);
            json.addProperty("adid", UserDataModel.getInstance().adid);
            json.addProperty("oauth_code", UserDataModel.getInstance().oauth_code);
            json.addProperty("locale", Phoneuitl.getLan_locale());
            json.addProperty("country_code", UserDataModel.getInstance().country_code);
            json.addProperty("currency_type", CommonModel.getInstance().getCurrency());
            json.addProperty("amount", CommonModel.getInstance().getCurrency());
            json.addProperty("order_json", UserDataModel.getInstance().order_json);

            String dataToH5 = new Gson().toJson(json);
            Log.i(TAG, "getDataToH5");
            return dataToH5;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * URL-encoding keeps the JSON's quotes from closing the JavaScript string literal; a space
     * becomes + and a quote becomes %22, so the page must decode it. If encoding throws, the
     * unencoded text is sent.
     */
    private void send_data_h5() {
        String strData = getDataToH5();
        try {
            strData = URLEncoder.encode(strData, "UTF-8");
        } catch (Exception e) {
        }
        Log.i(TAG, "strData");
        webView.evaluateJavascript("getParams(\"" + strData + "\")", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "是否有上一个页面:" + webView.canGoBack());
        // Back walks the page history before falling to the activity's default handling; this
        // class has no onBackPressed override of its own.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class AndroidForJs {
        @JavascriptInterface
        public void close(String str) {
            Log.i(TAG, "-------------------------:" + str);
            closeActivity();
        }

        @JavascriptInterface
        public void aiHelp(String str) {
            Log.i(TAG, "aiHelp-------------------------:" + str);
        }

        @JavascriptInterface
        public void load_url(final String url) {
            Log.i(TAG, "load_url-------------------------:" + url);
            // Bridge methods run on a WebView background thread, so the intent is started from the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector leaves resolution to intent filters alone,
                    // and the BROWSABLE category restricts it to activities that accept links from
                    // a browser.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.i(TAG, "load_url no handler:" + url);
                    }
                }
            });
        }
    }


    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished");
            // Only the exact string "2" in rec_cut_type triggers getParams; any other value leaves
            // the page without data.
            if (UserDataModel.getInstance().rec_cut_type.equals("2")) {
                send_data_h5();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d(TAG, "onReceivedSslError");
            // Any certificate error ends the session: the "ssl_tips" string resource is shown as a
            // message and the activity closes.
            CommonModel.getInstance().showMsg(LinkCutActivity.this, ResourceUtils.getString(LinkCutActivity.this, "ssl_tips"));
            closeActivity();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.d(TAG, "onReceivedError");
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("OK", null);
            b.setCancelable(false);
            b.create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i(TAG, "网页标题:" + title);
        }
    };

    @JavascriptInterface
    public void getClient(String val) {
        Log.i(TAG, "html调用客户端:" + val);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // destroy releases the WebView; clearing the field afterwards means later callbacks see
        // null.
        webView.destroy();
        webView = null;
    }

}

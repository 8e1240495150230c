/*
 * Hosts a WebView for the URL stored under "verify_url" and finishes at once if that value is
 * missing or at most one character long. Each time a page finishes loading, the page's global
 * getParams function receives a URL-encoded JSON bundle of user and game fields. The page answers
 * through a bridge object named LinkAndroidForJs, whose close method ends the activity. Back
 * presses step through the WebView history first and finish the activity only when there is no
 * earlier page.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLEncoder;

public class H5VerificationActivity extends Activity {
    private static final String TAG = "H5VerificationActivity";
    private WebView webView;
    private FrameLayout webView_container;
    private Button colseBut;
    private WebSettings webSettings;
    private final String LANGUAGE_CN = "zh-CN";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(H5VerificationActivity.this,"activity_h5"));
        initWebView();
        // SPUtil.get returns Object, so the cast expects a String to have been stored; the ""
        // default sends a missing key down the close path below.
        String  url = (String) SPUtil.get(H5VerificationActivity.this,"verify_url","");
        Log.i(TAG,"-------------------------url:"+url);
        if(url != null && url.length() > 1){
            webView.loadUrl(url);
        }else{
            closeActivity();
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(ResourceUtils.getId(H5VerificationActivity.this,"webview"));
        // Pages reach this object as LinkAndroidForJs; the nested class exposes only close, so
        // that is everything the page can call here.
        webView.addJavascriptInterface(new AndroidForJs(), "LinkAndroidForJs");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);  //(不使用缓存)
        webSet.setSupportZoom(true); //设置webview是否支持缩放
        webSet.setBuiltInZoomControls(true);   //设置内置缩放机制
    }


    //强制关闭activity
    private void closeActivity() {
        // finish is invoked from a newly started thread, and both the JavaScript close call and
        // the empty-URL case in onCreate take this route.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"-------------------------closeActivity:");
                finish();
            }
        }).start();
    }

    /**
     * Values come from the UserDataModel singleton, with os_id fixed to "1"; any exception yields
     * an empty string, so getParams then receives an empty argument.
     */
    private String getDataToH5(){
        try {
            JsonObject json = new JsonObject();
            json.addProperty("cate_id", UserDataModel.getInstance().cate_id);
            json.addProperty("game_id",UserDataModel.getInstance().game_id);
            json.addProperty("package_id",UserDataModel.getInstance().package_id);
            json.addProperty("channel_id",UserDataModel.getInstance().channel_id);
            json.addProperty("os_id","1");
            json.addProperty("udid",UserDataModel.getInstance().udid);
            json.addProperty("oauth_code",UserDataModel.getInstance().oauth_code);

            String dataToH5 = new Gson().toJson(json);
            Log.i(TAG,"getDataToH5");
            return dataToH5;
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * URL-encoding keeps the JSON's double quotes from ending the JavaScript string literal; for
     * example {"os_id":"1"} becomes %7B%22os_id%22%3A%221%22%7D, which the page must decode. If
     * encoding throws, the unencoded JSON is sent.
     */
    private void send_data_h5(){
        String strData = getDataToH5();
        try {
            strData = URLEncoder.encode(strData, "UTF-8");
        } catch (Exception e) {
        }
        Log.i(TAG,"strData");
        webView.evaluateJavascript("getParams(\""+strData+"\")", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG,"是否有上一个页面:"+webView.canGoBack());
        // With history, back goes to the previous page and the key is consumed; otherwise default
        // handling runs and leads to onBackPressed below.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class AndroidForJs {
        @JavascriptInterface
        public void close(String str) {
            Log.i(TAG,"-------------------------:" + str);
            closeActivity();
        }
    }

    WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG,"onPageFinished");
            send_data_h5();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG,"拦截url:"+url);
            // Returning true cancels navigation to exactly this string and keeps the current page;
            // any other URL takes the default path.
            if (url.equals("http://www.google.com/")) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The message shows in a native dialog and is confirmed at once, so the script resumes
            // without waiting for OK; returning true replaces WebView's own alert handling.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("OK",null);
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
        Log.i(TAG,"html调用客户端:"+val);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"onDestroy");
        // destroy releases the WebView; clearing the field afterwards means any later use of
        // webView sees null.
        webView.destroy();
        webView = null;
    }
    @Override
    public void onBackPressed() {
        Log.i(TAG,"onBackPressed");
        finish();
    }

}

/*
 * Shows a web page full screen under a black status bar, with a close button that finishes the
 * activity. The URL comes from the `url_str` intent extra, or from
 * `UserDataModel.termsActivity_url` when that extra is missing or too short. The `WebView` is
 * created in code and placed into `web_view_container`, configured, then loaded. `onDestroy`
 * detaches and destroys it, while `onPause` and `onStop` clear the shared `open_TermsActivity`
 * flag.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;

public class TermsActivity extends Activity {

    private static final String TAG = "TermsActivity";
    private final String LANGUAGE_CN = "zh-CN";
    private Button closeBut;
    private WebView web_view;
    private FrameLayout web_view_container;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window styling runs before the layout is inflated.
        configureStatusBar();
        
        Log.d(TAG, "onCreate");
        setContentView(ResourceUtils.getLayout(this, "activity_terms"));
        
        // 解析Intent中的URL参数
        String urlStr = null;
        Intent intent = getIntent();
        if (intent != null) {
            urlStr = intent.getStringExtra("url_str");
        }
        Log.d(TAG, "urlStr: " + urlStr);
        
        // The extra wins only when it has two or more characters. For example, null, `""` or `"x"`
        // all fall back to `termsActivity_url`, while `"ab"` is loaded as given.
        initView(urlStr == null || urlStr.length() <= 1 ? UserDataModel.getInstance().termsActivity_url : urlStr);
    }
    
    // 配置状态栏样式
    private void configureStatusBar() {
        // `setStatusBarColor` only takes effect while the window draws system bar backgrounds and
        // the status bar is not translucent, hence the flag changes before setting black.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        
        int black = Color.parseColor("#000000");
        getWindow().setStatusBarColor(black);
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
    
    // 初始化视图
    private void initView(String urlStr) {
        web_view_container = findViewById(ResourceUtils.getId(this, "web_view_container"));
        
        // Built from the application context and added by code, so `onDestroy` can remove it from
        // the container and destroy it.
        web_view = new WebView(getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 
            ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams(params);
        // A plain `WebViewClient` keeps followed links inside this `WebView` instead of handing
        // them to an external browser.
        web_view.setWebViewClient(new WebViewClient());
        
        // 配置WebView
        configureWebViewSettings(web_view);
        
        web_view_container.addView(web_view);
        Log.i(TAG, "当前语言：" + LinkAppUtil.getLanguage(this));
        
        // 加载URL
        web_view.loadUrl(urlStr);
        
        // 设置关闭按钮点击事件
        closeBut = (Button) findViewById(ResourceUtils.getId(this, "btn_close_terms"));
        closeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    // 配置WebView设置
    private void configureWebViewSettings(WebView webView) {
        // JavaScript and DOM storage are on for script-driven pages. The wide viewport with
        // overview mode fits the page width to the screen, and zoom stays available.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }
    
    
    
    // 调整布局以适应状态栏
    private void adjustLayoutForStatusBar() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        Log.d(TAG, "resourceId:" + resourceId);
        int statusBarHeight = 0;
        if (resourceId > 0) {
            getResources().getDimensionPixelSize(resourceId);
        }
        
        LinearLayout titleParent = (LinearLayout) findViewById(
            ResourceUtils.getId(this, "layout_terms_title"));
        Button closeBtn = (Button) findViewById(
            ResourceUtils.getId(this, "btn_close_terms"));
        
        ViewGroup.MarginLayoutParams titleParams = 
            (ViewGroup.MarginLayoutParams) titleParent.getLayoutParams();
        ViewGroup.MarginLayoutParams btnParams = 
            (ViewGroup.MarginLayoutParams) closeBtn.getLayoutParams();
        
        Log.d(TAG, "statusBarHeight:" + statusBarHeight);
        titleParams.topMargin = 0;
        btnParams.topMargin = 0;
        
        titleParent.setLayoutParams(titleParams);
        closeBtn.setLayoutParams(btnParams);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from its container before `destroy`, and the field is nulled so a
        // second pass skips this block.
        if (web_view != null) {
            web_view_container.removeAllViews();
            web_view.destroy();
            web_view = null;
        }
        Log.d(TAG, "onDestroy");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared as soon as the page leaves the foreground, not only when the
        // activity is destroyed; `onStop` repeats it.
        UserDataModel.getInstance().open_TermsActivity = false;
        Log.d(TAG, "onPause");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        UserDataModel.getInstance().open_TermsActivity = false;
        Log.d(TAG, "onStop");
    }
}

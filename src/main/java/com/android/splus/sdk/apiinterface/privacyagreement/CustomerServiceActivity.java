/*
 * Shows one of several SDK web pages (FAQ, customer service, surveys, recharge guide) in a
 * full-screen portrait WebView and links it to the native side. onCreate picks the URL from the
 * launching intent's "type_str" extra and the shared UserDataModel. Every time a page finishes
 * loading, the player and game data is sent into the page by calling its JavaScript getParams
 * function. The page calls back through the AndroidForJs bridge, registered as "LinkAndroidForJs",
 * to close the screen, report a submitted questionnaire, read or request notification permission,
 * and open external links. File uploads go through the system document picker and come back to the
 * page through a stored ValueCallback in onActivityResult.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends Activity {
    private static final String TAG = "CustomerServiceActivity";
    private WebView webView = null;
    private WebSettings webSettings = null;
    private FrameLayout webView_container;
    private Button colseBut;
    private final String LANGUAGE_CN = "zh-CN";
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 11;

    /**
     * Pending WebView file-chooser callbacks. Each must receive exactly one onReceiveValue call,
     * either a result or null, and then be cleared, so that the page can open the chooser again.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ValueCallback<Uri> mUploadCallbackBelow;
    /**
     * Request codes that onActivityResult uses to tell picker results apart; photo() launches with
     * REQUEST_CODE2.
     */
    private int REQUEST_CODE = 1234;
    private int REQUEST_CODE2 = 5678;
    private Uri imageUri;
    private int REQUEST_PHOTO = 100;//拍照处理

    /**
     * Kept as the string "1" or "0" because it is handed straight back to JavaScript by
     * getNotificationPermission.
     */
    private String _notificationPermission = "0";// 是否有开启通知权限 默认没有
    private int requestNotificationCounts = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceUtils.getLayout(this, "activity_h5"));
        webView = (WebView) findViewById(ResourceUtils.getId(this, "webview"));
        // 与js交互
        webView.addJavascriptInterface(new AndroidForJs(),"LinkAndroidForJs");
        //覆盖WebView默认通过第三方或系统浏览器打开网页的行为，使网页用WebView打开。
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // s and the later webSettings both refer to the WebView's single settings object, so the
        // calls on both apply to the same configuration.
        WebSettings s = webView.getSettings();
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        //WebView设置
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches each page from the network. Surveys and account pages therefore
        // never show stale content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);//设置是否使用缩放机制
        webSettings.setDisplayZoomControls(false);//设置是否显示缩放控件
        // A text zoom of 100 keeps the page's font size independent of the system font-scale
        // setting.
        webSettings.setTextZoom(100);
        Intent intent = getIntent();
        String type_str = intent.getStringExtra("type_str");
        Log.d(TAG, "type_str:" + type_str);
        // Chooses the URL by "type_str": "1" uses the customer service URL, "2" the survey URL,
        // "4" and "5" use URLs passed as intent extras, and anything else, including null or "3",
        // falls back to the FAQ URL.
        String url;
        if (type_str != null && type_str.equals("1")) {//用户中心
            url = UserDataModel.getInstance().customer_service_url;
        } else if (type_str != null && type_str.equals("2")) {//调查问卷
            url = UserDataModel.getInstance().survey_url;
        } else if (type_str != null && type_str.equals("4")) {//玩家自定义问卷
            url = intent.getStringExtra("questionnaire_url");
        } else if (type_str != null && type_str.equals("5")) {//玩家充值引导
            url = intent.getStringExtra("recharge_url");
        } else {//常见问题
            url = UserDataModel.getInstance().faq_url;
        }

        Log.i(TAG, "-------------------------url:" + url);
        //判断不为空值
        if (url != null && url.length() > 1) {
            // The length check means a null, empty or one-character URL closes the screen instead
            // of loading.
            webView.loadUrl(url);
        } else {
            closeActivity();
        }
    }

    /**
     * Finishes the activity from a new thread. Callers include the JavaScript bridge, which does
     * not run on the UI thread.
     */
    private void closeActivity() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "-------------------------closeActivity:");
                CustomerServiceActivity.this.finish();
            }
        }).start();
    }

    /**
     * 组装传给H5的参数
     */
    private String getDataToH5() {
        // Builds the JSON object of account and device fields that send_data_h5 passes to the
        // page. The outer catch makes any failure return "" rather than throw.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("cate_id", UserDataModel.getInstance().cate_id);
            jsonObject.addProperty("game_id", UserDataModel.getInstance().game_id);
            jsonObject.addProperty("package_id", UserDataModel.getInstance().package_id);
            jsonObject.addProperty("channel_id", UserDataModel.getInstance().channel_id);
            // The OS id is always the fixed value "1".
            jsonObject.addProperty("os_id", "1");
            jsonObject.addProperty("udid", UserDataModel.getInstance().udid);
            jsonObject.addProperty("oauth_code", UserDataModel.getInstance().oauth_code);
            jsonObject.addProperty("page_language", UserDataModel.getInstance().page_language);
            jsonObject.addProperty("open_id", UserDataModel.getInstance().open_id);
            try {
                // Concatenating with "" turns a missing value into the text "null", which has
                // length 4. The explicit null checks below are what keep absent ids out of the
                // JSON.
                String _server_id = "" + UserDataModel.getInstance().roleDataParams.get("server_id");
                String _role_id = "" + UserDataModel.getInstance().roleDataParams.get("role_id");
                Log.i(TAG, "getDataToH5 role_id:" + _role_id);
                // server_id and role_id are added only as a pair, and only when both exist and are
                // non-empty. If roleDataParams itself is null, the inner catch drops both and the
                // rest of the JSON is still returned.
                if (UserDataModel.getInstance().roleDataParams.get("server_id") != null && UserDataModel.getInstance().roleDataParams.get("role_id") != null
                        && _server_id.length() > 0 && _role_id.length() > 0) {
                    jsonObject.addProperty("server_id", _server_id);
                    jsonObject.addProperty("role_id", _role_id);
                }
            } catch (Exception e) {
            }
            Gson gson = new Gson();
            String jsonObjectStr = gson.toJson(jsonObject);
            Log.i(TAG, "getDataToH5:" + jsonObjectStr);
            return jsonObjectStr;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 发送数据到h5端
     */
    private void send_data_h5() {
        // Runs after every finished page load, so each page, including ones reached by links, gets
        // the parameters.
        String strData = getDataToH5();
        try {
            // URL-encoding removes the quotes from the JSON so it fits inside the double-quoted
            // JavaScript string literal. For example, {"a":"b"} becomes %7B%22a%22%3A%22b%22%7D,
            // and the page must decode it.
            strData = URLEncoder.encode(strData, "UTF-8");
        } catch (Exception e) {

        }
        Log.i(TAG, "strData:" + strData);
        // Calls the page's global getParams. If the page defines no such function, the script
        // fails inside the page and nothing is reported back, because the result callback is null.
        webView.evaluateJavascript("getParams(\"" + strData + "\")", null);
    }

    /**
     * Keeps navigation inside this WebView and pushes the parameters to the page when a load
     * completes.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished");
            send_data_h5();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "拦截url:" + url);
            // Only this exact URL string is blocked by returning true. Any other URL falls through
            // to the default handling, so the WebView loads it itself.
            if (url.equals("http://www.google.com/")) {
                return true;//表示我已经处理过了
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Handles page alerts and file-input requests. The other overrides only log or defer to the
     * superclass.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Shows the JavaScript alert text in a native dialog that cannot be cancelled.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("OK", null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The alert is confirmed at once, so the page's script continues without waiting for
            // the user to press OK.
            result.confirm();
            return true;

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i(TAG, "网页标题:" + title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        // Stores the page's upload callback and opens the document picker. Returning true tells
        // the WebView that the result will arrive later through that callback, from chooseAbove.
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.e(TAG, "运行方法 onShowFileChooser :" + fileChooserParams);
            mUploadCallbackAboveL = filePathCallback;
            Log.d(TAG, "photo()2222");
            photo();
            return true;
        }
    };

    /**
     * H5调到客户端的函数,需添加@JavascriptInterface注解
     */
    public class AndroidForJs {
        /**
         * Lets the page close this screen. Called by JavaScript on the WebView's bridge thread,
         * which is why closeActivity does not touch views.
         */
        @JavascriptInterface
        public void close(String param) {
            Log.i(TAG, "-------------------------:" + param);
            closeActivity();
        }

        /**
         * Expects JSON such as {"code":"1","data":{"q1":"a"}}. When code is "1", the float panel
         * is told the questionnaire is done, and the SDK callback receives the data fields as
         * strings, here {q1=a}.
         */
        @JavascriptInterface
        public void submitted(String res) {
            Log.d(TAG, "---submitted: " + res);
            HashMap params = new HashMap<>();
            try {
                JSONObject json = new JSONObject(res);
                String code = json.getString("code");
                Log.d(TAG, "---code: " + code);
                if (code.equals("1")) {
                    // A questionnaire opened from the float panel leaves the panel's list.
                    UserDataModel.getInstance().notifyFloatQuestionComplete(getIntent().getStringExtra("extra_float_recode_id"), getIntent().getIntExtra("extra_float_position", -1));
                }
                // If "data" is missing or is not an object, the JSONException is caught here. The
                // float-panel notification for code "1" has already run by then, but the callback
                // is skipped.
                JSONObject data = json.getJSONObject("data");
                Iterator<String> jk = data.keys();
                while (jk.hasNext()) {
                    String k = jk.next();
                    // getString converts each value, including numbers, to its string form, so the
                    // map passed to the callback holds only strings.
                    params.put(k, data.getString(k));
                }
                Log.d(TAG, "---params: " + params);
                if (code.equals("1") && UserDataModel.getInstance().mAihelpCallBack != null) {
                    UserDataModel.getInstance().mAihelpCallBack.callBack("1", params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * Returns "1" when notifications are enabled for the app and "0" otherwise, read at the
         * moment of the call.
         */
        @JavascriptInterface
        public String getNotificationPermission() {
            // The answer is the system's current setting, not only what a permission request set.
            checkAndRequestNotificationPermission();
            Log.i(TAG, "getNotificationPermission-------------------------:" + _notificationPermission);
            return _notificationPermission;
        }
        /**
         * The argument is only logged. The request always targets this activity.
         */
        @JavascriptInterface
        public void requestNotificationPermission(String res) {
            Log.i(TAG, "requestNotificationPermission-------------------------:" + res);
            toRequestNotificationPermission(CustomerServiceActivity.this);
        }

        /**
         * Opens the URL with whatever external app handles ACTION_VIEW. An empty URL shows a
         * message instead.
         */
        @JavascriptInterface
        public void openLink(final String strUrl) {
            Log.i(TAG, "strUrl-------------------------:" + strUrl);
            if (Phoneuitl.not_empty(strUrl)) {
                // Starting an activity from the bridge thread is moved to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(strUrl));
                        // When no installed app can handle the URI, the failure is only logged and
                        // the page is left as it is.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "openLink no activity:" + strUrl);
                        }
                    }
                });
            } else {
                CommonModel.getInstance().showMsg(CustomerServiceActivity.this,"url is null");
            }
        }
    }

    // 返回键优先让网页后退
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the WebView's history. Only when there is no
        // earlier page does it reach the default handling, which ends in onBackPressed and closes
        // the screen.
        Boolean whatever = webView.canGoBack();
        Log.i(TAG, "是否有上一个页面:" + whatever);
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only logs the string it receives. It is declared on the activity itself and not on the
     * AndroidForJs object registered with the WebView.
     */
    @JavascriptInterface
    public void getClient(String str) {
        Log.i(TAG, "html调用客户端:" + str);
    }

    /**
     * Destroys the WebView after the activity is torn down and drops the reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        webView.destroy();
        webView = null;
    }

    /**
     * Closes the screen directly. onKeyDown has already handled the case where the page can go
     * back.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        finish();
    }

    // ---------------文件选择回调----------
    public void cancelCallback() {
        // Answers a pending upload with null so the page's file input is released. Only one
        // callback is answered, with the newer-API one checked first.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
        } else if (mUploadCallbackBelow != null) {
            mUploadCallbackBelow.onReceiveValue(null);
        }
    }

    /**
     * Opens the system document picker for any openable file type. Its result comes back to
     * onActivityResult under REQUEST_CODE2.
     */
    private void photo() {

        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*"); //可接受的文件类型 
        startActivityForResult(i,REQUEST_CODE2);

    }

    /**
     * Both request codes follow the same routing: the pending callback, if any, gets the picked
     * file or null. Without a pending callback, a short toast is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(CustomerServiceActivity.this,"发生错误",Toast.LENGTH_SHORT).show();
            }
        } else if(requestCode == REQUEST_CODE2) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(CustomerServiceActivity.this,"发生错误",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 系统调用 拍照和权限申请之后的回调方法
     *
     * @param requestCode  申请码权限
     * @param permissions  申请的权限名称
     * @param grantResults 申请的结果: 成功(0) 拒绝(-1)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // For REQUEST_PHOTO, a granted permission reopens the picker on the UI thread. For the
        // notification request, the stored flag is refreshed.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult :" + requestCode);
        Log.d(TAG, "-------------------7");
        //权限请求拍照
        if (requestCode == REQUEST_PHOTO) {
            //保存权限状态
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult 授权成功");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "photo()4444");
                        photo();
                    }
                });
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.d(TAG, "onRequestPermissionsResult 拒绝");
            } else {
                Log.d(TAG, "onRequestPermissionsResult 未知错误");
            }
        } else if (requestCode == REQUEST_CODE_POST_NOTIFICATIONS) {// 检查通知权限
// 检查用户是否授予了通知权限
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                // The flag is re-read from the system's current notification setting rather than
                // taken from grantResults.
                Log.d(TAG, "通知权限已授予");
                _notificationPermission = "1";
            } else {
// 用户拒绝了授权
                Log.d(TAG, "通知权限未授予，引导用户到设置界面");
                _notificationPermission = "0";
            }
        }
    }

    /**
     * 选择照片后结束
     *
     * @param data
     */
    private void chooseBelow(int resultCode, Intent data) {
        // Delivers a single Uri to the single-file callback. A cancelled or failed pick delivers
        // null.
        Log.e("FileChooser", "返回调用方法--chooseBelow");
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                // 返回数据
                Uri result = data.getData();
                if (result != null) {
                    String title = result.toString();
                    Log.e("FileChooser", "系统返回URI：" + title);
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            } else {
                // 自定义结果返回
                Log.e("FileChooser", "自定义结果：" + imageUri.toString());
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        // Cleared after every outcome, so a later onActivityResult cannot answer the same callback
        // twice.
        mUploadCallbackBelow = null;
    }

    /**
     * 选择照片后结束
     *
     * @param data
     */
    private void chooseAbove(int resultCode, Intent data) {
        // Wraps the picked Uri in a one-element array, the form the newer file-chooser callback
        // expects. A cancelled pick sends null, which releases the page's file input.
        Log.e("FileChooser", "返回调用方法--chooseAbove");
        if (RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                // 返回数据
                Uri result = data.getData();
                if (result != null) {
                    String title = result.toString();
                    // The document picker here returns a single item through getData. Only that
                    // one Uri is passed on.
                    Uri[] uris = new Uri[]{result};
                    Log.e(TAG, "系统返回URI：" + title);
                    Log.e(TAG, "系统返回URI：" + uris);
                    mUploadCallbackAboveL.onReceiveValue(uris);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                // 自定义结果返回
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        // Cleared after every outcome, so onActivityResult and cancelCallback find no stale
        // callback.
        mUploadCallbackAboveL = null;
    }

    /**
     * 更新相册
     */
    private void updatePhotos() {

        // Broadcasts a media-scan request for imageUri so the file appears in gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        sendBroadcast(intent); // 发送广播通知更新           
    }

    /**
     * 检查当前是否已开启通知权限
     * @return "1" 已开启, "0" 未开启
     */
    private String checkAndRequestNotificationPermission() {
        // Reads the system's current setting through NotificationManagerCompat and updates the
        // shared flag that the bridge returns.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            _notificationPermission = "0";
        } else {
            _notificationPermission = "1";
        }

        return _notificationPermission;
    }
    /**
     * 请求通知权限，多次申请后改为跳转到应用通知设置界面
     */
    private void toRequestNotificationPermission(final Activity activity) {
        // Runs on the UI thread because it is called from the JavaScript bridge and may show a
        // system dialog or start the settings screen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 33) {  // Android 13 (API level 33) 及以上版本
                    if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
// 没有通知权限，申请权限
                        Object value2 = com.android.splus.sdk.apiinterface.privacyagreement.SPUtil.get(activity,"notification_count",0);
                        // The count of earlier prompts is kept in persistent storage, so it
                        // carries over between sessions.
                        int count = 0;
                        if (value2 != null) {
                            count = (Integer)value2;
                        }
                        // With the stored count starting at 0, the first two calls raise the
                        // system prompt and store 1 and then 2. From the third call on, the app's
                        // notification settings are opened instead.
                        if (count>=2) {
                            redirectToSettings();
                        } else {
                            count++;
                            com.android.splus.sdk.apiinterface.privacyagreement.SPUtil.put(activity,"notification_count",count);
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_POST_NOTIFICATIONS);
                        }
                        Log.d(TAG, "Android 13 (API level 33) 及以上版本 没有通知权限，申请权限");
                    } else {
// 已有通知权限
                        Log.d(TAG, "Android 13 (API level 33) 及以上版本 已有通知权限");
                    }
                } else {
                    // Below API 33 there is no runtime notification permission to request, so the
                    // user is sent straight to settings.
                    if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
// 没有通知权限，引导用户到设置界面
                        Log.d(TAG, "Android 13 以下版本 没有通知权限，引导用户到设置界面");
                        redirectToSettings();
                    } else {
// 已有通知权限
                        Log.d(TAG, "Android 13 以下版本 已有通知权限");
                    }
                }
            }
        });
    }

    private void redirectToSettings() {
        // Both branches use the same settings action. From API 26 the package goes in
        // EXTRA_APP_PACKAGE; on older versions it is passed as "app_package" and "app_uid" extras.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }
        startActivity(intent);
    }
}

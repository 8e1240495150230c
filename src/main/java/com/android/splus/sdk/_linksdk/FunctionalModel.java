/*
 * Drives the in-app update prompt. perform_app_update_check copies the server's
 * version_update_info JSON into the shared UserDataModel singleton through getUpdateData, reports
 * a reopen, then picks a forced or optional dialog by update_mode. The dialogs run on the UI
 * thread, and their button presses come back through UserDataModel listeners to rateNow, which
 * opens the update URL or the store listing. The caller's callback gets ("1", "continue_activity")
 * whenever the flow may go on; forced mode never sends it. onStart repeats the decision from the
 * same UserDataModel state, so getUpdateData must have run first.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.PayManager;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.android.splus.sdk.apiinterface.privacyagreement.TermsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class FunctionalModel {
    private static final String TAG = "FunctionalModel";
    private static int MY_REQUEST_CODE = 10086;
    private static volatile FunctionalModel mFunctionalModel;

    /**
     * Holds the callback from the last show_update_noenforce call so that onStart can resume the
     * caller's flow later.
     */
    private CommonCallBack f_commonCallBack = null;

    private String is_start_send = "";//是否发过启动包
    private String is_dowbload_send = "";//是否发过下载包

    /**
     * Creates the single shared instance lazily; the second null check, made under the class lock,
     * keeps two threads from each creating one.
     */
    public static FunctionalModel getInstance() {
        if (mFunctionalModel == null) {
            synchronized (FunctionalModel.class) {
                if (mFunctionalModel == null) {

                    mFunctionalModel = new FunctionalModel();

                }
            }
        }
        return mFunctionalModel;
    }

    /**
     * Runs at application startup, so it takes the Application rather than an Activity and hands
     * it to PayManager.
     */
    public void init_application(Application application) {
        PayManager.getInstance().init_adjust_appsflyer(application);
    }


    /**
     * A server-supplied update_url longer than one character takes priority; otherwise it opens
     * the store listing for the id returned by Phoneuitl.getAppProcessName.
     */
    public static void rateNow(Context context) {

        if (UserDataModel.getInstance().update_url.length() > 1) {
            // url_access_type "2" hands the URL to any app that handles ACTION_VIEW; any other
            // value, including empty, loads it inside TermsActivity through the "url_str" extra.
            if (UserDataModel.getInstance().update_access_type != null && UserDataModel.getInstance().update_access_type.equals("2")) {
                try {
                    Uri uri = Uri.parse(UserDataModel.getInstance().update_url);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    // A launch failure, such as no app handling the URI, is shown to the user as a
                    // message instead of being thrown.
                    CommonModel.getInstance().showMsg(context, e.toString());
                }
            } else {

                Intent intent2 = new Intent(context, TermsActivity.class);
                intent2.putExtra("url_str", UserDataModel.getInstance().update_url);
                context.startActivity(intent2);
            }

        } else {
            try {
                // Prefer the Play Store app, fall back to the store web page
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + Phoneuitl.getAppProcessName(context)));
                // Limiting the intent to that package makes resolveActivity return null when the
                // store app is missing, which leads to the web fallback below.
                intent.setPackage("com.android.vending");
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + Phoneuitl.getAppProcessName(context)));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        // Reached only when neither the store app nor any browser can handle the
                        // intent.
                        Toast.makeText(context, ResourceUtils.getString(context, "update_faild_tip"), Toast.LENGTH_SHORT).show();

                    }
                }
            } catch (ActivityNotFoundException anfe) {
                Log.e(TAG, "GoogleMarket Intent not found");
                Toast.makeText(context, ResourceUtils.getString(context, "update_faild_tip1"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void perform_app_update_check(final Activity activity, final JSONObject version_update_info, final CommonCallBack commonCallBack) {
        if (null == version_update_info) {
            if (commonCallBack != null) {
                commonCallBack.callback("1", "continue_activity");

            }
        } else {
            // This must run first, because send_reopen and the mode checks below read the fields
            // that getUpdateData writes.
            FunctionalModel.getInstance().getUpdateData(version_update_info);
            FunctionalModel.getInstance().send_reopen(activity);
            // Mode "1" forces the update and never calls the caller's callback, so the caller's
            // flow does not go on.
            if (UserDataModel.getInstance().update_mode.equals("1")) {
                CommonModel.getInstance().upDate_inApp("1", UserDataModel.getInstance().task_id, "", activity);
                FunctionalModel.getInstance().show_update_enforce(activity);

            } else if (UserDataModel.getInstance().update_mode.equals("3")) {
                // Mode "3" reports upDate_inApp type "1" and shows the optional dialog every time.
                CommonModel.getInstance().upDate_inApp("1", UserDataModel.getInstance().task_id, "", activity);
                FunctionalModel.getInstance().show_update_noenforce(activity, new CommonCallBack() {
                    @Override
                    public void callback(String code, String value) {
                        if (commonCallBack != null) {
                            commonCallBack.callback("1", "continue_activity");
                        }

                    }
                });


            } else if (UserDataModel.getInstance().update_mode.equals("2")) {
                // Optional update prompt, shown at most once per day
                String day = new SimpleDateFormat("dd", Locale.getDefault()).format(System.currentTimeMillis());
                // Compares only the two-digit day of the month. If the stored value is "05" and
                // today is "05", the prompt is skipped and the flow continues; on "06" it is shown
                // and "06" is stored. The day is saved before the dialog appears, so dismissing
                // the dialog still counts for that day.
                String local_day = (String) SPUtil.get(activity, "local_day", "");
                if (local_day.length() < 1 || !local_day.equals(day)) {
                    CommonModel.getInstance().upDate_inApp("1", UserDataModel.getInstance().task_id, "", activity);
                    SPUtil.put(activity, "local_day", day);
                    FunctionalModel.getInstance().show_update_noenforce(activity, new CommonCallBack() {
                        @Override
                        public void callback(String code, String value) {
                            if (commonCallBack != null) {
                                commonCallBack.callback("1", "continue_activity");
                            }

                        }
                    });

                } else {
                    if (commonCallBack != null) {
                        commonCallBack.callback("1", "continue_activity");

                    }
                }
            } else {
                // Any other mode, including an empty one when the JSON has no update_mode,
                // continues at once.
                if (commonCallBack != null) {
                    commonCallBack.callback("1", "continue_activity");

                }
            }
        }

    }

    public void show_update_enforce(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is registered before the dialog is shown. Only code "2" does
                // anything (it opens the update), so this dialog gives no path that continues the
                // caller's flow.
                UserDataModel.getInstance().setOnItemClickListener(new UserDataModel.OnItemClickListener() {
                    @Override
                    public void onItemClick(String code) {
                        if (code.equals("2")) {
                            try {
                                SDKLog.d(TAG, "应用内启动更新");
                                FunctionalModel.rateNow(activity);
                            } catch (Exception e) {
                                SDKLog.d(TAG, "应用内更新返回失败：" + e.toString());
                                Toast.makeText(activity, "returned failed：" + e.toString(), Toast.LENGTH_SHORT).show();

                            }
                        }

                    }
                });

                UserDataModel.getInstance().show_update_enforce(activity);

            }
        });
    }

    public void show_update_noenforce(final Activity activity, final CommonCallBack commonCallBack) {
        // Stored so that onStart can call the same callback when the activity starts again.
        f_commonCallBack = commonCallBack;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserDataModel.getInstance().setOnItem_Noenforce_Listener(new UserDataModel.OnItem_Noenforce_Listener() {
                    @Override
                    public void onItemClick(String code) {
                        // Code "1" opens the update destination and does not continue; any other
                        // code lets the caller go on.
                        if (code.equals("1")) {
                            FunctionalModel.rateNow(activity);
                        } else {
                            if (commonCallBack != null) {
                                commonCallBack.callback("1", "continue_activity");
                            }
                        }

                    }
                });


                UserDataModel.getInstance().show_update_no_enforce(activity);
            }
        });
    }


    public void getUpdateData(JSONObject version_update_info) {
        if (version_update_info != null) {
            SDKLog.d(TAG, "version_update_info:" + version_update_info);
            try {
                // optString returns "" for a missing key, so these fields become empty rather than
                // null. The JSON key url_access_type is stored as update_access_type.
                UserDataModel.getInstance().task_id = version_update_info.optString("task_id");
                UserDataModel.getInstance().update_mode = version_update_info.optString("update_mode");
                UserDataModel.getInstance().update_url = version_update_info.optString("update_url");
                UserDataModel.getInstance().update_title = version_update_info.optString("update_title");
                UserDataModel.getInstance().update_content = version_update_info.optString("update_content");
                UserDataModel.getInstance().update_access_type = version_update_info.optString("url_access_type");


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void send_reopen(Activity activity) {
        // A stored "1" under "have_reopen" causes an upDate_inApp report of type "4" for the
        // current task_id.
        String have_reopen = (String) SPUtil.get(activity, "have_reopen", "");
        if (have_reopen != null && have_reopen.equals("1")) {
            CommonModel.getInstance().upDate_inApp("4", UserDataModel.getInstance().task_id, "have_reopen", activity);

        }
    }

    public void onStart(final Activity activity) {
        SDKLog.d(TAG, "onStart");
        // In forced mode, the listener is registered again and the forced dialog is shown on every
        // onStart.
        if (UserDataModel.getInstance().update_mode.equals("1")) {
            FunctionalModel.getInstance().show_update_enforce(activity);

        } else if (UserDataModel.getInstance().update_mode.equals("2") || UserDataModel.getInstance().update_mode.equals("3")) {
            // For optional modes, the stored callback is resumed only while have_initSDK is not
            // "1". f_commonCallBack stays null if no optional dialog was ever shown.
            if (!UserDataModel.getInstance().have_initSDK.equals("1")) {
                if (f_commonCallBack != null) {
                    f_commonCallBack.callback("1", "continue_activity");
                }
            }

        }
    }

    /**
     * Appends each entry as key=value, with the value URL-encoded as UTF-8. For example, the map
     * {"a":"b c"} with url "base" gives "base?a=b+c". Pairs follow HashMap iteration order. It
     * returns null for a null or empty map or an empty url.
     */
    public static synchronized String hashMapTOgetParams(HashMap<String, Object> hashMap, String url) {
        if (hashMap != null && hashMap.size() > 0 && !TextUtils.isEmpty(url)) {
            StringBuilder stringBuilder = new StringBuilder(url);
            stringBuilder.append("?");
            for (String key : hashMap.keySet()) {
                try {
                    stringBuilder.append(key).append("=").append(URLEncoder.encode(String.valueOf(hashMap.get(key)), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }

            // Removes the "&" left after the last pair.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        }
        return null;
    }


}

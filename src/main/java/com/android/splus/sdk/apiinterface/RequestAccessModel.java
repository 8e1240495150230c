/*
 * Runs runtime permission requests for phone state, microphone and camera, plus notification
 * enabling, and reports each outcome to a caller-supplied CommonCallBack with code "1" for granted
 * and "0" for refused. One shared instance keeps the latest callback for each permission and the
 * flags need_show, jump_type, is_noti and is_notiset. These let answers that arrive later still
 * reach the right caller, once the host activity passes its onRequestPermissionsResult and
 * onResume events to the public methods here. Phone state escalates step by step: an explanatory
 * dialog, the system prompt, a second dialog, another prompt, then a dialog that opens the app
 * settings page, whose result is read back in onResume. Notification and permission outcomes are
 * also posted as log events through permissions_log.
 */
package com.android.splus.sdk.apiinterface;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;

import java.util.HashMap;

public class RequestAccessModel {
    private static final String TAG = "RequestAccessModel";

    /**
     * Replaced on every turn_on_readphone call, so only the most recent caller hears the later
     * results delivered through onRequestPermissionsResult or onResume.
     */
    private CommonCallBack phone_callback; //权限申请回调
    private CommonCallBack noti_callback; //权限申请回调
    private CommonCallBack audio_callback; //权限申请回调
    private CommonCallBack camera_callback; //权限申请回调
    /**
     * Read only by is_need_request_for_access, so it must be assigned before that method runs.
     */
    CommonCallBack process_callBack; //权限申请回调

    /**
     * Set when the user leaves for the notification settings page from turn_on_notifications;
     * onResume clears it after checking the result.
     */
    private Boolean is_noti = false; //是否是去通知
    /**
     * Set by redirectToNotificationSettings and consumed once in onResume.
     */
    private Boolean is_notiset = false; //是否是游戏去通知

    /**
     * onRequestPermissionsResult picks its branch by matching these request codes, so the three
     * values must stay distinct.
     */
    private int REQUEST_READ_PHONE_STATE = 101;
    private int REQUEST_AUDIO = 103;
    private int REQUEST_CAMERA = 104;

    /**
     * Set just before a system prompt to record which dialog led to it, and read by
     * onRequestPermissionsResult on a denial to choose the next dialog. Only the third dialog's
     * positive button resets it to 0.
     */
    private int need_show = 0; //0:默认  2：第二次弹窗  3：第三次弹窗

    /**
     * Set to 1 only when the third dialog opens the settings page; onResume then reads the
     * permission directly once and sets it back to 0.
     */
    private int jump_type = 0; //0 默认：后面弹窗，  1 跳转

    /**
     * Single shared instance, so state set while a request is made is still there when the
     * activity hands back results.
     */
    private static volatile RequestAccessModel mRequestAccessModel;

    /**
     * The first call creates the instance under the class lock, and the second null check stops
     * two threads from both creating one; later calls return the same object.
     */
    public static RequestAccessModel getInstance() {
        if (mRequestAccessModel == null) {
            synchronized (RequestAccessModel.class) {
                if (mRequestAccessModel == null) {
                    mRequestAccessModel = new RequestAccessModel();
                }
            }
        }
        return mRequestAccessModel;
    }


    /**
     * type : 1000 通知权限 ,1002 麦克风权限 , 1003 摄像头权限, 1004 手机权限
     */
    public void request_for_access(Activity activity, int type, CommonCallBack phone_callback) {
        // Any type other than the four listed does nothing, and the callback is never invoked.
        if (type == 1000) {
            turn_on_notifications(activity,phone_callback);
        } else if (type == 1002) {
            turn_on_audio(activity,phone_callback);
        } else if (type == 1003) {
            turn_on_camera(activity,phone_callback);
        } else if (type == 1004) { //手机权限
            // Marks phone permission as mandatory: the second and third dialogs then show the exit
            // label, and their negative buttons end the process instead of reporting "0".
            UserDataModel.getInstance().forcibly_authorized = "1";
            this.phone_callback = phone_callback;
            turn_on_readphone(activity, phone_callback);
        }
    }


    /**
     * 手机权限 1-判断是否申请界面再次确认
     */
    private void is_need_request_for_access(Activity activity) {

        // The stored flag "request_for_access" becomes "1" on any permission result, so after the
        // first answer this path reports success right away without asking again.
        String str_request_for_access = (String) SPUtil.get(activity, "request_for_access", "");
        if (str_request_for_access != null && str_request_for_access.equals("1")) {
            process_callBack.callback("1", "");
            return;
        }

        turn_on_readphone(activity, new CommonCallBack() {
            @Override
            public void callback(String code, String message) {
                SDKLog.d("RequestAccessModel", "申请电话权限 接收到回调:" + code);
                // With guide text longer than one character a refusal leads to the second dialog;
                // without it every outcome counts as success for process_callBack.
                if (UserDataModel.getInstance().authorize_content != null && UserDataModel.getInstance().authorize_content.length() > 1) {

                    if (code.equals("1")) { //同意
                        process_callBack.callback("1", "");
                    } else { //拒绝
                        request_for_access_again(activity);
                    }
                } else {
                    process_callBack.callback("1", "");
                }

            }
        });
    }

    /**
     * 二次弹窗----申请权限
     */
    private void request_for_access_again(Activity activity) {
        // Chooses the negative button's label and behaviour from forcibly_authorized: exit the app
        // when it is "1", otherwise report a plain refusal.
        boolean nopermission_tip_cancel = false;  //默认是false 走常规  true:走退出流程
        int cancel;
        if (UserDataModel.getInstance().forcibly_authorized != null && UserDataModel.getInstance().forcibly_authorized.equals("1")) {
            nopermission_tip_cancel = true;
            cancel = ResourceUtils.getResourceId(activity, "privacy_exit", "string");
        } else {
            nopermission_tip_cancel = false;
            cancel = ResourceUtils.getResourceId(activity, "authorize_cancel", "string");
        }
        // An effectively final copy is needed so the anonymous listener below can capture the
        // choice.
        boolean finalNopermission_tip_cancel = nopermission_tip_cancel;
        new AlertDialog.Builder(activity)
                .setTitle(UserDataModel.getInstance().authorize_title)
                .setMessage(UserDataModel.getInstance().authorize_content2)
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString(activity, "authorize_sure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //注意这里的设置，用于后面调用申请权限回调的回调
                        need_show = 3;
                        // The answer comes back through onRequestPermissionsResult with need_show
                        // 3, which leads to request_for_access_three on a denial.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalNopermission_tip_cancel) {
                            // Ends the whole process, so phone_callback is never called on this
                            // path.
                            System.exit(0);
                        } else {
                            // Uses the field, the callback most recently stored by
                            // turn_on_readphone, not a parameter.
                            phone_callback.callback("0", "");
                        }
                    }
                })
                .show();
    }

    /**
     * 三次弹窗---跳转权限界面
     */
    private void request_for_access_three(Activity activity) {
        // Uses the same mandatory/optional choice as the second dialog, but builds the negative
        // label as a string.
        boolean nopermission_tip_cancel = false;  //默认是false 走常规  true:走退出流程
        String set = "";
        if (UserDataModel.getInstance().forcibly_authorized != null && UserDataModel.getInstance().forcibly_authorized.equals("1")) {
            nopermission_tip_cancel = true;
            set = ResourceUtils.getString(activity, "privacy_exit");
        } else {
            nopermission_tip_cancel = false;
            set = ResourceUtils.getString(activity, "authorize_jump");
        }
        boolean finalNopermission_tip_cancel = nopermission_tip_cancel;
        new AlertDialog.Builder(activity)
                .setTitle(UserDataModel.getInstance().authorize_title)
                .setMessage(UserDataModel.getInstance().authorize_content3)
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString(activity, "authorize_set"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //注意这里的设置，用于后面调用申请权限回调的回调
                        need_show = 0;
                        jump_type = 1;
                        jump_to_settings(activity);
                    }
                })
                .setNegativeButton(set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalNopermission_tip_cancel) {
                            System.exit(0);
                        } else {
                            phone_callback.callback("0", "");
                        }
                    }
                })
                .show();
    }

    /**
     * 跳转系统设置应用权限页面
     */
    private void jump_to_settings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // Opens the app details page under the phone request code; this class does not read an
        // activity result and takes the outcome from onResume instead.
        activity.startActivityForResult(intent, REQUEST_READ_PHONE_STATE);
    }


    /**
     * 手机权限 2-申请
     */
    private void turn_on_readphone(Activity activity, CommonCallBack phone_callback) {
        // Stored first, so every branch below, and any later result, reports to this callback.
        this.phone_callback = phone_callback;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "没有 READ_PHONE_STATE 需要申请");

            // ActivityCompat inherits checkSelfPermission from ContextCompat, so this second check
            // repeats the first and normally agrees with it.
            int PERMISSION_GRANTED = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (PERMISSION_GRANTED != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "无 READ_PHONE_STATE: " + PERMISSION_GRANTED);
                // 判断是否已经显示过引导弹窗
                String str_authorized_guide = (String) SPUtil.get(activity, "authorized_guide", "");

                // Example: guide text "ab" with flag "" shows the dialog; the same text with flag
                // "1" falls to the else branch.
                if (UserDataModel.getInstance().authorize_content.length() > 1 && str_authorized_guide != null && str_authorized_guide.equals("1") == false) { //第一次弹窗
                    new AlertDialog.Builder(activity)
                            .setTitle(UserDataModel.getInstance().authorize_title)
                            .setMessage(UserDataModel.getInstance().authorize_content)
                            .setCancelable(false)
                            .setPositiveButton(ResourceUtils.getString(activity, "authorize_sure"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //注意这里的设置，用于后面调用申请权限回调的回调
                                    need_show = 2;
                                    SPUtil.put(activity, "authorized_guide", "1");
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                                }
                            }).show();
                } else {

                    // The guide was already shown once, so a missing permission is reported as
                    // refused without prompting; with no guide text the system prompt is shown
                    // directly and need_show keeps its old value.
                    if (str_authorized_guide != null && str_authorized_guide.equals("1")) {
                        this.phone_callback.callback("0", "");
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                    }

                }
                return;
            }
            // Granted path: logs the success event, then reports "1".
            StartLogModel.getInstance().start_up2050("2050", "申请权限", "成功");
            this.phone_callback.callback("1", "");
            Log.d(TAG, "有 READ_PHONE_STATE: " + PERMISSION_GRANTED);
            // 已经有了phone_state权限
        } else {
            StartLogModel.getInstance().start_up2050("2050", "申请权限", "成功");
            this.phone_callback.callback("1", "");
            Log.d(TAG, "有 READ_PHONE_STATE");
        }
    }

    /**
     * 去打开通知 1-申请
     */
    private void turn_on_notifications(Activity activity, CommonCallBack noti_callback) {
        // Kept in the field because the answer may come later from onResume, after the settings
        // page returns.
        this.noti_callback = noti_callback;
        try {
            //判断是否获取了通知权限
            boolean isNotifyEnabled = Phoneuitl.isNotifyEnabled(activity);
            if (!isNotifyEnabled) { //true:权限被打开
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(ResourceUtils.getString(activity, "network_tips"));
                builder.setMessage(ResourceUtils.getString(activity, "auth_cotnet"));
                builder.setCancelable(false);
                builder.setPositiveButton(ResourceUtils.getString(activity, "auth_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive click itself reports nothing; is_noti makes the next
                        // onResume check the state and call noti_callback.
                        is_noti = true;

                        // Sets both the "app_package"/"app_uid" extras and the APP_PACKAGE extra,
                        // so the same intent carries the package under either extra name.
                        Intent intent = new Intent();
                        // 此处为android 8.0+直接跳转对应应用的通知设置页面
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        // 传入对应应用的包名
                        intent.putExtra("app_package", activity.getPackageName());
                        // 传入对应应用的 uid
                        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                        // 传入对应应用的包名
                        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                        activity.startActivity(intent);
                    }
                });
                builder.setNegativeButton(ResourceUtils.getString(activity, "auth_no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissions_log(activity, "5010", "拒绝申请");
                        SDKLog.d(TAG, "用户拒绝了通知权限");
                        // Refers to the outer field through RequestAccessModel.this, so a later
                        // call that replaces the callback changes who receives this refusal.
                        RequestAccessModel.this.noti_callback.callback("0", "用户拒绝了通知权限");
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                SDKLog.d(TAG, "已经有通知权限");
                permissions_log(activity, "5010", "已经开启了权限");
                noti_callback.callback("1", "已经有通知权限");
            }
        } catch (Exception e) {
            // Any exception is only logged remotely; noti_callback is not called on this path.
            permissions_log(activity, "5010", "未知错误：" + e.toString());
        }
    }

    /**
     * 麦克风
     */
    private void turn_on_audio(Activity activity, CommonCallBack audio_callback) {

        this.audio_callback = audio_callback;

        try {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "没有 AUDIO 需要申请");

                int PERMISSION_GRANTED = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
                if (PERMISSION_GRANTED != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "无 AUDIO: " + PERMISSION_GRANTED);
                    // The answer arrives later in onRequestPermissionsResult under REQUEST_AUDIO,
                    // which calls audio_callback.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);

                } else {
                    this.audio_callback.callback("1", "");
                    Log.d(TAG, "-1-有 AUDIO: " + PERMISSION_GRANTED);
                }
            } else {
                this.audio_callback.callback("1", "");
                Log.d(TAG, "-2-有 AUDIO");
            }
        } catch (Exception e) {
            // An exception is only logged locally, and audio_callback is not called.
            Log.d(TAG, "AUDIO未知错误");
        }
    }

    /**
     * 摄像头---录像视频
     */
    private void turn_on_camera(Activity activity, CommonCallBack camera_callback) {
        this.camera_callback = camera_callback;
        try {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "没有 CAMERA 需要申请");

                int PERMISSION_GRANTED = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                if (PERMISSION_GRANTED != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "无 CAMERA: " + PERMISSION_GRANTED);
                    // Returns without calling back; the result is delivered through
                    // onRequestPermissionsResult under REQUEST_CAMERA.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    return;
                } else {
                    this.camera_callback.callback("1", "");
                    Log.d(TAG, "有 CAMERA: " + PERMISSION_GRANTED);
                }
            } else {
                this.camera_callback.callback("1", "");
                Log.d(TAG, "有 CAMERA");
            }
        } catch (Exception e) {
            // As with audio, an exception only logs, and camera_callback is not called.
            Log.d(TAG, "CAMERA未知错误");
        }
    }

    /**
     * 权限申请的结果回调
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Written for every request code, including audio and camera, which makes
        // is_need_request_for_access report success from then on.
        SPUtil.put(activity, "request_for_access", "1");
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // An empty grantResults array, as when the request is interrupted, falls to the last
            // branch, which follows the same path as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //同意了
                Log.d(TAG, "onRequestPermissionsResult 授权");
                phone_callback.callback("1", "");
            } else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                Log.d(TAG, "onRequestPermissionsResult 拒绝");
                // Example: the guide is accepted (need_show 2) and the user denies, so the second
                // dialog shows; accepting it sets 3, and a second denial opens the third dialog.
                if (need_show == 2) { //第一次弹窗后被拒绝，显示第二次弹窗
                    request_for_access_again(activity);
                } else if (need_show == 3) { //第二次弹窗后被拒绝，显示跳转设置弹窗
                    request_for_access_three(activity);
                } else if (jump_type == 1) {
                    jump_type = 0;
                } else { //直接回调拒绝
                    phone_callback.callback("0", "");
                }
            } else {
                // Any result that is neither granted nor denied, including an empty array, is
                // handled like a refusal.
                Log.d(TAG, "onRequestPermissionsResult permission is not granted after requested！");
                //按拒绝的流程来走
                if (need_show == 2) {
                    request_for_access_again(activity);
                } else if (need_show == 3) {
                    request_for_access_three(activity);
                } else if (jump_type == 1) {
                    jump_type = 0;
                } else {
                    phone_callback.callback("0", "");
                }
            }
        } else if (requestCode == REQUEST_AUDIO) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //同意了
                Log.d(TAG, "-3-AUDIO授权");
                // The null checks cover a result that arrives before any audio callback was
                // stored.
                if (audio_callback != null) {
                    audio_callback.callback("1", "用户授权");
                }
                // permissions_log never reads its context argument, so passing null is accepted.
                permissions_log(null, "5040", "同意申请");
            } else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                //拒绝了
                Log.d(TAG, "-4-AUDIO拒绝");
                if (audio_callback != null) {
                    audio_callback.callback("0", "用户拒绝");
                }
                permissions_log(null, "5040", "拒绝申请");
            } else { //未知结果
                Log.d(TAG, "AUDIO未知错误");
                if (audio_callback != null) {
                    audio_callback.callback("0", "未知错误");
                }
                permissions_log(null, "5040", "未知错误");
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // The camera branches mirror the audio ones, with their own callback and log step.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //同意了
                Log.d(TAG, "CAMERA授权");
                if (camera_callback != null) {
                    camera_callback.callback("1", "用户授权");
                }
                permissions_log(null, "5030", "同意申请");
            } else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                //拒绝了
                Log.d(TAG, "CAMERA拒绝");
                if (camera_callback != null) {
                    camera_callback.callback("0", "用户拒绝");
                }
                permissions_log(null, "5030", "拒绝申请");
            } else { //未知结果
                Log.d(TAG, "CAMERA未知错误");
                if (camera_callback != null) {
                    camera_callback.callback("0", "未知错误");
                }
                permissions_log(null, "5030", "未知错误");
            }
        }
    }


    /**
     * Must be called from the host activity's onResume, since returns from the settings pages are
     * only detected here.
     */
    public void onResume(Activity activity) {
        SDKLog.d(TAG, "RequestAccessModel onResume");

        // Checked first: while jump_type is 1 the notification branch below is skipped on that
        // resume, and the phone permission is reported once before jump_type is cleared.
        if (jump_type == 1) {//跳转而来的就是在Resume再回调
            jump_type = 0;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                SDKLog.d(TAG, "onResume 无手机权限");
                if (phone_callback != null) {
                    phone_callback.callback("0", "");
                }
            } else {
                SDKLog.d(TAG, "onResume 有手机权限");
                if (phone_callback != null) {
                    phone_callback.callback("1", "");
                }
            }
        }
        else if (noti_callback != null && is_noti == true) {  // 返回需要带值
            // Cleared before checking, so one return from settings produces exactly one report.
            is_noti = false;
            if (!Phoneuitl.isNotifyEnabled(activity)) {
                permissions_log(activity, "5010", "拒绝申请");
                noti_callback.callback("0", "用户拒绝了通知权限");
            } else {
                permissions_log(activity, "5010", "同意申请");
                noti_callback.callback("1", "已经有通知权限");
            }
        }


        // Independent of the branches above, so it can fire on the same resume.
        if (UserDataModel.getInstance().notificationSettings_callback != null && is_notiset == true) {
            is_notiset = false;
            String code = "0";
            boolean enable = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            if (enable) { //true:权限被打开
                code = "1";
            } else { //false:权限被关闭
                code = "0";
            }
            // The first argument is always "1"; the real state travels in the second, "1" enabled
            // and "0" disabled.
            UserDataModel.getInstance().notificationSettings_callback.callback("1", code);
        }
    }

    /**
     * 权限打点
     */
    public void permissions_log(Context context, String step, String result) {

        // The signature is computed over the four fields before "sign" is added, so it never
        // covers itself.
        HashMap<String, String> advertMap = new HashMap<>();
        advertMap.put("session_id", UserDataModel.getInstance().start_up_session_id);
        advertMap.put("step", step);
        advertMap.put("result", result);
        advertMap.put("client_time", Phoneuitl.getCurrencyTime());
        String sign = UserDataModel.getMD5Sing1(advertMap);
        advertMap.put("sign", sign);

        // The response is only logged and failures are ignored, so callers get no feedback from
        // this call.
        OkHttp.post(UserDataModel.getInstance().base_log_url + "/logs/rightDot", advertMap, new OkCallback() {
            @Override
            public void onResponse(String response) {
                SDKLog.d(TAG, "权限打点 step:" + step + "   response: " + response);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Shows the same texts as the notification dialog, but its positive button opens the app
     * details page and any exception from starting it is swallowed.
     */
    private void show_tip(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceUtils.getString(activity, "network_tips"));
        builder.setMessage(ResourceUtils.getString(activity, "auth_cotnet"));
        builder.setCancelable(false);
        builder.setPositiveButton(ResourceUtils.getString(activity, "auth_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    activity.startActivity(getAppDetailSettingIntent(activity));
                } catch (Exception e) {

                }
            }
        });
        builder.setNegativeButton(ResourceUtils.getString(activity, "auth_no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores "CAMERA" = "1", then reports refusal through noti_callback, which must
                // already be set or this click throws.
                SPUtil.put(activity, "CAMERA", "1");
                permissions_log(activity, "5010", "拒绝申请");
                SDKLog.d(TAG, "用户拒绝了通知权限");
                noti_callback.callback("0", "用户拒绝了通知权限");

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private Intent getAppDetailSettingIntent(Activity activity) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the intent start even from a context that has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        return intent;
    }


    /**
     * 引导用户去系统通知设置，回到前台时回调通知是否开启（"1" 开启，"0" 关闭）
     */
    public void redirectToNotificationSettings(Context context, CommonCallBack callback) {


        // Set before the dialog; the negative button only logs, so the flag stays true and the
        // callback still fires at the next onResume.
        is_notiset = true;

        // Kept on UserDataModel rather than in this object, and onResume reads it from there.
        UserDataModel.getInstance().notificationSettings_callback = callback;


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        boolean enable = NotificationManagerCompat.from(context).areNotificationsEnabled();
        // The message follows the current state: the close text when notifications are on, the
        // open text when they are off.
        if (enable) { //true:权限被打开
            builder.setMessage(UserDataModel.getInstance().ss_ga_content_close); //关闭通知的文案
        } else {
            builder.setMessage(UserDataModel.getInstance().ss_ga_content_open); //打开通知的文案
        }
        builder.setCancelable(false);
        builder.setPositiveButton(ResourceUtils.getString(context, "authorize_set"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                // Both branches use the same action and differ only in which package extras they
                // attach.
                if (Build.VERSION.SDK_INT >= 26) {
                    // android 8.0引导
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                } else {
                    // android 8.0以下
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);

                }
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(ResourceUtils.getString(context, "authorize_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SDKLog.d(TAG, "用户拒绝了通知权限");
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}

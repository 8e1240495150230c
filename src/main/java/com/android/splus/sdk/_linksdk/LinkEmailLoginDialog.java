/*
 * Email login and email binding dialog. The user types an email, asks for a verification code,
 * which is sent the same way as on the account screens (LinkTpHttpModel.send_code, vtype "1"),
 * types the code and confirms. Confirm hands ("1", {"email":…,"code":…}) to the caller, which
 * logs in or binds with them; a failed code request hands on the server's code and message. The
 * dialog stays open until the caller or the close button closes it.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpCallBack;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dialog at a time: show replaces the one still open.
 */
public class LinkEmailLoginDialog {
    private static final String TAG = "LinkEmailLoginDialog";
    /**
     * The one shared instance, created on first getInstance() call; the field is volatile so the
     * double-checked lock below sees a fully built object.
     */
    private static volatile LinkEmailLoginDialog mLinkEmailLoginDialog;

    /**
     * The dialog now open, or null when none is; show sets it and close clears it.
     */
    private Dialog mDialog;
    /**
     * Countdown for the send-code button, shared by startCountDown and close, so at most one timer
     * writes to the button at a time.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating one.
     */
    public static LinkEmailLoginDialog getInstance() {
        if (mLinkEmailLoginDialog == null) {
            synchronized (LinkEmailLoginDialog.class) {
                if (mLinkEmailLoginDialog == null) {
                    mLinkEmailLoginDialog = new LinkEmailLoginDialog();
                }
            }
        }
        return mLinkEmailLoginDialog;
    }

    /**
     * 显示邮箱登录/绑定弹窗
     *
     * @param isLogin true 登录，false 绑定
     */
    public void show(final Activity activity, final boolean isLogin, final CommonCallBack commonCallBack) {
        // Every view step is posted to the UI thread, so show may be called from any thread, and
        // the click listeners set below also run there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tearing down any earlier dialog and its timer first keeps mDialog and
                // mCountDownTimer pointing only at the new dialog.
                close();
                mDialog = new Dialog(activity, ResourceUtils.getResourceId(activity, "Linkbrid_LoginEmailDialogTheme", "style"));
                mDialog.setContentView(ResourceUtils.getLayout(activity, "linkbrid_login_email_dialog"));
                // A tap outside the dialog leaves it open.
                mDialog.setCanceledOnTouchOutside(false);
                TextView title = mDialog.findViewById(ResourceUtils.getId(activity, "link_brid_login_email_title"));
                // The view ids carry resetpw names; the second input is read as the verification
                // code.
                final EditText emailInput = mDialog.findViewById(ResourceUtils.getId(activity, "link_brid_resetpw_et_account"));
                final EditText codeInput = mDialog.findViewById(ResourceUtils.getId(activity, "link_brid_resetpw_et_pw"));
                final TextView sendCode = mDialog.findViewById(ResourceUtils.getId(activity, "link_brid_resetpw_send_code"));
                TextView confirm = mDialog.findViewById(ResourceUtils.getId(activity, "link_brid_resetpw_next"));
                title.setText(ResourceUtils.getString(activity, isLogin ? "linkbrid_emaildialog_title_login" : "linkbrid_emaildialog_title_bind"));
                confirm.setText(ResourceUtils.getString(activity, isLogin ? "linkbrid_emaildialog_login" : "linkbrid_emaildialog_bind"));
                // Closing through close() also stops a running countdown.
                mDialog.findViewById(ResourceUtils.getId(activity, "link_brid_resetpw_back")).setOnClickListener(v -> close());

                sendCode.setOnClickListener(v -> {
                    String email = emailInput.getText().toString().trim();
                    // The email is tested only for emptiness after trimming; its format is not
                    // checked here.
                    if (email.isEmpty()) {
                        Toast.makeText(activity, ResourceUtils.getString(activity, "linkbrid_emaildialog_empty"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Disabled before the request so repeated taps while it is pending send
                    // nothing more; success keeps it disabled through the countdown, failure
                    // re-enables it.
                    sendCode.setEnabled(false);
                    LinkTpHttpModel.getInstance().send_code(activity, email, "1", new LinkTpHttpCallBack() {
                        @Override
                        public void successCallBack(String state, JSONObject responseObj) {
                            startCountDown(activity, sendCode);
                        }

                        @Override
                        public void faileCallBack(String state, String msg) {
                            sendCode.setEnabled(true);
                            // The server's state and message go to the same callback that receives
                            // confirm results.
                            commonCallBack.callback(state, msg);
                        }
                    });
                });

                confirm.setOnClickListener(v -> {
                    String email = emailInput.getText().toString().trim();
                    String code = codeInput.getText().toString().trim();
                    // Both fields must be non-empty after trimming; the code itself is not
                    // verified here, only passed on.
                    if (email.isEmpty() || code.isEmpty()) {
                        Toast.makeText(activity, ResourceUtils.getString(activity, "linkbrid_emaildialog_empty"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        JSONObject result = new JSONObject();
                        result.put("email", email);
                        result.put("code", code);
                        // The dialog stays open after this; closing it is left to the caller.
                        commonCallBack.callback("1", result.toString());
                    } catch (JSONException e) {
                        // On this failure only a log line is written and the caller gets no
                        // callback.
                        SDKLog.e(TAG, "confirm error:" + e);
                    }
                });
                mDialog.show();
            }
        });
    }

    /**
     * After a sent code the button is disabled and counts down 60 s before it can send again.
     */
    private void startCountDown(final Activity activity, final TextView sendCode) {
        // Disabling here too keeps the button locked whichever path starts the countdown.
        sendCode.setEnabled(false);
        // An earlier timer is cancelled so two timers never update the same button.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Runs 60000 ms in total, ticking every 1000 ms.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds left come from integer division, so 42700 ms left shows 42; the resend
                // string is a format that takes that number.
                sendCode.setText(activity.getString(ResourceUtils.getResourceId(activity, "linkbrid_emaildialog_resend", "string"), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // After the full 60 s the button works again and gets its normal label back.
                sendCode.setEnabled(true);
                sendCode.setText(ResourceUtils.getString(activity, "linkbrid_emaildialog_send_code"));
            }
        }.start();
    }

    /**
     * 关闭弹窗
     */
    public void close() {
        // The timer is stopped first so no later tick updates a view of a dismissed dialog.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // Only a showing dialog is dismissed, but mDialog is cleared either way, so calling close
        // again or with nothing open changes nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

}

/*
 * Shows a full-screen notice screen whose content is picked by `rec_show` on the shared
 * `UserDataModel` singleton. `"1"` gives a limit notice, `"3"` an account-deletion panel, and any
 * other value a choice between two ways. `onCreate` first inflates a layout for that mode and then
 * calls the matching `creatUI_*` method, which looks up views in that layout and wires their
 * buttons. Buttons report back through callbacks stored on `UserDataModel` (`wayBack`,
 * `logout_user_callback`) or through `CommonModel.logout_account`, and then finish the activity.
 * The back key is swallowed, so the buttons are the only way to leave.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.dialog.LinkAlertDialog;

public class LinkWayctivity extends Activity {

    private static final String TAG = "LinkWayctivity";
    private TextView textView;
    private LinearLayout bg_lin;
    private Button close;
    private TextView connet_tv;
    private CommonCallBack mCommonCallBack;

    /**
     * Views used only by the deletion panel built in `creatUI_logout`; in the other modes they
     * stay null.
     */
    private TextView cooldown_time, logout_tip, content_mark,logout_content, logout_ok,
            logout_ok2, logout_cancle2;
    private Button logout_close;

    private LinearLayout lin1, lin2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout choice by mode: when `Phoneuitl.is_pro` is true the layout without the `_lan`
        // suffix is used, otherwise the `_lan` one. Mode `"3"` uses `activity_logoutaccount` in
        // both cases.
        if(UserDataModel.getInstance().rec_show.equals("1")) {
            if(Phoneuitl.is_pro(this)){
                setContentView(ResourceUtils.getLayout(LinkWayctivity.this, "activity_link_limit"));
            }else{
                setContentView(ResourceUtils.getLayout(LinkWayctivity.this, "activity_link_limit_lan"));
            }
        }else if(UserDataModel.getInstance().rec_show.equals("3")) {
            if(Phoneuitl.is_pro(this)){
                setContentView(ResourceUtils.getLayout(LinkWayctivity.this, "activity_logoutaccount"));
            }else{
                setContentView(ResourceUtils.getLayout(LinkWayctivity.this, "activity_logoutaccount"));
            }
        }else {
            if(Phoneuitl.is_pro(this)){
                setContentView(ResourceUtils.getLayout(LinkWayctivity.this, "activity_linkway"));
            }else{
                setContentView(ResourceUtils.getLayout(LinkWayctivity.this, "activity_linkway_lan"));
            }
        }
        // The full-screen flag hides the status bar for all three modes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This second dispatch must stay in step with the layout choice above, since each
        // `creatUI_*` method finds its views by id in the layout that was just inflated.
        if(UserDataModel.getInstance().rec_show.equals("1")){
            creatUI_limit();
        }  else if(UserDataModel.getInstance().rec_show.equals("3")){
            creatUI_logout();
            // Only mode `"3"` is reset here. For example, with `rec_show` `"3"` this launch shows
            // the deletion panel, and a later launch with the value still `""` shows the two-way
            // choice, unless the caller sets `rec_show` again.
            UserDataModel.getInstance().rec_show="";//清空
        }else{
            creatUI_way();
        }

    }

    @Override
    public void onBackPressed() {
        // Back key is intentionally ignored
    }
    private void creatUI_announce(){
        bg_lin = (LinearLayout) findViewById(ResourceUtils.getId(this, "anc_lin"));
        bg_lin.setAlpha((float)0.95);//透明度0-1；0为全透明，1为完全不透明
        View btn_L = findViewById(ResourceUtils.getId(this,"link_contact"));
        String sure_ok=ResourceUtils.getString(this, "anc_ok");
        if(UserDataModel.getInstance().redirect_url!=null&&UserDataModel.getInstance().redirect_url.length()>1&&UserDataModel.getInstance().is_redirect.equals("1")){
            sure_ok=ResourceUtils.getString(this, "anc_details");
        }
        TextView sure_text = (TextView) findViewById(ResourceUtils.getId(this, "link_ok_text"));
        sure_text.setText(sure_ok);
        btn_L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserDataModel.getInstance().ancBack!=null) {
                    SDKLog.d(TAG, "gg_click----");
                    anc_ok_click();
                }
            }
        });
        TextView title = findViewById(ResourceUtils.getId(this, "anc_title"));
        title.setText(UserDataModel.getInstance().announcement_title);
        close = (Button) findViewById(ResourceUtils.getId(this, "link_limit_close"));
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(UserDataModel.getInstance().ancBack!=null) {
                    if(UserDataModel.getInstance().is_intercept.equals("1")){
                        close_activity();
                    }else{
                        UserDataModel.getInstance().ancBack.callback("1","");
                        finish();
                    }
                }
            }
        });
        if(UserDataModel.getInstance().redirect_url!=null&&UserDataModel.getInstance().redirect_url.length()>1&&UserDataModel.getInstance().is_redirect.equals("1")){
            close.setVisibility(View.VISIBLE);
        }else{
            close.setVisibility(View.GONE);
        }
        connet_tv = findViewById(ResourceUtils.getId(this, "link_limit_tip"));
        connet_tv.setText(UserDataModel.getInstance().announcement_content);
    }
    private void anc_ok_click() {
        if(UserDataModel.getInstance().redirect_url!=null&&UserDataModel.getInstance().redirect_url.length()>1&&UserDataModel.getInstance().is_redirect.equals("1")){
            Intent intent=new Intent(LinkWayctivity.this,H5VerificationActivity.class);
            startActivity(intent);
        }else {
            if(UserDataModel.getInstance().is_intercept.equals("1")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            close_activity();
                    }
                });
            }else{
                UserDataModel.getInstance().ancBack.callback("1","");
                finish();
            }
        }
    }
    private void close_activity(){
        AlertDialog.Builder builder = new AlertDialog.Builder(LinkWayctivity.this);
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("即将退出游戏", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.show();
    }
    /**
     * Each button reports through `wayBack` with status `"1"`, and a second argument of `"1"` for
     * the left option and `"2"` for the right one, then closes. If `wayBack` is null, a tap does
     * nothing and the screen stays open.
     */
    private void creatUI_way(){
        View btn_L = findViewById(ResourceUtils.getId(this,"way1_click"));
        btn_L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKLog.d(TAG, "gg_click");
                if(UserDataModel.getInstance().wayBack!=null) {
                    UserDataModel.getInstance().wayBack.callback("1","1");
                    finish();
                }
            }
        });
        View btn_R = findViewById(ResourceUtils.getId(this,"way2_click"));
        btn_R.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserDataModel.getInstance().wayBack!=null) {
                    UserDataModel.getInstance().wayBack.callback("1","2");
                    finish();
                }
            }
        });
    }

    /**
     * Wires the limit notice and shows the server's message (`rec_tips`). Both buttons act only
     * while `wayBack` is set; OK passes `"3"` through it.
     */
    private void creatUI_limit(){
        View btn_L = findViewById(ResourceUtils.getId(this,"link_limit_ok"));
        btn_L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserDataModel.getInstance().wayBack!=null) {
                    to_aihelp();
                }
            }
        });
        // Close only checks that `wayBack` exists and then finishes, without invoking it, so the
        // caller gets no result for a dismissal.
        close = (Button) findViewById(ResourceUtils.getId(this, "link_limit_close"));
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(UserDataModel.getInstance().wayBack!=null) {
                    finish();
                }
            }
        });
        connet_tv = findViewById(ResourceUtils.getId(this, "link_limit_tip"));
        connet_tv.setText(UserDataModel.getInstance().rec_tips);
    }
    private void to_aihelp() {
        UserDataModel.getInstance().wayBack.callback("1", "3");
        finish();
    }

    /**
     * Fills the deletion panel from the `logout_title`, `logout_content_mark`, `logout_content`
     * and `logout_cooldown_time` strings on `UserDataModel`, then picks which button row to show.
     */
    private void creatUI_logout(){
        logout_tip = (TextView) findViewById(ResourceUtils.getId(this, "anc_title"));
        logout_tip.setText(UserDataModel.getInstance().logout_title);
        //关闭按钮
        logout_close = (Button) findViewById(ResourceUtils.getId(this, "link_limit_close"));
        logout_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SDKLog.d(TAG, "logout_close");
                finish();
            }
        });
        //标记
        content_mark = findViewById(ResourceUtils.getId(this, "link_limit_tip"));
        content_mark.setText(UserDataModel.getInstance().logout_content_mark);
        //文本内容
        logout_content = findViewById(ResourceUtils.getId(this, "link_limit_content"));
        logout_content.setText(UserDataModel.getInstance().logout_content);
        //冷却时间
        cooldown_time = findViewById(ResourceUtils.getId(this, "link_cooldown_time"));
        cooldown_time.setText(UserDataModel.getInstance().logout_cooldown_time);
        //按钮
        logout_ok = (TextView) findViewById(ResourceUtils.getId(this, "logout_ok_text"));
        logout_ok2 = (TextView) findViewById(ResourceUtils.getId(this, "logout_ok_text2"));
        logout_ok2.setText(ResourceUtils.getString(this, "sure_delete"));
        logout_cancle2 = (TextView) findViewById(ResourceUtils.getId(this, "logout_cancle_text2"));
        logout_cancle2.setText(ResourceUtils.getString(this, "cancle_delete"));
        lin1 = (LinearLayout) findViewById(ResourceUtils.getId(this, "LinearLayout1"));
        lin2 = (LinearLayout) findViewById(ResourceUtils.getId(this, "LinearLayout2"));
        // `logout_type` selects the row. `"1"` and `"2"` keep `LinearLayout1`, with `logout_ok`
        // reading submit or cancel. `"3"` keeps `LinearLayout2`, with separate confirm and cancel
        // buttons. Any other value leaves both rows visible and keeps the layout's own text on
        // `logout_ok`.
        if(UserDataModel.getInstance().logout_type.equals("1")){
            logout_ok.setText(ResourceUtils.getString(this, "submit_delete"));
            lin2.setVisibility(View.GONE);
        }else if(UserDataModel.getInstance().logout_type.equals("2")){
            logout_ok.setText(ResourceUtils.getString(this, "cancle_delete"));
            lin2.setVisibility(View.GONE);
        }else if(UserDataModel.getInstance().logout_type.equals("3")){
            lin1.setVisibility(View.GONE);
            logout_ok.setText( ResourceUtils.getString(this, "sure_delete"));
        }
        // Both confirm buttons go through `sure_click`, which branches on `logout_type` again, so
        // the same tap sends a different request per type.
        logout_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SDKLog.d(TAG, "logout_ok");
                sure_click();
            }
        });
        logout_ok2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SDKLog.d(TAG, "logout_ok2");
                sure_click();
            }
        });
        logout_cancle2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SDKLog.d(TAG, "logout_cancle2");
                cancle_click();
            }
        });

    }
    /**
     * Sends `"-1"` to `logout_account`. Only status `"1"` shows the returned text and closes the
     * screen; any other status leaves it open with no message.
     */
    private void cancle_click() {
        CommonModel.getInstance().logout_account(LinkWayctivity.this, "-1", new CommonCallBack() {
            @Override
            public void callback(String status, String text) {
                if(status.equals("1")){
                    CommonModel.getInstance().showMsg(LinkWayctivity.this,text);
                    finish();
                }

            }
        });
    }
    /**
     * Maps `logout_type` to a request: `"1"` sends `"1"`, `"2"` sends `"-1"` (the same as
     * `cancle_click`), and `"3"` sends nothing yet and asks for confirmation first. For any other
     * type a tap does nothing.
     */
    private void sure_click() {
        if(UserDataModel.getInstance().logout_type.equals("1")){
            SDKLog.d(TAG, "sure_click1");
            CommonModel.getInstance().logout_account(LinkWayctivity.this, "1", new CommonCallBack() {
                @Override
                public void callback(String status, String text) {
                    if(status.equals("1")){
                        CommonModel.getInstance().showMsg(LinkWayctivity.this,text);
                        finish();
                    }

                }
            });
        }else if(UserDataModel.getInstance().logout_type.equals("2")){
            SDKLog.d(TAG, "sure_click2");
            CommonModel.getInstance().logout_account(LinkWayctivity.this, "-1", new CommonCallBack() {
                @Override
                public void callback(String status, String text) {
                    if(status.equals("1")){
                        CommonModel.getInstance().showMsg(LinkWayctivity.this,text);
                        finish();
                    }

                }
            });
        }else if(UserDataModel.getInstance().logout_type.equals("3")){
            SDKLog.d(TAG, "sure_click3");
            show_delecttips();
        }
    }

    /**
     * Non-cancelable confirmation for type `"3"`. The positive button sends `"2"` to
     * `logout_account`, and only status `"1"` moves on to `showdele`.
     */
    private void show_delecttips() {
        LinkAlertDialog builder = new LinkAlertDialog(this).init().setTitle(ResourceUtils.getString(this,"network_tips")).setCancelable(false).setMsg(ResourceUtils.getString(this,"tip_delete")).setPositiveButton(ResourceUtils.getString(this, "now_delete"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonModel.getInstance().logout_account(LinkWayctivity.this, "2", new CommonCallBack() {
                    @Override
                    public void callback(String status, String text) {
                        if(status.equals("1")){
                            showdele();
                        }
                    }
                });
            }
        }).setNegativeButton(ResourceUtils.getString(this, "cancle_delete"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.show();
    }
    /**
     * Final dialog after a successful deletion request. Its single button clears the saved login,
     * notifies the listener and closes the screen.
     */
    private void showdele() {
        LinkAlertDialog builder = new LinkAlertDialog(this).init().setCancelable(false).setMsg(ResourceUtils.getString(this,"tip_delete1")).setNegativeButton(ResourceUtils.getString(this, "out_game"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The `autoLogin` preferences hold the saved `oauth_code` and `login_time`. Both
                // are blanked, along with the in-memory code and the SPLoginUtil token, so the old
                // session is not reused.
                CommonModel.getInstance().logout_account_to_autoLogin(LinkWayctivity.this);
                SharedPreferences preferences = getSharedPreferences("autoLogin", MODE_PRIVATE);
                // clear auto-login data
                UserDataModel.getInstance().oauth_code="";
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("oauth_code", "");
                editor.putString("login_time", "");
                // `commit` writes synchronously, so the cleared values are stored before the
                // listener is told and the activity finishes.
                editor.commit();
                // clear role data
                UserDataModel.getInstance().roleDataJsonString = "";
                // The null check lets the deletion finish even when no logout listener was
                // registered.
                if(UserDataModel.getInstance().logout_user_callback!=null){
                    UserDataModel.getInstance().logout_user_callback.callback("1","");
                }
                finish();
            }
        });
        builder.show();
    }

    /**
     * The lifecycle overrides only log; this screen holds nothing that needs releasing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }
}

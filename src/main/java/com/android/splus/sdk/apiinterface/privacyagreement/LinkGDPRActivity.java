/*
 * Shows a full-screen consent screen with links to the privacy and service pages and with agree
 * and refuse buttons; its title and body come from UserDataModel. Agreeing stores "have_agree" and
 * the current version code through SPUtil, reports "1","agree" to gdpr_commonCallBack and
 * finishes. Refusing opens LinkGDPR_small_Activity and finishes. The shared open_TermsActivity
 * flag is set before TermsActivity starts, and while it is true further link taps only show a
 * toast. Back presses are ignored, so the user must choose.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.StartLogModel;
import com.android.splus.sdk.apiinterface.UserDataModel;

public class LinkGDPRActivity extends Activity {
    private static final String TAG = "LinkGDPRActivity";
    private CommonCallBack mCommonCallBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phoneuitl.is_pro chooses between two layouts, and both must define every id looked up in
        // creatUI.
        if (Phoneuitl.is_pro(this)) {
            setContentView(ResourceUtils.getLayout(this, "activity_linkgdpr"));
        } else {
            setContentView(ResourceUtils.getLayout(this, "activity_linkgdpr_lan"));
        }
        // FLAG_FULLSCREEN hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        creatUI();
    }

    private void creatUI() {
        TextView txt_content = findViewById(ResourceUtils.getId(this, "link_gdpr_mid"));
        txt_content.setText(UserDataModel.getInstance().dma_content);

        TextView txt_title = findViewById(ResourceUtils.getId(this, "link_gdpr_title"));
        txt_title.setText(UserDataModel.getInstance().dma_title);

        findViewById(ResourceUtils.getId(this, "gdpr_policy_lin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the flag is true, a second TermsActivity launch is blocked and a
                // "please_wait" toast is shown instead.
                if (!UserDataModel.getInstance().open_TermsActivity) {
                    // The shared termsActivity_url is set before either launch path, so both the
                    // browser call and TermsActivity receive the privacy URL.
                    UserDataModel.getInstance().termsActivity_url = UserDataModel.getInstance().url_privacy;

                    SDKLog.d(TAG, "隐私政策");
                    // For partner "251" the page opens in the system browser and the flag is left
                    // unset, so repeated taps are not blocked.
                    if (UserDataModel.getInstance()._partner.equals("251")) {
                        CommonModel.getInstance().to_sys_browser(LinkGDPRActivity.this, UserDataModel.getInstance().termsActivity_url);
                    } else {
                        UserDataModel.getInstance().open_TermsActivity = true;
                        Intent intent = new Intent(LinkGDPRActivity.this, TermsActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(LinkGDPRActivity.this, ResourceUtils.getString(LinkGDPRActivity.this, "please_wait"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(ResourceUtils.getId(this, "gdpr_service_lin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserDataModel.getInstance().open_TermsActivity) {
                    // Same flow as the privacy link, but with url_service as the target.
                    UserDataModel.getInstance().termsActivity_url = UserDataModel.getInstance().url_service;
                    SDKLog.d(TAG, "服务协议");
                    if (UserDataModel.getInstance()._partner.equals("251")) {
                        CommonModel.getInstance().to_sys_browser(LinkGDPRActivity.this, UserDataModel.getInstance().termsActivity_url);
                    } else {
                        UserDataModel.getInstance().open_TermsActivity = true;
                        Intent intent = new Intent(LinkGDPRActivity.this, TermsActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(LinkGDPRActivity.this, ResourceUtils.getString(LinkGDPRActivity.this, "please_wait"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView btn_gdpr_refuse = findViewById(ResourceUtils.getId(this, "gdpr_refuse_btn"));
        TextView btn_gdpr_agree = findViewById(ResourceUtils.getId(this, "gdpr_agree_btn"));

        btn_gdpr_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKLog.d(TAG, "退出");
                // The click handler already runs on the UI thread, so runOnUiThread executes the
                // block at once and the new activity starts before finish().
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LinkGDPRActivity.this, LinkGDPR_small_Activity.class);
                        startActivity(intent);
                    }
                });
                finish();
            }
        });
        btn_gdpr_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKLog.d(TAG, "同意");
                StartLogModel.getInstance().start_up2040("2040", "同意GDPR", "成功");
                // Both values are stored before the callback runs, so code reacting to the
                // callback already sees the agreement saved.
                SPUtil.put(LinkGDPRActivity.this, "have_agree", "1");
                SPUtil.put(LinkGDPRActivity.this, "showPrivacy_code", UserDataModel.getInstance()._verson_code);
                // gdpr_commonCallBack must be set before this activity is shown, or agreeing
                // throws here.
                UserDataModel.getInstance().gdpr_commonCallBack.callback("1", "agree");
                finish();
            }
        });
    }

    /**
     * An empty override keeps the activity open on back, so only the two buttons can leave it.
     */
    @Override
    public void onBackPressed() {
        // 不执行返回操作
    }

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

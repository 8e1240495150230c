/*
 * Transparent host for the SDK's androidx dialog fragments. The int extra "DialogType" picks the
 * dialog: 1 the rating feedback form (LinkFeedbackDialogFragment), 2 the payment-cancel feedback
 * (LinkPayCancelDialogFragment), each in the portrait or landscape form that matches the screen.
 * The dialogs finish this activity themselves when they close.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;

public class LinkCommonActivity extends AppCompatActivity {

    private static final String TAG = "LinkCommonActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(this, "link_common_activity"));
        int dialogType = getIntent().getIntExtra("DialogType", 0);
        SDKLog.d(TAG, "onCreate DialogType:" + dialogType);
        // On recreation the FragmentManager restores the dialog that was showing, so a second one
        // is not added.
        if (savedInstanceState != null) {
            return;
        }
        boolean portrait = Phoneuitl.is_pro(this);
        if (dialogType == 1) {
            LinkFeedbackDialogFragment.newInstance(portrait).show(getSupportFragmentManager(), "LinkFeedbackDialogFragment");
        } else if (dialogType == 2) {
            LinkPayCancelDialogFragment.newInstance(portrait).show(getSupportFragmentManager(), "LinkPayCancelDialogFragment");
        } else {
            // Nothing to show: an empty transparent screen would only swallow touches.
            finish();
        }
    }
}

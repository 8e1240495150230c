/*
 * Receives the RuStore payment deep link and passes its Intent to RustorePayModel. The activity
 * then closes itself without animation, and it finishes at once when the RuStore SDK is
 * unavailable.
 */
package com.android.splus.sdk._linksdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 用于接收 RuStore 支付的 DeepLink 回调。
 * 该 Activity 负责将 Intent 转发给 {@link RustorePayModel} 进行处理。
 */
public class RustorePayActivity extends AppCompatActivity {

    private static final String TAG = "RustorePayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: Activity started via DeepLink");

        if (!RustorePayModel.isRuStoreAvailable()) {
            Log.w(TAG, "RuStore Pay SDK not available, finish.");
            finish();
            return;
        }

        // Only the first creation handles the launch Intent; a recreated activity, which has saved
        // state, skips it so the same purchase Intent is not forwarded twice.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            handleIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: Received new Intent");
        // setIntent keeps getIntent in step with the latest deep link.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "handleIntent: Intent is null");
        } else {
            RustorePayModel.forwardRuStorePurchaseIntent(intent);
        }
        // Finishes on every path, including a null Intent.
        finish();
        // Zero animations keep this pass-through activity from visibly opening and closing.
        overridePendingTransition(0, 0);
    }
}

/*
 * Asks the Play in-app review service for review info, then shows the review prompt on the UI
 * thread and reports the outcome through a CommonCallBack. requestReviewFlow must be called first,
 * and its completion listener hands the ReviewInfo to showReviewPrompt. Both steps use the
 * ReviewManager and Activity set in the constructor.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewHelper {

    private static final String TAG = "ReviewHelper";

    private Activity activity;

    private ReviewManager reviewManager;

    public ReviewHelper(Activity activity) {
        reviewManager = ReviewManagerFactory.create(activity);
        this.activity = activity;
    }

    public void requestReviewFlow(final CommonCallBack callBack) {
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                showReviewPrompt(task.getResult(), callBack);
            } else {
                // When the request fails, the callback reports "0" as for a failed launch.
                SDKLog.d(TAG, "Review flow request failed" + task.getException());
                if (callBack != null) callBack.callback("0", "");
            }
        });
    }


    private void showReviewPrompt(ReviewInfo reviewInfo, CommonCallBack commonCallBack) {
        // launchReviewFlow needs the hosting Activity, so the launch is posted to the UI thread
        // whatever thread delivered the request result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        SDKLog.i(TAG, "Review flow finished");

                    }
                });
                flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        SDKLog.i(TAG, "Review flow onSuccess ");
                        // Success reports "1" and failure reports "0", both with an empty second
                        // argument. A null callback just skips reporting.
                        if (commonCallBack != null) commonCallBack.callback("1", "");
                    }
                });
                flow.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        SDKLog.i(TAG, "Review flow Failure: " + e.toString());
                        if (commonCallBack != null) commonCallBack.callback("0", "");
                    }
                });
            }
        });
    }
}

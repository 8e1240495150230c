/*
 * Tests the rating guide dialog that PayManager.store_rating_inapp opens, and the paths that
 * follow from each of its buttons. The neutral button opens LinkFeedbackDialogFragment. That form
 * has a topic bottom sheet, sends the ticket to the server's feedback list and reports "2" through
 * the callback. The positive button first stores the device's udid and then opens the store page,
 * reporting "1". The negative button reports "0". Fragment views are looked up by resource name
 * inside each fragment's own root view.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.splus.sdk.apiinterface.PayManager;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** The rating guide: the store review, or the in-app feedback form with its topic sheet. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    @Rule
    public AppRun app = new AppRun();

    /**
     * Holds the latest code from the rating callback, overwritten on each report.
     */
    private final String[] result = new String[1];

    /** Opens the rating guide and taps one of its buttons. */
    private void rate(String button) {
        Activity game = app.front();
        PayManager.getInstance().store_rating_inapp(game, (code, msg) -> result[0] = code);
        // The guide is read straight after store_rating_inapp with no drain in between, so the
        // dialog must be shown before the call returns.
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(ResourceUtils.getId(game, button)).performClick();
    }

    private static View view(Fragment fragment, String id) {
        // Searches only the fragment's own view, so the fragment must already have created it.
        return fragment.getView().findViewById(ResourceUtils.getId(fragment.getContext(), id));
    }

    @Test
    public void feedbackFormSendsTheChosenTopic() throws Exception {
        app.launch();
        weltedexAndroidActivity.SdkLogin(XAndroidUtility.StrEncodeArgs(""));
        app.runUntilQuiet();
        rate("neutral_button");
        app.runUntilQuiet();
        AppCompatActivity host = (AppCompatActivity) app.front();
        Fragment form = host.getSupportFragmentManager().findFragmentByTag("LinkFeedbackDialogFragment");
        view(form, "select_button").performClick();
        // Idles the main looper so the bottom sheet's fragment transaction is committed before the
        // lookup by tag.
        ShadowLooper.idleMainLooper();
        Fragment sheet = form.getChildFragmentManager().findFragmentByTag("FeedbackOptionsBottomSheet");
        ListView topics = (ListView) view(sheet, "options_list_view");
        assertEquals("Account", topics.getItemAtPosition(1));
        // Picking position 1, the "Account" topic, is expected to send question_type_id "2".
        topics.performItemClick(topics.getChildAt(1), 1, 1);
        ((EditText) view(form, "feedback_text_view")).setText("Cannot log in");
        view(form, "send_feedback_button").performClick();
        app.runUntilQuiet();
        JSONObject ticket = app.server.services.feedback.get(0);
        assertEquals("Cannot log in", ticket.getString("content"));
        assertEquals("2", ticket.getString("question_type_id"));
        assertEquals(UserDataModel.getInstance().open_id, ticket.getString("open_id"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.runUntilQuiet();
        assertEquals("2", result[0]);
        assertTrue(host.isDestroyed());
        assertTrue(app.server.requests.contains("/logs/shopCommentDot"));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        app.launch();
        rate("neutral_button");
        app.runUntilQuiet();
        Fragment form = ((AppCompatActivity) app.front()).getSupportFragmentManager().findFragmentByTag("LinkFeedbackDialogFragment");
        // Sending with no text shows a toast and sends no ticket. "Next time" then still reports
        // "2".
        view(form, "send_feedback_button").performClick();
        app.runUntilQuiet();
        assertEquals("反馈内容为空", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.services.feedback.isEmpty());
        view(form, "next_time_button").performClick();
        app.runUntilQuiet();
        assertEquals("2", result[0]);
    }

    @Test
    public void storeReviewOnceThenTheStorePageForHalfAYear() {
        app.launch();
        rate("positive_button");
        // The first positive tap stores the device udid under ratingudid before any drain.
        assertEquals(UserDataModel.getInstance().udid, SPUtil.get(app.front(), "ratingudid", ""));
        app.runUntilQuiet();
        // With ratingudid stored, a second positive tap opens the market details page and reports
        // "1".
        rate("positive_button");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("market://details?id=com.weltedex.zg.gp", store.getDataString());
        assertEquals("1", result[0]);
        rate("negative_button");
        assertEquals("0", result[0]);
    }
}

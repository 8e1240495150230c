/*
 * Robolectric tests of what follows a failed or cancelled payment. They either hand
 * PayFailDealModel.showDialogWithJson a "tip_info" payload directly, or run a whole cancelled
 * purchase through the engine calls, the FakeStore and the test server. A type "1" tip is a
 * cancel: it updates a count kept through SPUtil under "cancel_counts" and "last_cancel_time". On
 * the fourth cancel within a day it starts LinkCommonActivity with the feedback form. A type "2"
 * tip shows a help dialog whose button opens CustomerServiceActivity, and each route leaves its
 * data in the UserDataModel singleton.
 */
package com.android.splus.sdk.apiinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.splus.sdk._linksdk.FakeStore;
import com.android.splus.sdk.apiinterface.privacyagreement.CustomerServiceActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkCommonActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** What follows a failed or cancelled payment: the help dialog, the cancel count and the feedback. */
@RunWith(RobolectricTestRunner.class)
public class PayFailDealModelTest {
    /**
     * The AppRun rule supplies the launch, runUntilQuiet, front and the fake server that the
     * full-flow test drives.
     */
    @Rule
    public AppRun app = new AppRun();

    /**
     * SPUtil values and the activities started by the code under test are both kept on this
     * Robolectric application, so shadowOf(context) can read them back.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Wraps the tip under "tip_info", the shape showDialogWithJson reads; tip("{\"type\":\"1\"}")
     * gives {"tip_info":{"type":"1"}}.
     */
    private static JSONObject tip(String json) throws Exception {
        return new JSONObject().put("tip_info", new JSONObject(json));
    }

    /**
     * Seeds the stored count and a last cancel time hoursAgo hours back, then reports one cancel.
     * It returns the next started activity, or null when no feedback page opens.
     */
    private Intent cancelAfter(String counts, long hoursAgo) throws Exception {
        SPUtil.put(context, "cancel_counts", counts);
        // The long literal keeps the product in long arithmetic; 23 hours gives 82,800,000 ms.
        SPUtil.put(context, "last_cancel_time", System.currentTimeMillis() - hoursAgo * 3600000L);
        PayFailDealModel.getInstance().showDialogWithJson(context, tip("{\"type\":\"1\",\"title\":\"Why?\"}"));
        // Posted work only runs once the main looper idles, so the activity start is checked after
        // this.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void fourthCancelWithinADayOpensTheFeedback() throws Exception {
        // A stored "3" from 25 hours ago opens nothing and leaves the count at "1", so a count
        // older than a day starts again from this cancel.
        assertNull(cancelAfter("3", 25));
        assertEquals("1", SPUtil.get(context, "cancel_counts", ""));
        // "2" within the day becomes the third cancel and still opens nothing; "3" within the day
        // makes the fourth, which opens the form.
        assertNull(cancelAfter("2", 23));
        Intent feedback = cancelAfter("3", 23);
        assertEquals(LinkCommonActivity.class.getName(), feedback.getComponent().getClassName());
        // DialogType 2 picks the cancel form, and the tip itself is kept in payCancelJson for it.
        assertEquals(2, feedback.getIntExtra("DialogType", 0));
        assertEquals("Why?", UserDataModel.getInstance().payCancelJson.optString("title"));
    }

    @Test
    public void otherFailuresOfferHelp() throws Exception {
        // A type other than "1" shows the help dialog, with "content" as its title text.
        PayFailDealModel.getInstance().showDialogWithJson(context, tip("{\"type\":\"2\",\"content\":\"Payment failed\","
                + "\"payment_tutorial_text\":\"Help\",\"payment_tutorial_url\":\"https://help.example/pay\"}"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Payment failed", ((TextView) dialog.findViewById(ResourceUtils.getId(context, "dialog_title"))).getText().toString());
        // The positive button opens CustomerServiceActivity and stores payment_tutorial_url as
        // customer_service_url for it.
        dialog.findViewById(ResourceUtils.getId(context, "positive_button")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CustomerServiceActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://help.example/pay", UserDataModel.getInstance().customer_service_url);
    }

    @Test
    public void cancelFeedbackSendsTheChosenReason() throws Exception {
        // The player taps, as on a phone: in touch mode a tapped label takes no focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Full path: game launch, login, a purchase that the store cancels, the feedback form, and
        // the send.
        app.launch();
        FakeStore store = FakeStore.install();
        store.prices.put("gem60", new String[]{"$0.99", "USD", "990000"});
        // The store answers with the user-cancel code, so the pay ends as a cancel rather than a
        // failure.
        store.answer = BillingResponseCode.USER_CANCELED;
        // Three cancels stamped now make this purchase's cancel the fourth within a day, so the
        // form opens.
        SPUtil.put(context, "cancel_counts", "3");
        SPUtil.put(context, "last_cancel_time", System.currentTimeMillis());
        // A one-slot array lets the lambda record the rating-guide callback; it must stay null, so
        // sending feedback asks for no rating.
        String[] rating = {null};
        UserDataModel.getInstance().ratingGuide_callback = (code, msg) -> rating[0] = code;
        weltedexAndroidActivity.SdkLogin(XAndroidUtility.StrEncodeArgs("1"));
        app.runUntilQuiet();
        weltedexAndroidActivity.SdkPay(XAndroidUtility.StrEncodeArgs("role1", "s1", "Server 1", "Hero", "game-1", "gem60", "10", "", "g1", "Gems"));
        app.runUntilQuiet();
        // The engine's last message is OnSdkPayCancel, so the game hears of the cancel before the
        // form is used.
        assertEquals("OnSdkPayCancel", AppRun.engineMessages().get(AppRun.engineMessages().size() - 1)[0]);
        FragmentActivity host = (FragmentActivity) app.front();
        assertEquals(LinkCommonActivity.class, host.getClass());
        // The form is a DialogFragment on LinkCommonActivity, found by its tag.
        DialogFragment form = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("LinkPayCancelDialogFragment");
        // The select button opens a child sheet of reasons; it is the first fragment of the form's
        // child manager.
        form.requireView().findViewById(ResourceUtils.getId(host, "select_button")).performClick();
        app.runUntilQuiet();
        DialogFragment sheet = (DialogFragment) form.getChildFragmentManager().getFragments().get(0);
        ListView reasons = sheet.requireView().findViewById(ResourceUtils.getId(host, "options_list_view"));
        // Picks the reason at position 1; the send button must be enabled only after that.
        reasons.performItemClick(null, 1, 1);
        app.runUntilQuiet();
        View send = form.requireView().findViewById(ResourceUtils.getId(host, "send_feedback_button"));
        assertTrue(send.isEnabled());
        send.performClick();
        app.runUntilQuiet();
        // The server gets the chosen reason's id with the order id of the first order created for
        // the purchase, and the host finishes after the send.
        assertEquals("12", app.server.pay.feedback.get(0).get("cancel_payment_feedback_id"));
        assertEquals(app.server.pay.orders.get(0).order_id, app.server.pay.feedback.get(0).get("order_id"));
        assertTrue(host.isFinishing());
        assertNull(rating[0]);
    }
}

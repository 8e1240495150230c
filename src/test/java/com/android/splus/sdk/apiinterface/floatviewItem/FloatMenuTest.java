/*
 * Tests the float button's panel menu after a logged-in role upload, using FloatButtonTest's
 * shared helpers to log in, find views and click them. Notice counts and endpoint replies are set
 * on app.server before loginAndUpload runs, so the state they produce is already in place when the
 * panel opens. Each test taps the button through openPanel and then finds panel controls by their
 * visible text in the front activity's decor view. The tests cover the red dot and badge flags in
 * UserDataModel, the support page, the UID header, and how the panel handles a failed UID reply.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import static com.android.splus.sdk.apiinterface.floatview.FloatButtonTest.click;
import static com.android.splus.sdk.apiinterface.floatview.FloatButtonTest.find;
import static com.android.splus.sdk.apiinterface.floatview.FloatButtonTest.loginAndUpload;
import static com.android.splus.sdk.apiinterface.floatview.FloatButtonTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.floatview.DraggableFloatView;
import com.android.splus.sdk.apiinterface.privacyagreement.CustomerServiceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import xclient.platform.weltedex.android.AppRun;

/** The panel's menu: notice badges from the server, the customer service button and the UID header. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    @Rule
    public AppRun app = new AppRun();

    /**
     * Sends a down and an up at the same time and the same point, with no move in between, so the
     * button gets a plain tap and not a drag. It then drains pending work so the panel activity is
     * in front before its root view is returned.
     */
    private View openPanel(DraggableFloatView button) {
        long now = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 110, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 110, 0));
        app.runUntilQuiet();
        return app.front().getWindow().getDecorView();
    }

    /** The button's red dot: its only plain View. */
    private static View redDot(DraggableFloatView button) {
        // The exact class check leaves out every View subclass, such as ImageView or TextView, so
        // this lookup works only while the dot is the button's single bare View.
        return find(button, View.class, v -> v.getClass() == View.class);
    }

    @Test
    public void badgesFollowTheServersNoticeData() throws Exception {
        // With 2 customer_feedback notices and 0 questionnaire notices, only the customer service
        // badge is expected, and have_notice_data is true because one count is nonzero.
        app.server.floats.notice("customer_feedback", 2);
        app.server.floats.notice("float_questionnaire", 0);
        DraggableFloatView button = loginAndUpload(app);

        UserDataModel model = UserDataModel.getInstance();
        assertTrue(model.floatNoticeBadgeCustomerService);
        assertFalse(model.floatNoticeBadgeSurvey);
        assertTrue(model.have_notice_data);
        assertEquals(View.VISIBLE, redDot(button).getVisibility());

        // Customer service clears its badge here and on the server, and with it the button's dot.
        click(text(openPanel(button), "Support"));
        app.runUntilQuiet();
        // The server's count drops from 2 to 0, so opening support must clear the notice on the
        // server as well as in the local model.
        assertEquals(0, app.server.floats.notices("customer_feedback"));
        assertFalse(model.floatNoticeBadgeCustomerService);
        assertFalse(model.have_notice_data);
        assertEquals(View.GONE, redDot(button).getVisibility());
    }

    @Test
    public void customerServiceButtonOpensTheServicePage() throws Exception {
        View root = openPanel(loginAndUpload(app));

        click(text(root, "Support"));
        app.runUntilQuiet();

        Activity page = app.front();
        assertTrue(page instanceof CustomerServiceActivity);
        // Takes the first WebView in the support page and asks its shadow for the last URL loaded
        // into it.
        String url = shadowOf(find(page.getWindow().getDecorView(), WebView.class, v -> true)).getLastLoadedUrl();
        assertEquals(UserDataModel.getInstance().customer_service_url, url);
        assertTrue(url.startsWith("http"));
    }

    @Test
    public void headerShowsTheUidAndCopiesIt() throws Exception {
        View root = openPanel(loginAndUpload(app));

        // Concatenating with "" gives the uid as the exact text the header is expected to show.
        String uid = app.server.accounts.byOauthCode(UserDataModel.getInstance().oauth_code).uid + "";
        View uidText = text(root, uid);
        assertNotNull(uidText);
        // The copy icon is looked up only inside the uid text's parent, so it must be a visible,
        // clickable ImageView in the same container as the text.
        click(find((View) uidText.getParent(), ImageView.class, v -> v.getVisibility() == View.VISIBLE && v.isClickable()));
        ClipboardManager clipboard = (ClipboardManager) app.front().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void failedUidRequestIsNotShownAsTheUid() throws Exception {
        // A reply with code 0 carries only a message. The header must not show that message as the
        // uid and should fall back to its fixed placeholder text.
        app.server.on("/userUids/get", form -> SdkServer.reply(0, "server busy", null));

        View root = openPanel(loginAndUpload(app));

        assertNull(text(root, "server busy"));
        assertNotNull(text(root, "未登录"));
    }
}

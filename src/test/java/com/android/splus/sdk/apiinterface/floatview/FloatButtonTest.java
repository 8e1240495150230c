/*
 * Robolectric tests of the floating button, DraggableFloatView, that the game shows after login
 * and a role upload. The tests drive it through the engine calls and synthetic touches. The server
 * decides whether the button shows and which welfare, survey and community rows the panel lists. A
 * tap opens SplusFloatActivity in portrait and FloatPanelDialog in landscape, a drag snaps the
 * button to an edge, and an idle button half-hides. The public static helpers search, read and
 * click views by walking the view tree.
 */
package com.android.splus.sdk.apiinterface.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatWelfareLandView;
import com.android.splus.sdk.apiinterface.floatviewItem.WelfareWebActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.CustomerServiceActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** The floating button over the game and its panel, driven through the engine calls and touches. */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {
    /**
     * The AppRun rule launches the game and supplies runUntilQuiet, front and the fake server with
     * its float settings.
     */
    @Rule
    public AppRun app = new AppRun();

    /**
     * Launch, guest login and a role upload, as the game does; returns the button over the game,
     * or null. Its daily bubble shows, as in a new process.
     */
    public static DraggableFloatView loginAndUpload(AppRun app) throws Exception {
        // The private static flag is set back to false through reflection, so this test sees the
        // daily bubble.
        Field shown = DraggableFloatView.class.getDeclaredField("sHasShownBannerInCurrentProcess");
        shown.setAccessible(true);
        shown.set(null, false);
        app.launch();
        weltedexAndroidActivity.SdkLogin(XAndroidUtility.StrEncodeArgs("1"));
        app.runUntilQuiet();
        weltedexAndroidActivity.SdkCustomerUpload(XAndroidUtility.StrEncodeArgs("10", "r1", "Hero", "", "s1", "Server 1"));
        app.runUntilQuiet();
        // Searches the front activity's decor view and takes the first DraggableFloatView found;
        // the result is null when the server turned the button off.
        return find(app.front().getWindow().getDecorView(), DraggableFloatView.class, v -> true);
    }

    /**
     * Depth-first, root before children and children in index order; returns the first view of the
     * type that passes the test, or null.
     */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only shown views with exactly this text match, so labels on hidden tabs are not found.
     */
    public static TextView text(View root, String text) {
        return find(root, TextView.class, t -> t.isShown() && text.equals(t.getText().toString()));
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    public static void click(View view) {
        // Walks up the parents; a clickable view must lie on the way up, since each parent is cast
        // to View.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0 and event time now, with no meta state; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        // Down and up at the same point, (20, 110), so there is no movement and the touch counts
        // as a tap.
        touch(view, MotionEvent.ACTION_DOWN, 20, 110);
        touch(view, MotionEvent.ACTION_UP, 20, 110);
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks due by then, such as the button's
     * timed hiding.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the width the button sets in its layout params; the half-hidden state shows there, not
     * in a measured size.
     */
    private static int width(View view) {
        return view.getLayoutParams().width;
    }

    @Test
    public void buttonShowsOverTheGameAfterLoginAndRoleUpload() throws Exception {
        DraggableFloatView button = loginAndUpload(app);

        assertNotNull(button);
        assertEquals("com.weltedex.zg.gp.GameAndroid", app.front().getClass().getName());
        // The server is asked with the role and server from the role upload.
        assertEquals("r1", app.server.floats.lastAsked.get("role_id"));
        assertEquals("s1", app.server.floats.lastAsked.get("server_id"));
        ImageView icon = find(button, ImageView.class, v -> true);
        assertEquals(ResourceUtils.getDrawable(button.getContext(), "float_main_icon"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull("the daily bubble", text(button, "Tap here for more services"));
    }

    @Test
    public void serverSwitchedOffShowsNoButton() throws Exception {
        app.server.floats.enabled = false;

        // With floats switched off on the server there is no button, yet the server was still
        // asked for the role.
        assertNull(loginAndUpload(app));
        assertEquals("r1", app.server.floats.lastAsked.get("role_id"));
    }

    @Test
    public void logoutTakesTheButtonAwayUntilTheNextLogin() throws Exception {
        DraggableFloatView button = loginAndUpload(app);

        weltedexAndroidActivity.SdkLogout("");
        app.runUntilQuiet();
        // Logout detaches the button from the window.
        assertNull(button.getParent());

        weltedexAndroidActivity.SdkLogin(XAndroidUtility.StrEncodeArgs("1"));
        app.runUntilQuiet();
        // The next login shows the button again before any role upload.
        assertNotNull(find(app.front().getWindow().getDecorView(), DraggableFloatView.class, v -> true));
        // The first role of the new login is the one the button is asked for.
        weltedexAndroidActivity.SdkCustomerUpload(XAndroidUtility.StrEncodeArgs("3", "r2", "Scout", "", "s2", "Server 2"));
        app.runUntilQuiet();
        assertEquals("r2", app.server.floats.lastAsked.get("role_id"));
        assertEquals("s2", app.server.floats.lastAsked.get("server_id"));
    }

    @Test
    public void portraitTapOpensTheMenuActivityOnce() throws Exception {
        // With only welfare and survey entries, the panel has no Community tab.
        app.server.floats.addWelfare("", "Daily gift", "https://example.com/gift");
        app.server.floats.addSurvey("7", "https://example.com/survey", "Tell us");
        DraggableFloatView button = loginAndUpload(app);

        tap(button);
        app.runUntilQuiet();

        Activity panel = app.front();
        assertTrue(panel instanceof SplusFloatActivity);
        View root = panel.getWindow().getDecorView();
        assertNotNull(text(root, "Welfare"));
        assertNotNull(text(root, "Survey"));
        assertNull("no section, no tab", text(root, "Community"));
        assertNotNull(text(root, "Daily gift"));
        // A tap on the dimmed backdrop closes the panel and shows the game with its button again.
        ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0).performClick();
        app.runUntilQuiet();
        assertEquals("com.weltedex.zg.gp.GameAndroid", app.front().getClass().getName());
        assertTrue(button.getParent() == app.front().getWindow().getDecorView());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTapOpensTheSidePanel() throws Exception {
        app.server.floats.addWelfare("", "Daily gift", "https://example.com/gift");
        DraggableFloatView button = loginAndUpload(app);

        tap(button);
        app.runUntilQuiet();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FloatPanelDialog);
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(text(root, "Welfare"));
        assertTrue(find(root, FloatWelfareLandView.class, View::isShown) != null);
        // A welfare row opens its page.
        click(text(root, "Daily gift"));
        app.runUntilQuiet();
        assertTrue(app.front() instanceof WelfareWebActivity);
    }

    @Test
    public void panelRowsOpenTheirPages() throws Exception {
        app.server.floats.addWelfare("", "Daily gift", "https://example.com/gift");
        app.server.floats.addCommunity("Our forum", "", "https://example.com/forum");
        // showSetting "1" adds the Settings row, which for now only shows a toast.
        app.server.floats.showSetting = "1";
        tap(loginAndUpload(app));
        app.runUntilQuiet();
        Activity panel = app.front();
        View root = panel.getWindow().getDecorView();

        // Welfare: its page in WelfareWebActivity, without the button over it.
        click(text(root, "Daily gift"));
        app.runUntilQuiet();
        Activity welfare = app.front();
        assertTrue(welfare instanceof WelfareWebActivity);
        assertEquals("https://example.com/gift", shadowOf(find(welfare.getWindow().getDecorView(), WebView.class, v -> true)).getLastLoadedUrl());
        // The welfare page carries no floating button.
        assertNull(find(welfare.getWindow().getDecorView(), DraggableFloatView.class, v -> true));
        welfare.finish();
        app.runUntilQuiet();

        // Community: its link in another app.
        click(text(root, "Community"));
        app.runUntilQuiet();
        click(text(root, "Our forum"));
        // peek leaves the intent queued; the link opens through an ACTION_VIEW intent for another
        // app.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/forum", link.getDataString());

        // Settings: not open yet.
        click(text(root, "Settings"));
        assertEquals("This feature is not yet available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void questionnaireClearsItsBadgeAndLeavesTheListWhenDone() throws Exception {
        app.server.floats.addSurvey("7", "https://example.com/survey", "Tell us");
        // One pending notice for the questionnaire; opening the Survey tab clears it on the server
        // and clears the local badge flag.
        app.server.floats.notice("float_questionnaire", 1);
        tap(loginAndUpload(app));
        app.runUntilQuiet();
        View root = app.front().getWindow().getDecorView();

        click(text(root, "Survey"));
        app.runUntilQuiet();
        assertEquals("the server's notice is cleared", 0, app.server.floats.notices("float_questionnaire"));
        assertFalse(UserDataModel.getInstance().floatNoticeBadgeSurvey);

        click(text(root, "Start"));
        app.runUntilQuiet();
        Activity page = app.front();
        assertTrue(page instanceof CustomerServiceActivity);
        WebView web = find(page.getWindow().getDecorView(), WebView.class, v -> true);
        assertEquals("https://example.com/survey", shadowOf(web).getLastLoadedUrl());
        // The page reports the questionnaire done through its JS bridge.
        Object bridge = shadowOf(web).getJavascriptInterface("LinkAndroidForJs");
        Method submitted = bridge.getClass().getMethod("submitted", String.class);
        // The bridge's submitted call with code "1" marks the survey done, and after the page
        // closes its "Tell us" row is gone from the panel.
        submitted.invoke(bridge, "{\"code\":\"1\",\"data\":{}}");
        page.finish();
        app.runUntilQuiet();
        assertTrue(app.front() instanceof SplusFloatActivity);
        assertNull(text(root, "Tell us"));
    }

    @Test
    public void dragSnapsToTheNearerEdge() throws Exception {
        DraggableFloatView button = loginAndUpload(app);
        int decorWidth = ((View) button.getParent()).getWidth();
        idle(4000);

        // The button is dragged 200 px right, from x 20 to 220, and released.
        touch(button, MotionEvent.ACTION_DOWN, 20, 110);
        touch(button, MotionEvent.ACTION_MOVE, 120, 110);
        touch(button, MotionEvent.ACTION_MOVE, 220, 110);
        touch(button, MotionEvent.ACTION_UP, 220, 110);
        idle(300);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        // Snapped to the right edge, the left margin is the parent's width minus the button's; for
        // a 320 px parent and a 60 px button that is 260.
        assertEquals(decorWidth - width(button), params.leftMargin);
        assertFalse("a drag opens no panel", app.front() instanceof SplusFloatActivity);
    }

    @Test
    public void idleButtonHalfHidesAndATapOnlyBringsItBack() throws Exception {
        DraggableFloatView button = loginAndUpload(app);
        // The full size is read from the height; after the tap the width equals it again.
        int full = button.getHeight();
        // 6.1 s of idle time leaves the button at half its full size.
        idle(3100 + 3000);

        assertEquals(full / 2, width(button));
        // A tap on the half-hidden button only restores it and opens no panel.
        tap(button);
        app.runUntilQuiet();
        assertEquals(full, width(button));
        assertFalse(app.front() instanceof SplusFloatActivity);
    }

    @Test
    public void cancelledTouchOpensNoPanel() throws Exception {
        DraggableFloatView button = loginAndUpload(app);

        touch(button, MotionEvent.ACTION_DOWN, 20, 110);
        // A cancel in place of an up ends the touch without a tap, so no panel opens.
        touch(button, MotionEvent.ACTION_CANCEL, 20, 110);
        app.runUntilQuiet();

        assertFalse(app.front() instanceof SplusFloatActivity);
    }
}

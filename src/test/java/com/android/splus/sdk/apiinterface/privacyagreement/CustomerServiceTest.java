/*
 * Tests how the game's entry points and PayManager open CustomerServiceActivity, and what its
 * WebView client, chrome client and JavaScript bridge do. Most tests first run playAs, which logs
 * in as a guest and uploads role r7 at a chosen level. That role id and the app.server base URL
 * then appear in every expected page URL. Tests reach the page through page(), which first checks
 * the activity type. They call the bridge object directly, as the page's script would, and read
 * results from Robolectric shadows, toasts, SPUtil preferences and the engine messages that AppRun
 * records.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import com.android.splus.sdk.apiinterface.PayManager;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** Customer service, questionnaires and the page bridge, as the game and the SDK screens open them. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    @Rule
    public AppRun app = new AppRun();

    /** Launches, logs in as the device's guest and syncs a role of this level. */
    private Activity playAs(String level) {
        Activity game = app.launch();
        weltedexAndroidActivity.SdkLogin(XAndroidUtility.StrEncodeArgs(""));
        app.runUntilQuiet();
        // Sends the role upload with the given level as its first argument and role id r7 as its
        // second. Later tests build their expected URLs from r7.
        weltedexAndroidActivity.SdkCustomerUpload(XAndroidUtility.StrEncodeArgs(level, "r7", "Hero", "", "s1", "Server 1"));
        app.runUntilQuiet();
        return game;
    }

    private WebView page() {
        Activity front = app.front();
        assertEquals(CustomerServiceActivity.class, front.getClass());
        // Fails at once if any other activity is in front, before the webview lookup can return
        // null.
        return front.findViewById(ResourceUtils.getId(front, "webview"));
    }

    private static CustomerServiceActivity.AndroidForJs bridge(WebView page) {
        // The activity registers its bridge under the name LinkAndroidForJs, and the shadow
        // returns that same object so tests can call it directly.
        return (CustomerServiceActivity.AndroidForJs) shadowOf(page).getJavascriptInterface("LinkAndroidForJs");
    }

    @Test
    public void surveyAnswerReachesTheEngine() throws Exception {
        playAs("3");
        weltedexAndroidActivity.SdkSetLanguage(XAndroidUtility.StrEncodeArgs("ja"));
        weltedexAndroidActivity.SdkCustomerService(XAndroidUtility.StrEncodeArgs("1"));
        app.runUntilQuiet();
        WebView page = page();
        // Questionnaire type "1" for role r7 loads the questionnaire page with id=1 and role_id=r7
        // on the server's base URL.
        String url = app.server.url() + "/pages/questionnaire?id=1&role_id=r7";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The page, once loaded, is handed the player's fields.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // Drops the first 11 characters and the last 2 of the evaluated script, which leaves the
        // URL-encoded JSON argument. That argument is decoded as UTF-8 and then parsed.
        JSONObject params = new JSONObject(URLDecoder.decode(script.substring(11, script.length() - 2), StandardCharsets.UTF_8));
        assertEquals("ja", params.getString("page_language"));
        assertEquals("r7", params.getString("role_id"));
        assertEquals(UserDataModel.getInstance().oauth_code, params.getString("oauth_code"));
        // Only the code "1" submission reaches the engine. The code "0" one is dropped, so exactly
        // one OnSdkCustomerService message arrives, and its second field is the first answer's
        // data object.
        bridge(page).submitted("{\"code\":\"1\",\"data\":{\"answer\":\"fun\"}}");
        bridge(page).submitted("{\"code\":\"0\",\"data\":{\"answer\":\"no\"}}");
        assertEquals("{\"answer\":\"fun\"}", AppRun.engineMessage("OnSdkCustomerService")[1]);
        assertEquals(1, AppRun.engineMessages().stream().filter(m -> m[0].equals("OnSdkCustomerService")).count());
    }

    @Test
    public void noSurveyForARoleBelowItsLevel() {
        // With a role at level 3 and a required level of 10, the server has no questionnaire, so
        // only a toast appears and the game activity stays in front.
        app.server.services.questionnaireLevel = 10;
        playAs("3");
        weltedexAndroidActivity.SdkCustomerService(XAndroidUtility.StrEncodeArgs("1"));
        app.runUntilQuiet();
        assertEquals("error：no questionnaire for this role", ShadowToast.getTextOfLatestToast());
        assertEquals("com.weltedex.zg.gp.GameAndroid", app.front().getClass().getName());
    }

    @Test
    public void fetchedServicePageIsKeptForTheGame() {
        Activity game = playAs("3");
        // The server gives two service positions for the role, 1001 and 1002, in that order.
        String[] positions = PayManager.getInstance().get_customerService_position().toArray(new String[0]);
        assertEquals(Arrays.asList("1001", "1002"), Arrays.asList(positions));
        PayManager.getInstance().aihelp_cs_faq("1", "1001", null);
        app.runUntilQuiet();
        // Type "1" with position 1001 loads the cs page with position_id=1001 and role_id=r7.
        String url = app.server.url() + "/pages/cs?position_id=1001&role_id=r7";
        assertEquals(url, shadowOf(page()).getLastLoadedUrl());
        app.front().onBackPressed();
        app.runUntilQuiet();
        // The game's own entry now opens the fetched service page, and its form needs no callback.
        weltedexAndroidActivity.SdkCustomerService(XAndroidUtility.StrEncodeArgs("1"));
        app.runUntilQuiet();
        assertEquals(url, shadowOf(page()).getLastLoadedUrl());
        UserDataModel.getInstance().mAihelpCallBack = null;
        bridge(page()).submitted("{\"code\":\"1\",\"data\":{\"answer\":\"help\"}}");
        assertNull(AppRun.engineMessage("OnSdkCustomerService"));
        // Without a FAQ page there is nothing to open.
        PayManager.getInstance().aihelp_cs_faq("3", "", null);
        assertEquals("the url is null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void questionnairesListedAndShownByUrl() throws Exception {
        playAs("3");
        // Slot 0 holds the visibility callback's code joined to its message, and slot 1 holds the
        // questionnaire list JSON.
        String[] got = new String[2];
        PayManager.getInstance().isSurveyVisible(app.front(), (code, msg) -> got[0] = code + msg);
        PayManager.getInstance().getQuestionnaireList(app.front(), (code, msg) -> got[1] = msg);
        app.runUntilQuiet();
        // "11" is code "1" followed by message "1". After the required level is raised to 5, the
        // role at level 3 gives code "1" followed by "0", which is "10".
        assertEquals("11", got[0]);
        String url = new JSONArray(got[1]).getJSONObject(0).getString("questionnaire_url");
        PayManager.getInstance().showQuestionnaire(url, null);
        app.runUntilQuiet();
        assertEquals(url, shadowOf(page()).getLastLoadedUrl());
        app.server.services.questionnaireLevel = 5;
        PayManager.getInstance().isSurveyVisible(app.front(), (code, msg) -> got[0] = code + msg);
        app.runUntilQuiet();
        assertEquals("10", got[0]);
    }

    @Test
    @Config(qualifiers = "land")
    public void servicePanelOpensTheServicePage() {
        Activity game = playAs("3");
        PayManager.getInstance().showCustomerService(game, "Payment failed", null);
        app.runUntilQuiet();
        Activity panel = app.front();
        assertEquals("Payment failed", ((android.widget.TextView) panel.findViewById(ResourceUtils.getId(panel, "cs_midLabel_text_lan"))).getText().toString());
        panel.findViewById(ResourceUtils.getId(panel, "cs_click_btn")).performClick();
        app.runUntilQuiet();
        // The panel's button opens the service page for position 1005.
        assertTrue(shadowOf(page()).getLastLoadedUrl().contains("position_id=1005"));
    }

    @Test
    public void pageWithoutUrlClosesItself() throws Exception {
        Activity game = app.launch();
        // Starts the page with type "5" and no login, so it has no URL to load.
        game.startActivity(new Intent(game, CustomerServiceActivity.class).putExtra("type_str", "5"));
        app.runUntilQuiet();
        // The first drain does not show the page closed. Sleeping 200 ms of wall time and draining
        // again gives a delayed close time to run.
        Thread.sleep(200);
        app.runUntilQuiet();
        assertEquals(game, app.front());
    }

    @Test
    public void pageAsksForNotificationsTwiceThenOpensSettings() {
        playAs("3");
        PayManager.getInstance().aihelp_cs_faq("1", "1001", null);
        app.runUntilQuiet();
        Activity cs = app.front();
        CustomerServiceActivity.AndroidForJs js = bridge(page());
        // Notifications start out enabled, which gives "1". Turning them off in the shadow gives
        // "0".
        assertEquals("1", js.getNotificationPermission());
        shadowOf((NotificationManager) cs.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals("0", js.getNotificationPermission());
        // Each of the first two requests shows the system prompt for POST_NOTIFICATIONS and raises
        // notification_count, which ends at 2.
        for (int i = 0; i < 2; i++) {
            js.requestNotificationPermission("");
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(cs).getLastRequestedPermission().requestedPermissions[0]);
        }
        assertEquals(2, SPUtil.get(cs, "notification_count", 0));
        // Once the count is 2, another request opens the app's notification settings instead of
        // prompting, and the count stays at 2.
        js.requestNotificationPermission("");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(cs).getNextStartedActivity().getAction());
        assertEquals(2, SPUtil.get(cs, "notification_count", 0));
    }

    @Test
    public void pageFileChooserGetsThePickedDocument() {
        playAs("3");
        PayManager.getInstance().aihelp_cs_faq("1", "1001", null);
        app.runUntilQuiet();
        Activity cs = app.front();
        Uri[][] picked = new Uri[1][];
        // The chrome client starts an ACTION_OPEN_DOCUMENT chooser for a result. Feeding back
        // RESULT_OK with a data URI hands a one-element array to the page's callback.
        shadowOf(page()).getWebChromeClient().onShowFileChooser(page(), uris -> picked[0] = uris, null);
        Intent chooser = shadowOf(cs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        Uri document = Uri.parse("content://docs/shot.png");
        shadowOf(cs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(document, picked[0][0]);
    }
}

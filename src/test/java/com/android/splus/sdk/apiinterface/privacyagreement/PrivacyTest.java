/*
 * Tests the privacy agreement that init can require, and the legal pages the game opens through
 * SdkHtmlShow. Setting showPrivacy to "1" on app.server makes launch open LinkGDPRActivity. The
 * OnSdkInitSuccess engine message is then held back until the user agrees on either the main
 * agreement screen or the small refuse screen. The helpers find controls by resource name, and
 * termsUrl reads the URL loaded into the terms screen's WebView. Agreement state is kept in SPUtil
 * under have_agree and showPrivacy_code, and is_need_show_privacy compares it with the version the
 * server gives.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.ResourceUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** The privacy agreement init asks for, and the legal pages the game opens. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Rule
    public AppRun app = new AppRun();

    /**
     * Clicks without draining, so callers must run runUntilQuiet before they check any result of
     * the click.
     */
    public static void click(Activity activity, String id) {
        activity.findViewById(ResourceUtils.getId(activity, id)).performClick();
    }

    /** The URL the page screen in front loaded. */
    public static String termsUrl(Activity terms) {
        // Expects the WebView to be the container's first child, since child 0 is cast to WebView.
        ViewGroup container = terms.findViewById(ResourceUtils.getId(terms, "web_view_container"));
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void initWaitsForTheAgreement() {
        app.server.services.showPrivacy = "1";
        Activity gdpr = app.launch();
        assertEquals(LinkGDPRActivity.class, gdpr.getClass());
        // No init success is reported while the agreement screen waits for an answer.
        assertNull(AppRun.engineMessage("OnSdkInitSuccess"));
        click(gdpr, "gdpr_agree_btn");
        app.runUntilQuiet();
        assertNotNull(AppRun.engineMessage("OnSdkInitSuccess"));
        // After agreeing, have_agree and showPrivacy_code are both stored as "1".
        assertEquals("1", SPUtil.get(gdpr, "have_agree", ""));
        assertEquals("1", SPUtil.get(gdpr, "showPrivacy_code", ""));
    }

    @Test
    public void refusingAsksAgainUntilAgreed() {
        app.server.services.showPrivacy = "1";
        // The first refusal opens the small refuse screen, and closing it returns to the full
        // agreement. A second refusal still holds init back, and only agreeing from the small
        // screen lets init finish.
        click(app.launch(), "gdpr_refuse_btn");
        app.runUntilQuiet();
        assertEquals(LinkGDPR_small_Activity.class, app.front().getClass());
        click(app.front(), "gdpr_refuse_close");
        app.runUntilQuiet();
        assertEquals(LinkGDPRActivity.class, app.front().getClass());
        click(app.front(), "gdpr_refuse_btn");
        app.runUntilQuiet();
        assertNull(AppRun.engineMessage("OnSdkInitSuccess"));
        click(app.front(), "gdpr_refuse_agree_btn");
        app.runUntilQuiet();
        assertNotNull(AppRun.engineMessage("OnSdkInitSuccess"));
    }

    @Test
    public void agreementLinksOpenOnePageAtATime() {
        app.server.services.showPrivacy = "1";
        Activity gdpr = app.launch();
        click(gdpr, "gdpr_policy_lin");
        // The second link is clicked while the first page is still loading, so it only shows the
        // please_wait toast. After the drain only the privacy page is in front.
        click(gdpr, "gdpr_service_lin");
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(gdpr, "please_wait")));
        app.runUntilQuiet();
        assertEquals(app.server.url() + "/pages/privacy", termsUrl(app.front()));
        click(app.front(), "btn_close_terms");
        app.runUntilQuiet();
        // After the terms screen closes, the service link works again and loads its own page.
        click(app.front(), "gdpr_service_lin");
        app.runUntilQuiet();
        assertEquals(app.server.url() + "/pages/service", termsUrl(app.front()));
    }

    @Test
    public void anAgreedVersionIsNotAskedAgain() throws Exception {
        Activity game = app.launch();
        SPUtil.put(game, "have_agree", "1");
        SPUtil.put(game, "showPrivacy_code", "4");
        String[] result = new String[1];
        JSONObject privacy = new JSONObject().put("is_display", "1").put("privacy_agreement_ver", "4");
        // Stored version 4 equals the server's version 4, so the callback gets "1" at once and no
        // screen opens.
        CommonModel.getInstance().is_need_show_privacy(game, privacy, (code, msg) -> result[0] = code);
        app.runUntilQuiet();
        assertEquals("1", result[0]);
        assertEquals(game, app.front());
        CommonModel.getInstance().is_need_show_privacy(game, privacy.put("privacy_agreement_ver", "5"), (code, msg) -> result[0] = "5:" + code);
        app.runUntilQuiet();
        assertEquals(LinkGDPRActivity.class, app.front().getClass());
        // The result is still "1" and not "5:" plus a code, because moving to version 5 opens the
        // agreement screen and its callback has not fired yet.
        assertEquals("1", result[0]);
    }

    @Test
    public void legalPagesOpenTheUrlsInitGave() {
        app.launch();
        // Maps display type to page: 1 is privacy, 3 is service, 5 is commercial and 6 is payment.
        // Each page is closed before the next type is tried.
        String[][] pages = {{"1", "privacy"}, {"3", "service"}, {"5", "commercial"}, {"6", "payment"}};
        for (String[] page : pages) {
            weltedexAndroidActivity.SdkHtmlShow(XAndroidUtility.StrEncodeArgs(page[0]));
            app.runUntilQuiet();
            assertEquals(app.server.url() + "/pages/" + page[1], termsUrl(app.front()));
            click(app.front(), "btn_close_terms");
            app.runUntilQuiet();
        }
        // Type 2 is not in that map, so it gives a toast and the game activity stays in front.
        weltedexAndroidActivity.SdkHtmlShow(XAndroidUtility.StrEncodeArgs("2"));
        app.runUntilQuiet();
        assertEquals("no such display type", ShadowToast.getTextOfLatestToast());
        assertEquals("com.weltedex.zg.gp.GameAndroid", app.front().getClass().getName());
    }
}

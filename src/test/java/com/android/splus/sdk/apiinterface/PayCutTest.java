/*
 * Checks where SdkPay goes after the order check, with a session logged in before each test. The
 * fake server's cutWays map decides per product: "1" opens LinkCutActivity on the web pay page and
 * "2" opens LinkWayctivity to let the player pick. A limit shows a notice with the server's text,
 * a check reply without data fails the payment, and UserDataModel.third set to "1" sends the
 * player to an outside redirect carrying the order id instead of the store. Results are read from
 * the front activity, the last engine message and the server's order lists.
 */
package com.android.splus.sdk.apiinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.splus.sdk.apiinterface.privacyagreement.LinkCutActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkWayctivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** The order check's routes (pay_cut_way, the 1010 limit) and the config's third-party redirect. */
@RunWith(RobolectricTestRunner.class)
public class PayCutTest {
    @Rule
    public AppRun app = new AppRun();

    @Before
    public void login() {
        app.launch();
        weltedexAndroidActivity.SdkLogin(XAndroidUtility.StrEncodeArgs("1"));
        app.runUntilQuiet();
    }

    private Activity pay(String product) {
        // The game order id is "game-" plus the product id, so the web page for "web" gets
        // game_order_id=game-web.
        weltedexAndroidActivity.SdkPay(XAndroidUtility.StrEncodeArgs("role1", "s1", "Server 1", "Hero", "game-" + product, product, "10", "", "g1", "Gems"));
        app.runUntilQuiet();
        // Returns whichever activity the pay flow left in front.
        return app.front();
    }

    private void click(String id) {
        app.front().findViewById(ResourceUtils.getId(app.front(), id)).performClick();
        app.runUntilQuiet();
    }

    @Test
    public void cutWaysOpenTheWebPageOrLetThePlayerChoose() {
        app.server.pay.cutWays.put("web", "1");
        app.server.pay.cutWays.put("either", "2");
        Activity web = pay("web");
        assertEquals(LinkCutActivity.class, web.getClass());
        WebView page = web.findViewById(ResourceUtils.getId(web, "webview"));
        assertEquals(app.server.url() + "/orders/webPay?game_order_id=game-web", shadowOf(page).getLastLoadedUrl());
        // Finishing the page lets the next pay's activity be the front one.
        web.finish();
        assertEquals(LinkWayctivity.class, pay("either").getClass());
        // way2_click picks the web page.
        click("way2_click");
        assertEquals(LinkCutActivity.class, app.front().getClass());
        app.front().finish();
        assertEquals(LinkWayctivity.class, pay("either").getClass());
        // way1_click picks Google Play.
        click("way1_click");
        // Google Play goes on: the order is placed, and the store that is not there refuses.
        assertEquals(1, app.server.pay.orders.size());
        // The last engine message is the pay result.
        assertEquals("OnSdkPayFailed", AppRun.engineMessages().get(AppRun.engineMessages().size() - 1)[0]);
    }

    @Test
    public void limitNoticeShowsTheServerMessage() {
        app.server.pay.limits.put("gem60", "Daily purchase limit reached");
        Activity notice = pay("gem60");
        assertEquals("OnSdkPayFailed", AppRun.engineMessages().get(AppRun.engineMessages().size() - 1)[0]);
        TextView tip = notice.findViewById(ResourceUtils.getId(notice, "link_limit_tip"));
        assertEquals("Daily purchase limit reached", tip.getText().toString());
        click("link_limit_ok");
        assertTrue(notice.isFinishing());
        // A limit stops the payment before any order is placed.
        assertTrue(app.server.pay.orders.isEmpty());
    }

    @Test
    public void anOrderCheckWithoutItsDataFailsThePayment() {
        // Replaces the check handler with a success reply whose data is null.
        app.server.on("/orders/check", form -> SdkServer.reply(1, "ok", null));
        pay("gem60");
        assertEquals("OnSdkPayFailed", AppRun.engineMessages().get(AppRun.engineMessages().size() - 1)[0]);
        assertTrue(app.server.pay.orders.isEmpty());
    }

    @Test
    public void thirdOpensTheOrdersRedirectInsteadOfTheStore() {
        // Set on the singleton directly, after the login has run.
        UserDataModel.getInstance().third = "1";
        pay("gem60");
        // app.outside records intents sent out of the app; the first one's order_id must be the
        // placed order's id.
        assertEquals(app.server.pay.orders.get(0).order_id, app.outside.get(0).getData().getQueryParameter("order_id"));
        // No payment failure is reported to the server.
        assertTrue(app.server.pay.failures.isEmpty());
    }
}

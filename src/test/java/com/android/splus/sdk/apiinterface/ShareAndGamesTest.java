/*
 * Robolectric tests of the share, mini-game and firefly pages PayManager opens for a logged-in
 * player. playing() logs in and uploads a role as the game would, then each call is checked
 * against the fake server, the started activity or the dialog shown. The results come back through
 * callbacks that record their code and message. A logged-out player gets an error code, a toast or
 * nothing, rather than a page.
 */
package com.android.splus.sdk.apiinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.splus.sdk.apiinterface.dialog.LinkShareDialog;
import com.android.splus.sdk.apiinterface.privacyagreement.FireflyShowActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.H5GamesActivity;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** Share, mini games and fireflies: pages the server gives a logged-in player. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndGamesTest {
    /**
     * The AppRun rule launches the game and supplies runUntilQuiet, front and the fake server.
     */
    @Rule
    public AppRun app = new AppRun();

    /**
     * Two slots: most tests store code and message joined in [0], and the mini-game test stores
     * them apart.
     */
    private final String[] result = new String[2];

    /**
     * Login and role upload each need runUntilQuiet, so the server's answers arrive before the
     * next call.
     */
    private Activity playing() {
        Activity game = app.launch();
        weltedexAndroidActivity.SdkLogin(XAndroidUtility.StrEncodeArgs(""));
        app.runUntilQuiet();
        weltedexAndroidActivity.SdkCustomerUpload(XAndroidUtility.StrEncodeArgs("3", "r7", "Hero", "", "s1", "Server 1"));
        app.runUntilQuiet();
        return game;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(ResourceUtils.getId(activity, "webview"));
    }

    @Test
    public void shareCopiesTheInviteLink() {
        Activity game = playing();
        PayManager.getInstance().getShareList(game, (code, msg) -> result[0] = code + msg);
        app.runUntilQuiet();
        // Code "1" followed by the server's list of platforms as a JSON array.
        assertEquals("1[\"facebook\",\"line\",\"twitter\"]", result[0]);
        // Sharing to "line" shows a LinkShareDialog built from share_url, which points to the
        // server's share page with the player's open_id as inviter.
        PayManager.getInstance().platform_share(game, "line");
        app.runUntilQuiet();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(LinkShareDialog.class, share.getClass());
        String url = UserDataModel.getInstance().share_url;
        assertTrue(url.startsWith(app.server.url() + "/pages/share?inviter=" + UserDataModel.getInstance().open_id));
        assertEquals("Join me on server s1! " + url, ((TextView) share.findViewById(ResourceUtils.getId(game, "linkTextView"))).getText().toString());
        // The share button tells the server "open_id:line", copies the link to the clipboard and
        // closes the dialog.
        share.findViewById(ResourceUtils.getId(game, "shareButton")).performClick();
        app.runUntilQuiet();
        assertEquals(UserDataModel.getInstance().open_id + ":line", app.server.services.shares.get(0));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(share.isShowing());
    }

    @Test
    public void loggedOutPlayerGetsNoPages() {
        Activity game = app.launch();
        PayManager.getInstance().getShareList(game, (code, msg) -> result[0] = code + msg);
        PayManager.getInstance().platform_share(game, "line");
        app.runUntilQuiet();
        // Logged out, the list answers code "0" with message "facebook", and no share dialog
        // appears.
        assertEquals("0facebook", result[0]);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LinkShareDialog);
        // to_games takes a null callback here; logged out, it only shows the "please log in" toast
        // and leaves the game in front.
        PayManager.getInstance().to_games(game, new HashMap<>(), null);
        app.runUntilQuiet();
        assertEquals("please log in", ShadowToast.getTextOfLatestToast());
        assertEquals(game, app.front());
    }

    @Test
    public void miniGameResultReachesTheGame() {
        Activity game = playing();
        HashMap<String, Object> role = new HashMap<>();
        role.put("role_id", "r7");
        PayManager.getInstance().to_games(game, role, (code, msg) -> {
            result[0] = code;
            result[1] = msg;
        });
        app.runUntilQuiet();
        H5GamesActivity page = (H5GamesActivity) app.front();
        // The role map is sent as JSON, URL-encoded into role_info: {"role_id":"r7"} becomes
        // %7B%22role_id%22%3A%22r7%22%7D.
        assertEquals(app.server.url() + "/pages/games?role_info=%7B%22role_id%22%3A%22r7%22%7D", shadowOf(webView(page)).getLastLoadedUrl());
        ((H5GamesActivity.AndroidForJs) shadowOf(webView(page)).getJavascriptInterface("LinkAndroidForJs")).close("won");
        assertEquals("1", result[0]);
        assertEquals("won", result[1]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void fireflyPageGetsTheRole() throws Exception {
        Activity game = playing();
        // fireFlysInitUser opens FireflyShowActivity on the server's firefly page, with role and
        // server passed as JSON in the "datajson" extra.
        PayManager.getInstance().fireFlysInitUser(game, "r7", "s1");
        app.runUntilQuiet();
        Activity page = app.front();
        assertEquals(FireflyShowActivity.class, page.getClass());
        assertEquals(app.server.url() + "/pages/firefly", shadowOf(webView(page)).getLastLoadedUrl());
        JSONObject info = new JSONObject(page.getIntent().getStringExtra("datajson"));
        assertEquals("r7", info.getString("role_id"));
        assertEquals("s1", info.getString("server_id"));
    }
}

/*
 * Exercises the account jobs the game reaches through weltedexAndroidActivity's static Sdk*
 * methods and through PayManager, against the fake server in AppRun. Tests launch the game, start
 * a job with arguments packed into one string, run until quiet, then fill or click the SDK's
 * dialogs. Results are read from three places: the engine messages the SDK sends to the game, the
 * server's account store and request log, and the token held in the UserDataModel singleton. The
 * first packed argument picks the login type: "4" is email, "1" is the one the tests name guest,
 * and "" the auto login. Email codes are never typed by hand; they are read back from the server's
 * mailbox map.
 */
package com.android.splus.sdk.apiinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.splus.sdk.apiinterface.privacyagreement.H5VerificationActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.Link_ban_Dialog;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.AccountEndpoints.Account;
import sdkserver.SdkServer;
import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** The account jobs the game starts through weltedexAndroidActivity's Sdk* calls. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule
    public AppRun app = new AppRun();

    private static String pack(String... args) {
        // The Sdk* methods take all their arguments as one encoded string.
        return XAndroidUtility.StrEncodeArgs(args);
    }

    private static <T> T view(Dialog dialog, String id) {
        // Unchecked cast: the caller's target type picks the view class, so a wrong type throws
        // ClassCastException at the caller, not here.
        return (T) dialog.findViewById(ResourceUtils.getId(dialog.getContext(), id));
    }

    /** Fills the email dialog (login or bind), sends a code, reads it from the mailbox and confirms. */
    private void emailDialog(String email) {
        // The email dialog must already be the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "link_brid_resetpw_et_account")).setText(email);
        ((TextView) view(dialog, "link_brid_resetpw_send_code")).performClick();
        // The send-code request must finish before the mailbox holds a code for this address.
        app.runUntilQuiet();
        ((EditText) view(dialog, "link_brid_resetpw_et_pw")).setText(app.server.accounts.mailbox.get(email));
        ((TextView) view(dialog, "link_brid_resetpw_next")).performClick();
        app.runUntilQuiet();
    }

    private Account loggedIn() {
        // Finds the account by the token the SDK holds; after a logout the server drops that token
        // and this gives null.
        return app.server.accounts.byOauthCode(UserDataModel.getInstance().oauth_code);
    }

    @Test
    public void emailLoginWithACode() {
        app.launch();
        weltedexAndroidActivity.SdkLogin(pack("4"));
        app.runUntilQuiet();
        emailDialog("ann@mail.com");
        Account account = app.server.accounts.byEmail("ann@mail.com");
        // The second field of the success message is the account's user_key.
        assertEquals(account.user_key, AppRun.engineMessage("OnSdkLoginSuccess")[1]);
        // SdkLoginStatus answers "1" while logged in and "0" after logout.
        assertEquals("1", weltedexAndroidActivity.SdkLoginStatus(""));
    }

    private void login(String type) {
        weltedexAndroidActivity.SdkLogin(pack(type));
        app.runUntilQuiet();
    }

    private int count(String event) {
        // Engine messages pile up over the whole run, so this counts every message with the event
        // name, not just the latest.
        int n = 0;
        for (String[] message : AppRun.engineMessages()) {
            n += message[0].equals(event) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aWrongEmailCodeFailsTheLogin() {
        app.launch();
        login("4");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "link_brid_resetpw_et_account")).setText("ann@mail.com");
        ((EditText) view(dialog, "link_brid_resetpw_et_pw")).setText("wrong");
        ((TextView) view(dialog, "link_brid_resetpw_next")).performClick();
        app.runUntilQuiet();
        assertNotNull(AppRun.engineMessage("OnSdkLoginFailed"));
        // A failed code leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheAutoLoginGoesOn() {
        app.launch();
        login("1");
        Account guest = loggedIn();
        // Makes the guest's token expired on the server, so the next login must refresh it.
        app.server.accounts.expire(guest);
        login("");
        assertTrue(app.server.requests.contains("/users/refreshCode"));
        // Two successes: the first guest login and the auto login after the refresh.
        assertEquals(2, count("OnSdkLoginSuccess"));
        // The SDK ends up holding the guest account's current code.
        assertEquals(guest.oauth_code, UserDataModel.getInstance().oauth_code);
    }

    @Test
    public void loginNoticesAndABan() {
        app.launch();
        login("1");
        Account guest = loggedIn();
        guest.banTip = "Warned for spam";
        // A ban tip and an unverified account give notices while the login still succeeds.
        guest.verified = false;
        login("1");
        assertEquals(2, count("OnSdkLoginSuccess"));
        assertEquals("Warned for spam", ((TextView) view(ShadowDialog.getLatestDialog(), "tv_privacy_refuse_tips")).getText().toString());
        assertTrue(app.front() instanceof H5VerificationActivity);
        WebView page = app.front().findViewById(ResourceUtils.getId(app.front(), "webview"));
        // The verification page loads from the server's /pages/verify.
        assertEquals(app.server.url() + "/pages/verify", shadowOf(page).getLastLoadedUrl());

        // A ban, unlike the tip, fails the login and shows the ban dialog.
        guest.banned = true;
        login("1");
        assertNotNull(AppRun.engineMessage("OnSdkLoginFailed"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof Link_ban_Dialog);
    }

    @Test
    public void theAnnouncementComesBeforeTheLogin() throws Exception {
        app.server.accounts.announcement = new JSONObject().put("show_type", "2").put("is_intercept", "0")
                .put("announcement_title", "Maintenance").put("announcement_content", "At noon").put("is_redirect", "0");
        app.launch();
        login("1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance", ((TextView) view(dialog, "anc_title")).getText().toString());
        // The login is held while the announcement is shown.
        assertNull(AppRun.engineMessage("OnSdkLoginSuccess"));
        ((View) view(dialog, "link_contact")).performClick();
        app.runUntilQuiet();
        assertNotNull(AppRun.engineMessage("OnSdkLoginSuccess"));
    }

    @Test
    public void logoutEndsTheAutoLogin() {
        app.launch();
        login("1");
        String token = UserDataModel.getInstance().oauth_code;
        weltedexAndroidActivity.SdkLogout(pack());
        app.runUntilQuiet();
        assertNotNull(AppRun.engineMessage("OnSdkLogoutSuccess"));
        assertEquals("0", weltedexAndroidActivity.SdkLoginStatus(""));
        // Logout also removes the token on the server side.
        assertNull(app.server.accounts.byOauthCode(token));
    }

    @Test
    public void bindAndUnbindAnEmail() throws Exception {
        app.launch();
        login("1");
        weltedexAndroidActivity.SdkBindUser(pack("4"));
        app.runUntilQuiet();
        emailDialog("bo@mail.com");
        // The success payload is a JSON object keyed by bind type, here "4" mapped to the address.
        assertEquals("bo@mail.com", new JSONObject(AppRun.engineMessage("OnSdkBindUserSuccess")[1]).getString("4"));
        // Binding an email a second time fails once one is bound.
        weltedexAndroidActivity.SdkBindUser(pack("4"));
        app.runUntilQuiet();
        assertNotNull(AppRun.engineMessage("OnSdkBindUserFailed"));

        weltedexAndroidActivity.SdkUnbindUser(pack("4"));
        app.runUntilQuiet();
        assertNotNull(AppRun.engineMessage("OnSdkUnbindUserSuccess"));
        // Unbinding again fails once nothing is bound.
        weltedexAndroidActivity.SdkUnbindUser(pack("4"));
        app.runUntilQuiet();
        assertNotNull(AppRun.engineMessage("OnSdkUnbindUserFailed"));
    }

    /** Records every answer of the SDK's public account calls, as "ok", "ok <uid>" or "fail <code>". */
    private final List<String> answers = new ArrayList<>();

    /**
     * One class takes all three callback interfaces, so any PayManager call can be given a new
     * Answers.
     */
    private class Answers implements LinkTpHttpCallBack, LoginCallBack, CommonCallBack {
        public void successCallBack(String state, JSONObject reply) {
            answers.add("ok");
        }

        public void faileCallBack(String state, String msg) {
            answers.add("fail " + state);
        }

        public void loginSuccess(String data) {
            answers.add("ok");
        }

        public void loginFaile(int code, String msg) {
            answers.add("fail " + code);
        }

        public void callback(String code, String msg) {
            // A code of "1" is success and carries the message, which for getUID is the uid.
            answers.add(code.equals("1") ? "ok " + msg : "fail " + code);
        }
    }

    private String code(String email) {
        // Sending a code also adds an answer, so each code call puts its own "ok" into the list.
        PayManager.getInstance().get_code(app.front(), email, "1", new Answers());
        app.runUntilQuiet();
        return app.server.accounts.mailbox.get(email);
    }

    @Test
    public void payManagerAccountCalls() {
        Activity game = app.launch();
        PayManager pm = PayManager.getInstance();
        // The code call runs first, so its "ok" comes before the login's.
        pm.login_email(game, "di@mail.com", code("di@mail.com"), new Answers());
        app.runUntilQuiet();
        String code = code("di@mail.com");
        pm.check_code(game, "1", code, "di@mail.com", new Answers());
        app.runUntilQuiet();
        pm.reset_password(game, "pw2", "pw2", "di@mail.com", code, new Answers());
        app.runUntilQuiet();
        pm.login_account(game, "di@mail.com", "pw2", new Answers());
        app.runUntilQuiet();
        // A wrong password answers 8002.
        pm.login_account(game, "di@mail.com", "pw3", new Answers());
        app.runUntilQuiet();
        pm.bind_email(game, "ed@mail.com", code("ed@mail.com"), new Answers());
        app.runUntilQuiet();
        pm.getUID(game, new Answers());
        app.runUntilQuiet();
        Account account = app.server.accounts.byEmail("ed@mail.com");
        // Ten answers: code, email login, code, check, reset, password login give six "ok", the
        // wrong password "fail 8002", then code, bind and the uid.
        assertEquals(List.of("ok", "ok", "ok", "ok", "ok", "ok", "fail 8002", "ok", "ok", "ok " + account.uid), answers);
    }

    @Test
    public void aPasswordLoginAfterANetworkFailureIsRetriedOnThePasswordEndpoint() throws Exception {
        Activity game = app.launch();
        PayManager.getInstance().login_email(game, "di@mail.com", code("di@mail.com"), new Answers());
        app.runUntilQuiet();
        // A server on port 0 that is stopped at once leaves a URL nothing listens at, so the next
        // request fails on the network.
        SdkServer closed = new SdkServer(0);
        closed.stop();
        UserDataModel.getInstance().base_url = closed.url();
        PayManager.getInstance().login_account(game, "di@mail.com", "pw2", new Answers());
        app.runUntilQuiet();
        // The real server must be back before the retry, or the retry would fail the same way.
        UserDataModel.getInstance().base_url = app.server.url();
        // The network failure raises an alert whose positive button retries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.runUntilQuiet();
        assertTrue(app.server.requests.contains("/users/accountLogin"));
        // The failed attempt adds no answer; the retry reaches the password endpoint and "pw2" is
        // refused with 8002, since the login_email account was never given a password here.
        assertEquals(List.of("ok", "ok", "fail 8002"), answers);
    }
}

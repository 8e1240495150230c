/*
 * Tests the login, registration, password and account centre screens of LinkBridFragmentActivity,
 * driven through PayManager as a game would. Before every test, the game is launched, an
 * AccountCallBack that records results in heard is set, and the login screen is opened. Every
 * helper looks up views in whatever activity is in front when it is called, so it keeps working as
 * screens change. Verification codes are read from app.server's mailbox. clickThenGoBack presses
 * Back before the request it sent is answered, which checks that late replies open no screen.
 */
package com.android.splus.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.splus.sdk.apiinterface.AccountCallBack;
import com.android.splus.sdk.apiinterface.PayManager;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.AccountEndpoints.Account;

import xclient.platform.weltedex.android.AppRun;

/** The account screens of LinkBridFragmentActivity, opened as a game would through PayManager. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public AppRun app = new AppRun();

    private Activity game;
    /** What the AccountCallBack heard: "ok" or "fail code msg". */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void openLogin() {
        game = app.launch();
        PayManager.getInstance().setAccountCallBack(new AccountCallBack() {
            @Override
            public void loginSuccess(String data) {
                heard.add("ok");
            }

            @Override
            public void loginFaile(int code, String msg) {
                heard.add("fail " + code + " " + msg);
            }
        });
        PayManager.getInstance().login(game);
        app.runUntilQuiet();
    }

    private <T extends View> T find(String id) {
        Activity screen = app.front();
        return screen.findViewById(ResourceUtils.getId(screen, id));
    }

    private void click(String id) {
        find(id).performClick();
        app.runUntilQuiet();
    }

    /** Clicks, then presses Back before the request that the click sent is answered. */
    private void clickThenGoBack(String id) {
        // No drain runs between the click and Back, so the server's reply is handled only after
        // the screen has been left.
        find(id).performClick();
        app.front().onBackPressed();
        app.runUntilQuiet();
    }

    private void type(String id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /**
     * Takes the 6-digit code the server last mailed to that address and types one digit into each
     * of the six inputs. A code must already have been sent, or get returns null.
     */
    private void typeCode(String email) {
        String code = app.server.accounts.mailbox.get(email);
        for (int i = 0; i < 6; i++) {
            type("fragment_code_input_" + (i + 1), code.substring(i, i + 1));
        }
    }

    private void passwordLogin(String account, String password) {
        // Reopens login each time, because a successful login closes the screens.
        PayManager.getInstance().login(game);
        app.runUntilQuiet();
        click("fragment_pw_login_button");
        type("fragment_passwordlogin_input", account);
        type("fragment_passwordlogin_input1", password);
        click("fragment_code_ok_button");
    }

    @Test
    public void registerThenLogInWithTheSamePassword() {
        click("fragment_pw_login_button");
        click("get_code_text_view");
        type("fragment_registe_input", "eve@mail.com");
        click("agree_icon");
        click("fragment_registe_ok_button");
        typeCode("eve@mail.com");
        type("fragment_setpw_input", "secret1");
        click("fragment_code_ok_button");
        assertEquals(List.of("ok"), heard);
        assertFalse(app.front() instanceof LinkBridFragmentActivity);

        passwordLogin("eve@mail.com", "secret1");
        assertEquals(List.of("ok", "ok"), heard);
        SharedPreferences saved = game.getSharedPreferences("LinkAccount", Context.MODE_PRIVATE);
        assertEquals("eve@mail.com", saved.getString("account", ""));
        // The account name is saved under LinkAccount, but the password is not.
        assertFalse(saved.contains("password"));
        // A later login on another screen is not taken for the password screen's.
        PayManager.getInstance().login(game);
        app.runUntilQuiet();
        type("fragment_email_input", "eve@mail.com");
        click("fragment_next_button");
        typeCode("eve@mail.com");
        click("fragment_code_ok_button");
        assertEquals(List.of("ok", "ok", "ok"), heard);
        assertFalse(app.front() instanceof LinkBridFragmentActivity);
        passwordLogin("eve@mail.com", "secret2");
        // A wrong password reports code 8002 with an empty message, and the screen stays open.
        assertEquals("fail 8002 ", heard.get(3));
        assertTrue(app.front() instanceof LinkBridFragmentActivity);
    }

    /** Back pressed while a code is being sent: the reply opens no code screen. */
    @Test
    public void leavingAScreenBeforeItsCodeIsSentOpensNothing() {
        click("fragment_pw_login_button");
        click("get_code_text_view");
        type("fragment_registe_input", "eve@mail.com");
        click("agree_icon");
        clickThenGoBack("fragment_registe_ok_button");
        assertNotNull(find("fragment_passwordlogin_input"));
        click("get_code_text_view1");
        type("fragment_email_input", "eve@mail.com");
        clickThenGoBack("fragment_setpw_ok_button");
        assertNotNull(find("fragment_passwordlogin_input"));
        app.front().onBackPressed();
        app.runUntilQuiet();
        type("fragment_email_input", "eve@mail.com");
        clickThenGoBack("fragment_next_button");
        assertFalse(app.front() instanceof LinkBridFragmentActivity);
        // All three sends reached the server even though none of them opened a code screen.
        assertEquals(3, app.server.requests.stream().filter("/verifyCodes/send"::equals).count());
    }

    private String text(String name) {
        return ResourceUtils.getString(game, name);
    }

    @Test
    public void eachScreenChecksItsInput() {
        type("fragment_email_input", "not-an-email");
        // The next button has its image drawable set even while the address is invalid.
        assertNotNull(((ImageButton) find("fragment_next_button")).getDrawable());
        click("fragment_next_button");
        assertEquals(text("bind_email4"), ShadowToast.getTextOfLatestToast());
        click("fragment_pw_login_button");
        type("fragment_passwordlogin_input1", "secret1");
        click("fragment_code_ok_button");
        assertEquals(text("password_login2"), ShadowToast.getTextOfLatestToast());
        type("fragment_passwordlogin_input", "eve@mail.com");
        type("fragment_passwordlogin_input1", "");
        click("fragment_code_ok_button");
        assertEquals(text("password_login3"), ShadowToast.getTextOfLatestToast());
        click("get_code_text_view");
        type("fragment_registe_input", "eve@mail.com");
        click("fragment_registe_ok_button");
        assertEquals(text("register_account1"), ShadowToast.getTextOfLatestToast());
        // Each rejected input shows its own toast, and none of them sends a code request or a
        // login request.
        assertFalse(app.server.requests.contains("/verifyCodes/send") || app.server.requests.contains("/users/accountLogin"));
    }

    @Test
    public void backOnTheLoginScreenClosesIt() {
        app.front().onBackPressed();
        app.runUntilQuiet();
        assertFalse(app.front() instanceof LinkBridFragmentActivity);
    }

    @Test
    public void googleAndFacebookCancelsComeBackThroughTheScreen() {
        click("fragment_google_login_button");
        // Under test the social login returns a cancel, reported as code 0 with "login cancel",
        // and the screen closes.
        assertEquals(List.of("fail 0 login cancel"), heard);
        assertFalse(app.front() instanceof LinkBridFragmentActivity);
        PayManager.getInstance().login(game);
        app.runUntilQuiet();
        click("fragment_facebook_login_button");
        assertEquals(List.of("fail 0 login cancel", "fail 0 login cancel"), heard);
    }

    @Test
    public void accountCentreBindsAndUnbindsAnEmail() {
        click("fragment_guest_login_button");
        Account guest = app.server.accounts.byOauthCode(UserDataModel.getInstance().oauth_code);
        PayManager.getInstance().login(game);
        app.runUntilQuiet();
        // After a guest login, the next login screen marks the last-used login method.
        assertEquals(View.VISIBLE, find("last_login_indicator").getVisibility());
        click("fragment_close_button");
        PayManager.getInstance().accountCenter(game);
        app.runUntilQuiet();
        assertEquals("uid : " + guest.uid, ((TextView) find("ac_right_text")).getText().toString());
        click("fragment_center_btn");
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the tip leads to the switch account screen.
        tip.findViewById(ResourceUtils.getId(game, "confirm_button_container2")).performClick();
        app.runUntilQuiet();
        assertEquals(text("switch_account1"), ((TextView) find("switch_account_text")).getText().toString());
        click("fragment_back_button");

        // Back while the bind code is being sent: the account centre stays in front.
        click("fragment_email_input_rel");
        type("fragment_email_input", "fay@mail.com");
        clickThenGoBack("fragment_next_button");
        assertNotNull(find("ac_right_text"));
        click("fragment_email_input_rel");
        type("fragment_email_input", "fay@mail.com");
        click("fragment_next_button");
        typeCode("fay@mail.com");
        click("fragment_code_ok_button");
        assertEquals(text("enter_code6"), ShadowToast.getTextOfLatestToast());
        // A successful bind sets binding_email to "1" on the server's account. Unbinding sets it
        // back to "0".
        assertEquals("1", guest.binding_email);
        PayManager.getInstance().accountCenter(game);
        app.runUntilQuiet();
        assertEquals("fay@mail.com", ((TextView) find("bound_email")).getText().toString());
        click("fragment_email_input_rel");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.runUntilQuiet();
        assertEquals("0", guest.binding_email);
        assertEquals(View.VISIBLE, find("bind_text").getVisibility());
    }

    @Test
    public void emailLoginThenSetAndResetThePassword() {
        type("fragment_email_input", "gus@mail.com");
        click("fragment_next_button");
        typeCode("gus@mail.com");
        click("fragment_code_ok_button");
        assertEquals(List.of("ok"), heard);
        PayManager.getInstance().accountCenter(game);
        app.runUntilQuiet();
        click("fragment_center_rel3");
        click("fragment_center_more_rel1");
        typeCode("gus@mail.com");
        type("fragment_setpw_input", "newpass");
        click("fragment_code_ok_button");
        assertEquals(text("set_passwordnext5"), ShadowToast.getTextOfLatestToast());

        PayManager.getInstance().login(game);
        app.runUntilQuiet();
        click("fragment_pw_login_button");
        click("get_code_text_view1");
        type("fragment_email_input", "gus@mail.com");
        click("fragment_setpw_ok_button");
        typeCode("gus@mail.com");
        type("fragment_setpw_input", "again");
        click("fragment_code_ok_button");
        passwordLogin("gus@mail.com", "newpass");
        passwordLogin("gus@mail.com", "again");
        // After the reset to "again", logging in with "newpass" fails with 8002, and only the
        // newest password works.
        assertEquals(List.of("ok", "fail 8002 ", "ok"), heard);
    }
}

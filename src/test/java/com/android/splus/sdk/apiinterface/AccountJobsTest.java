package com.android.splus.sdk.apiinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.AccountEndpoints.Account;
import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** The account jobs the game starts through weltedexAndroidActivity's Sdk* calls. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule
    public AppRun app = new AppRun();

    private static String pack(String... args) {
        return XAndroidUtility.StrEncodeArgs(args);
    }

    private static <T> T view(Dialog dialog, String id) {
        return (T) dialog.findViewById(ResourceUtils.getId(dialog.getContext(), id));
    }

    /** Fills the email dialog (login or bind), sends a code, reads it from the mailbox and confirms. */
    private void emailDialog(String email) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "link_brid_resetpw_et_account")).setText(email);
        ((TextView) view(dialog, "link_brid_resetpw_send_code")).performClick();
        app.runUntilQuiet();
        ((EditText) view(dialog, "link_brid_resetpw_et_pw")).setText(app.server.accounts.mailbox.get(email));
        ((TextView) view(dialog, "link_brid_resetpw_next")).performClick();
        app.runUntilQuiet();
    }

    private Account loggedIn() {
        return app.server.accounts.byOauthCode(UserDataModel.getInstance().oauth_code);
    }

    @Test
    public void emailLoginWithACode() {
        app.launch();
        weltedexAndroidActivity.SdkLogin(pack("4"));
        app.runUntilQuiet();
        emailDialog("ann@mail.com");
        Account account = app.server.accounts.byEmail("ann@mail.com");
        assertEquals(account.user_key, AppRun.engineMessage("OnSdkLoginSuccess")[1]);
        assertEquals("1", weltedexAndroidActivity.SdkLoginStatus(""));
    }
}

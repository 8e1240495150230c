/*
 * Tests account deletion in its two stages through PayManager.logout_user, using a guest logged in
 * on a launched game. The first panel visit sends a deletion request, which stamps
 * logOffRequestedAt on the server's account and closes the panel. The test then sets the server's
 * cooldown to zero and opens the panel again. Confirming through the dialogs removes the account
 * and leaves the game's login status at "0". Every callback code from logout_user is gathered in
 * one list, so the test can check that only one code is reported across both visits.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.android.splus.sdk.apiinterface.PayManager;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.AccountEndpoints.Account;
import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** Account deletion: PayManager.logout_user asks /users/logOffTip, LinkWayctivity shows the panel. */
@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {
    @Rule
    public AppRun app = new AppRun();

    /**
     * Shared by both openPanel calls. The final check expects exactly one entry, "1", so the
     * request stage must report nothing.
     */
    private final List<String> heard = new ArrayList<>();

    private void openPanel() {
        PayManager.getInstance().logout_user(app.front(), (code, msg) -> heard.add(code));
        app.runUntilQuiet();
    }

    private void click(View parent, String id) {
        // Resolves the id name at runtime through ResourceUtils, then drains, so server replies
        // and screen changes are done before the next assertion.
        parent.findViewById(ResourceUtils.getId(parent.getContext(), id)).performClick();
        app.runUntilQuiet();
    }

    @Test
    public void requestThenDeleteTheAccount() {
        app.launch();
        weltedexAndroidActivity.SdkLogin(XAndroidUtility.StrEncodeArgs("1"));
        app.runUntilQuiet();
        String token = UserDataModel.getInstance().oauth_code;
        // Keeps the server's Account object now, because after deletion the oauth code no longer
        // finds it.
        Account guest = app.server.accounts.byOauthCode(token);
        openPanel();
        Activity panel = app.front();
        assertTrue(panel instanceof LinkWayctivity);
        click(panel.getWindow().getDecorView(), "logout_ok_text");
        assertTrue(guest.logOffRequestedAt > 0);
        assertFalse(app.front() instanceof LinkWayctivity);

        // With a cooldown of zero, the earlier request is due at once, so the second panel visit
        // is expected to offer the confirm control logout_ok_text2.
        app.server.accounts.logOffCooldownMillis = 0;
        openPanel();
        click(app.front().getWindow().getDecorView(), "logout_ok_text2");
        // Two dialogs follow each other: btn_pos is clicked on the first, and btn_neg on the
        // dialog that is latest after that click.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_pos");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_neg");
        assertEquals(List.of("1"), heard);
        assertNull(app.server.accounts.byOauthCode(token));
        assertEquals("0", weltedexAndroidActivity.SdkLoginStatus(""));
    }
}

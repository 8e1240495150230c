/*
 * Drives the SDK's update prompt against the fake server in AppRun. Each test makes the server
 * publish a version one above the installed app with an update mode, launches the game, clicks
 * buttons on the latest dialog and checks what comes to the front and whether the engine has
 * received OnSdkInitSuccess. As the asserts show, mode "1" shows Update_app_Dialog and holds init
 * even after the update page closes, mode "3" shows UpdateInAPP_Dialog and releases init when the
 * player declines or closes the page, and mode "2" prompts once. Every click is followed by
 * app.runUntilQuiet so queued work and requests finish before asserting.
 */
package com.android.splus.sdk._linksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.privacyagreement.PrivacyTest;
import com.android.splus.sdk.apiinterface.privacyagreement.TermsActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.UpdateInAPP_Dialog;
import com.android.splus.sdk.apiinterface.privacyagreement.Update_app_Dialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xclient.platform.weltedex.android.AppRun;

/** The update prompt init shows when the server has published a newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    /**
     * The rule gives every test its own launch, fake server, front activity and engine message
     * log.
     */
    @Rule
    public AppRun app = new AppRun();

    private void publish(String mode) {
        // Parses the installed version code and adds one, so the server always reports a newer
        // version; an installed code of 12 publishes 13. A non-numeric code makes parseInt throw
        // here.
        app.server.services.latestVersionCode = Integer.parseInt(Phoneuitl.getVersionCode(RuntimeEnvironment.getApplication())) + 1;
        app.server.services.updateMode = mode;
    }

    private static void click(Dialog dialog, String id) {
        // Finds the view by its resource name in the dialog's own context and clicks it directly,
        // with no touch events.
        dialog.findViewById(ResourceUtils.getId(dialog.getContext(), id)).performClick();
    }

    @Test
    public void forcedUpdateHoldsInitAndOpensTheUpdatePage() {
        publish("1");
        app.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Update_app_Dialog.class, dialog.getClass());
        assertTrue(dialog.isShowing());
        // The version check reaches the server before the player has chosen anything.
        assertTrue(app.server.requests.contains("/logs/versionUpdate"));
        // In forced mode this button opens the update page, as the next asserts show.
        click(dialog, "btn_enter_refuse");
        app.runUntilQuiet();
        assertEquals(TermsActivity.class, app.front().getClass());
        assertEquals(app.server.url() + "/pages/update", PrivacyTest.termsUrl(app.front()));
        // Init stays held while the update page is open.
        assertNull(AppRun.engineMessage("OnSdkInitSuccess"));
        // Back in the game without updating, the forced dialog comes again.
        closeUpdatePage();
        assertEquals(Update_app_Dialog.class, ShadowDialog.getLatestDialog().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppRun.engineMessage("OnSdkInitSuccess"));
    }

    private void closeUpdatePage() {
        // Uses whatever activity is in front at call time, so the update page must be in front.
        Activity page = app.front();
        page.findViewById(ResourceUtils.getId(page, "btn_close_terms")).performClick();
        app.runUntilQuiet();
    }

    @Test
    public void optionalUpdateGoesOnOnceTheUpdatePageCloses() {
        publish("3");
        app.launch();
        // In optional mode this button opens the update page.
        click(ShadowDialog.getLatestDialog(), "btn_enter_no_e");
        app.runUntilQuiet();
        assertEquals(TermsActivity.class, app.front().getClass());
        assertNull(AppRun.engineMessage("OnSdkInitSuccess"));
        closeUpdatePage();
        // Unlike forced mode, closing the page lets init finish.
        assertNotNull(AppRun.engineMessage("OnSdkInitSuccess"));
    }

    @Test
    public void optionalUpdateLetsInitGoOnLater() {
        publish("3");
        app.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(UpdateInAPP_Dialog.class, dialog.getClass());
        assertNull(AppRun.engineMessage("OnSdkInitSuccess"));
        // The player puts the update off.
        click(dialog, "btn_exit_no_e");
        app.runUntilQuiet();
        assertNotNull(AppRun.engineMessage("OnSdkInitSuccess"));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void dailyPromptShowsOncePerDay() throws Exception {
        publish("2");
        Activity game = app.launch();
        // Putting off the first prompt uses up today's showing.
        click(ShadowDialog.getLatestDialog(), "btn_exit_no_e");
        app.runUntilQuiet();
        // Clears Robolectric's dialog record so that a null latest dialog proves no second prompt
        // was shown.
        ShadowDialog.reset();
        // A one-element array lets the lambda hand its message out.
        String[] result = new String[1];
        JSONObject info = new JSONObject().put("update_mode", "2").put("task_id", "t");
        // Runs the check again directly rather than relaunching, with the same mode the server
        // published.
        FunctionalModel.getInstance().perform_app_update_check(game, info, (code, msg) -> result[0] = msg);
        // The callback's message is "continue_activity" when the prompt is skipped.
        assertEquals("continue_activity", result[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Robolectric tests of PayManager's permission calls, each named by a code: 1003 the camera, 1002
 * the microphone, 1004 phone state behind a guide dialog, and 1000 notifications.
 * request_for_access reports through a callback: "1" when granted and "0" when refused. The tests
 * play the system's part by calling onRequestPermissionsResult on the game activity. Returns from
 * system settings are played by calling PayManager.onResume, which reports each such return once.
 */
package com.android.splus.sdk.apiinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import xclient.platform.weltedex.android.AppRun;

/** Permission checks and requests the game makes through PayManager. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * The AppRun rule launches the game activity and supplies runUntilQuiet and the fake server.
     */
    @Rule
    public AppRun app = new AppRun();

    /**
     * Array slot so the callback lambdas can store the code they are given.
     */
    private final String[] result = new String[1];

    /**
     * A grant is recorded in the shadow application first, so later hasPermission checks see it.
     * The result is then delivered as the system would. A refusal changes no stored grant.
     */
    private static void answer(Activity game, int code, String permission, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        game.onRequestPermissionsResult(code, new String[]{permission},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void cameraAskedThenGranted() {
        Activity game = app.launch();
        // At launch the camera is not granted.
        assertFalse(PayManager.getInstance().hasPermission(game, 1003));
        PayManager.getInstance().request_for_access(game, 1003, (code, msg) -> result[0] = code);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Nothing is reported until the system answers.
        assertNull(result[0]);
        answer(game, request.requestCode, Manifest.permission.CAMERA, true);
        assertEquals("1", result[0]);
        assertTrue(PayManager.getInstance().hasPermission(game, 1003));
        app.runUntilQuiet();
        // After a grant, a request to /logs/rightDot reaches the server once the app settles.
        assertTrue(app.server.requests.contains("/logs/rightDot"));
        result[0] = null;
        // Once granted, a new request answers "1" at once, with no system prompt in between.
        PayManager.getInstance().request_for_access(game, 1003, (code, msg) -> result[0] = code);
        assertEquals("1", result[0]);
    }

    @Test
    public void microphoneRefused() {
        Activity game = app.launch();
        PayManager.getInstance().request_for_access(game, 1002, (code, msg) -> result[0] = code);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        answer(game, request.requestCode, Manifest.permission.RECORD_AUDIO, false);
        assertEquals("0", result[0]);
        // After the microphone refusal, hasPermission for 1001 is also false.
        assertFalse(PayManager.getInstance().hasPermission(game, 1001));
    }

    @Test
    public void phoneStateGuideShownOnce() {
        Activity game = app.launch();
        PayManager.getInstance().request_for_access(game, 1004, (code, msg) -> result[0] = code);
        // For 1004 a guide dialog with authorize_content comes first. Its positive button posts
        // the system request, hence the idle before reading it.
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(UserDataModel.getInstance().authorize_content, shadowOf(guide).getMessage().toString());
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        answer(game, request.requestCode, Manifest.permission.READ_PHONE_STATE, true);
        assertEquals("1", result[0]);
        // After the grant is taken back, a second request answers "0" at once. No guide dialog
        // shows, so the guide is only shown once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowAlertDialog.reset();
        PayManager.getInstance().request_for_access(game, 1004, (code, msg) -> result[0] = code);
        assertEquals("0", result[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void phoneStateRefusedTwiceIsReadOnceOnReturnFromSettings() {
        Activity game = app.launch();
        List<String> heard = new ArrayList<>();
        // A list, not a slot, so repeated callbacks would be counted.
        PayManager.getInstance().request_for_access(game, 1004, (code, msg) -> heard.add(code));
        // Each pass clicks the dialog then showing and refuses the system prompt. Neither refusal
        // reaches the callback, as the final list holds only one code.
        for (int refusal = 0; refusal < 2; refusal++) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            answer(game, shadowOf(game).getLastRequestedPermission().requestCode, Manifest.permission.READ_PHONE_STATE, false);
        }
        // After the second refusal the dialog shown is clicked once more, before the return is
        // played through onResume.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PayManager.getInstance().onResume(game);
        // Two resumes give one "0": the return from settings is read once and then dropped.
        PayManager.getInstance().onResume(game);
        assertEquals(List.of("0"), heard);
    }

    @Test
    public void notificationSettingsReportTheStateOnReturn() {
        Activity game = app.launch();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, hasPermission(1000) is false.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(PayManager.getInstance().hasPermission(game, 1000));
        String[] state = new String[1];
        // The callback joins code and message, so code "1" with message "1" reads "11".
        PayManager.getInstance().redirectToNotificationSettings(game, (code, msg) -> state[0] = code + msg);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(UserDataModel.getInstance().ss_ga_content_open, shadowOf(ask).getMessage().toString());
        // The positive button of the ss_ga_content_open dialog starts the app notification
        // settings screen.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        shadowOf(notifications).setNotificationsEnabled(true);
        // On return with notifications now on, the callback gives "11"; a second resume leaves it
        // at "11".
        PayManager.getInstance().onResume(game);
        assertEquals("11", state[0]);
        PayManager.getInstance().onResume(game);
        assertEquals("11", state[0]);
        // Asked for through request_for_access, a refusal in the app's own dialog answers "0".
        shadowOf(notifications).setNotificationsEnabled(false);
        PayManager.getInstance().request_for_access(game, 1000, (code, msg) -> result[0] = code);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", result[0]);
    }
}

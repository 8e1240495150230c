/*
 * Launches the app with the extras that a tapped push carries. It then checks that the server
 * counts one click for the message id and that the listener registered through
 * getPushNotifications receives the push as JSON. The listener is registered before launch so it
 * is in place when the launch reads the extras.
 */
package com.android.splus.sdk.apiinterface.splash;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.android.splus.sdk.apiinterface.PayManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xclient.platform.weltedex.android.AppRun;

@RunWith(RobolectricTestRunner.class)
public class LinkSplashImageActivityTest {
    @Rule
    public AppRun app = new AppRun();

    /** A push that Firebase showed opens the launcher with its data as extras. */
    @Test
    public void tappedPushIsReportedAndHandedToGame() throws Exception {
        List<String> pushes = new ArrayList<>();
        PayManager.getInstance().getPushNotifications(pushes::add);
        Bundle extras = new Bundle();
        extras.putString("title", "Gift");
        extras.putString("body", "Your daily gift is ready");
        extras.putString("pext", "{\"page\":\"gift\"}");
        extras.putString("message_id", "m9");
        extras.putString("udid", "u9");
        app.launch(extras);
        // The click is recorded under message_id m9 exactly once.
        assertEquals(Integer.valueOf(1), app.server.push.clicks.get("m9"));
        JSONObject push = new JSONObject(pushes.get(0));
        assertEquals("Gift", push.getString("title"));
        assertEquals("{\"page\":\"gift\"}", push.getString("pext"));
    }
}

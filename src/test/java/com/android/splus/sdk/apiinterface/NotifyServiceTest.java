/*
 * Feeds one Firebase message into weltedexFcmMessageService and checks three effects: the show is
 * reported to the fake push server under the message id, the push reaches the callback given to
 * getPushNotifications as JSON, and the customer_feedback object inside pext reaches the feedback
 * callback.
 */
package com.android.splus.sdk.apiinterface;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexFcmMessageService;

/** The SDK's side of a received push, through the one service the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    @Rule
    public AppRun app = new AppRun();

    @Test
    public void pushIsReportedShownAndHandedToGame() throws Exception {
        List<String> pushes = new ArrayList<>();
        List<String> feedback = new ArrayList<>();
        // Both callbacks must be set before the message arrives.
        PayManager.getInstance().getPushNotifications(pushes::add);
        PayManager.getInstance().setCustomerFeedbackCallBack((code, json) -> feedback.add(code + " " + json));
        // The feedback payload sits under notice_data.customer_feedback in pext.
        String pext = "{\"notice_data\":{\"customer_feedback\":{\"data\":\"ticket-3\"}}}";
        Bundle message = new Bundle();
        // The gcm.n.* keys carry the notification's fields in the bundle RemoteMessage reads.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Support");
        message.putString("gcm.n.body", "We answered your ticket");
        message.putString("message_id", "m7");
        message.putString("udid", "u7");
        message.putString("pext", pext);
        // setupService creates the service and runs its onCreate before the message is delivered.
        Robolectric.setupService(weltedexFcmMessageService.class).onMessageReceived(new RemoteMessage(message));
        app.runUntilQuiet();
        assertEquals(Integer.valueOf(1), app.server.push.shows.get("m7"));
        JSONObject push = new JSONObject(pushes.get(0));
        assertEquals("Support", push.getString("title"));
        // pext reaches the game as the same string, unparsed.
        assertEquals(pext, push.getString("pext"));
        // The feedback callback gets code 1 and only the inner customer_feedback object.
        assertEquals("1 {\"data\":\"ticket-3\"}", feedback.get(0));
    }
}

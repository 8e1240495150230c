/*
 * Checks two kinds of game reports sent through weltedexAndroidActivity: role data uploaded after
 * a login, which the fake server keeps under the player's open_id, and data points posted to
 * /dot/gameClientEvent, where only a name the server asks to mark is stored in SPUtil preferences
 * as "1".
 */
package com.android.splus.sdk.apiinterface;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** Role data and game events the game reports. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    @Rule
    public AppRun app = new AppRun();

    @Test
    public void roleReachesTheServer() {
        app.launch();
        // Logs in first, since the role is stored under the open_id of the logged-in player.
        weltedexAndroidActivity.SdkLogin(XAndroidUtility.StrEncodeArgs(""));
        app.runUntilQuiet();
        // As the asserts show, the first argument is the level, the second the role id and the
        // last the server name.
        weltedexAndroidActivity.SdkCustomerUpload(XAndroidUtility.StrEncodeArgs("8", "r7", "Hero", "guild", "s1", "Server 1"));
        app.runUntilQuiet();
        JSONObject role = app.server.services.roles.get(UserDataModel.getInstance().open_id);
        assertEquals("r7", role.optString("role_id"));
        assertEquals("8", role.optString("role_level"));
        assertEquals("Server 1", role.optString("server_name"));
    }

    @Test
    public void eventTheServerAsksOnceForIsMarkedOnce() {
        Activity game = app.launch();
        for (String event : new String[]{"tutorial_done", "tutorial_done", "shop_open", ""}) {
            weltedexAndroidActivity.SdkDataPoint(XAndroidUtility.StrEncodeArgs("event", event, "{\"step\":1}", "1700000000"));
        }
        app.runUntilQuiet();
        // The empty name is sent and refused.
        assertEquals(4, app.server.requests.stream().filter(p -> p.equals("/dot/gameClientEvent")).count());
        // Sorted, so the check does not depend on the order the requests finish in.
        assertEquals(Arrays.asList("shop_open", "tutorial_done", "tutorial_done"), app.server.services.events.stream().sorted().collect(Collectors.toList()));
        // Only the event the server asks to mark is kept as "1"; shop_open keeps the default.
        assertEquals("1", SPUtil.get(game, "tutorial_done", ""));
        assertEquals("", SPUtil.get(game, "shop_open", ""));
    }
}

/*
 * Checks the SDK init that launch sets off, each test with a fresh rule whose own server can be
 * told to refuse init and records the request paths it receives. One test refuses init, one reads
 * the state getters after a normal launch, and one posts signed forms straight to the server.
 */
package xclient.platform.weltedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xclient.common.android.XAndroidUtility;

/**
 * The SDK init the game starts in GameAndroid.onCreate: a refused init, the state queries after
 * init, and the request sign the server checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    @Rule
    public AppRun app = new AppRun();

    @Test
    public void refusedInitOnlyToasts() {
        // This must be set before launch, because the init request goes out during launch.
        app.server.start.refuseInit = true;
        app.launch();
        assertTrue(app.server.requests.contains("/games/init"));
        assertNull(AppRun.engineMessage("OnSdkInitSuccess"));
        assertEquals("0", weltedexAndroidActivity.SdkInitStatus(""));
        assertFalse(UserDataModel.getInstance().initSuccess);
        assertTrue(ShadowToast.showedToast("[weltedex]sdkInit failed"));
    }

    @Test
    public void queriesAfterInit() {
        app.launch();
        String[] init = AppRun.engineMessage("OnSdkInitSuccess");
        assertEquals("1", weltedexAndroidActivity.SdkInitStatus(""));
        assertTrue(UserDataModel.getInstance().initSuccess);
        assertEquals(init[1], weltedexAndroidActivity.SdkAdid(""));
        assertEquals(UserDataModel.getInstance().udid, weltedexAndroidActivity.SdkUdid(""));
        // No saved login and no device account on the server.
        assertEquals("0", weltedexAndroidActivity.SdkLoginStatus(""));
        // Values of linkconfig.xml come back trimmed; a key it lacks gives "".
        assertEquals("com.weltedex.zg.gp.GAME", weltedexAndroidActivity.SdkGetLinkConfig(XAndroidUtility.StrEncodeArgs("splash_action")));
        assertEquals("", weltedexAndroidActivity.SdkGetLinkConfig(XAndroidUtility.StrEncodeArgs("no_such_key")));
        assertEquals("USD", weltedexAndroidActivity.SdkPayInfo_currency(""));
        assertEquals("$", weltedexAndroidActivity.SdkPayInfo_currency_price(""));
        // Setting this price text changes the answer from $ to VND, so the symbol is read from
        // this field on each call.
        UserDataModel.getInstance().ayment_currency_price = "12,000.50 VND";
        assertEquals("VND", weltedexAndroidActivity.SdkPayInfo_currency_price(""));
    }

    @Test
    public void serverTakesOnlyTheSignTheSdkComputes() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // The value holds characters that form encoding must escape, and the map also holds a null
        // value; the sign is computed before the sign key itself is added.
        params.put("msg", "a b+c&d=é");
        params.put("skipped", null);
        params.put("sign", UserDataModel.getMD5Sing1(params));
        // The copy keeps the original sign but changes msg, so the sign no longer matches the
        // content.
        HashMap<String, Object> forged = new HashMap<>(params);
        forged.put("msg", "other");
        List<Integer> codes = new ArrayList<>();
        for (HashMap<String, Object> form : new HashMap[]{params, forged}) {
            OkHttp.post("/logs/client", form, new OkCallback() {
                @Override
                public void onResponse(String body) {
                    // Records 1 for a body carrying code 1, 0 for any other body, and -1 for a
                    // failed request.
                    codes.add(body.contains("\"code\":1,") ? 1 : 0);
                }

                @Override
                public void onFailure(String error) {
                    codes.add(-1);
                }
            });
            // Draining after each post makes the callbacks arrive in post order, so codes reads
            // [1, 0] only if the genuine form is accepted and the forged one refused.
            app.runUntilQuiet();
        }
        assertEquals(List.of(1, 0), codes);
    }
}

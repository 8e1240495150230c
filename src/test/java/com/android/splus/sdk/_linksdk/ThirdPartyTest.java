/*
 * Each test launches the app through AppRun and calls weltedexAndroidActivity's static entry
 * points by name, with one packed argument. It then runs the queued work and reads what was sent
 * to the engine, the requests app.server saw, toasts, dialogs, and the intents sent outside the
 * app. Where a provider would answer on the device, the test hands its answer to
 * weltedexSdkControl's activity-result handler or starts the app with the redirect URL, so the
 * SDK's own parsing runs. Some answers are built through library internals, such as
 * GoogleSignInAccount.zaa, or reached by reflection.
 */
package com.android.splus.sdk._linksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.IActivityHandler;
import com.android.splus.sdk.apiinterface.AccountType;
import com.android.splus.sdk.apiinterface.AdjustTpModel;
import com.android.splus.sdk.apiinterface.PayManager;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.FirebaseApp;
import com.tiktok.TikTokBusinessSdk;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;
import xclient.platform.weltedex.android.weltedexSdkControl;

/**
 * Third-party sign-in, share, rewarded video and analytics as the game drives them: engine calls
 * into the launched app, each flow run up to its service (no Google Play services, Facebook, LINE
 * or Play Games app on this device; VK and Twitter sign in through the browser, played by the
 * stand-in server), and the service's answer played back through the SDK's own result path.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {
    @Rule
    public AppRun app = new AppRun();

    private static void engine(String entry, String arg) throws Exception {
        // invoke(null, …) works because the entries are static; an entry missing under that name
        // fails as NoSuchMethodException. engine("SdkLogin", "2") passes "1:2".
        weltedexAndroidActivity.class.getMethod(entry, String.class).invoke(null, XAndroidUtility.StrEncodeArgs(arg));
    }

    private void call(String entry, String arg) throws Exception {
        // Cleared first, so the checks after a call see only the engine messages that call caused.
        UnityPlayer.sentMessages.clear();
        engine(entry, arg);
        app.runUntilQuiet();
    }

    /** What the sign-in screen hands back for a Google account with this ID token. */
    private static Intent googleAccount(String idToken) {
        // The ID token doubles as the account id gid-<token>, so a bind and a later login with the
        // same token name the same account.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("gid-" + idToken, idToken, idToken + "@example.com", null, null, null, null, 4102444800L, "gid-" + idToken, new HashSet<>());
        return new Intent().putExtra("googleSignInAccount", account);
    }

    private void playResult(int requestCode, int resultCode, Intent data) {
        // The result goes straight to the SDK's handler, then the queue runs so any server round
        // trip finishes.
        weltedexSdkControl.GetInstance().ActivityOnActivityResult(requestCode, resultCode, data);
        app.runUntilQuiet();
    }

    private String guestUserKey() throws Exception {
        // A type-1 login; the second field of the success message is the user key that later
        // logins are compared against.
        call("SdkLogin", "1");
        return AppRun.engineMessage("OnSdkLoginSuccess")[1];
    }

    /** Plays the provider's sign-in page in the browser the app opened, then its redirect back into the app. */
    private void signInInBrowser(String provider, String user) {
        // The last outside intent has to be the browser view the sign-in opened. The server's
        // authorize turns its URL into a redirect, which is started in the app.
        Intent browser = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse(app.server.thirdParty.authorize(provider, user, browser.getDataString()))));
        app.runUntilQuiet();
    }

    @Test
    public void googleSignInLogsInAndBindsThroughTheSignInResult() throws Exception {
        app.launch();
        call("SdkLogin", "2");
        // Without Play services the sign-in screen answers at once with a failure.
        assertNotNull(AppRun.engineMessage("OnSdkLoginFailed"));

        // The guest is now the player that Google gets bound to.
        String guest = guestUserKey();
        call("SdkBindUser", "1");
        // The bind waits for the sign-in result, so nothing has succeeded yet.
        assertNull(AppRun.engineMessage("OnSdkBindUserSuccess"));
        // Played under request code 3000; the success JSON holds the bound token under key "1".
        playResult(3000, Activity.RESULT_OK, googleAccount("token-a"));
        assertEquals("token-a", new JSONObject(AppRun.engineMessage("OnSdkBindUserSuccess")[1]).getString("1"));

        call("SdkLogin", "2");
        // Played under code 2000: signing in with the account bound to the guest returns the
        // guest's key.
        playResult(2000, Activity.RESULT_OK, googleAccount("token-a"));
        assertEquals(guest, AppRun.engineMessage("OnSdkLoginSuccess")[1]);
        call("SdkBindUser", "1");
        // The bind check refuses a second Google binding: a toast, and the game hears a failed bind.
        assertNull(AppRun.engineMessage("OnSdkBindUserSuccess"));
        assertEquals("already bound", AppRun.engineMessage("OnSdkBindUserFailed")[1]);
        assertEquals("already bound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLoginAnswersCancelThenLogsInWithAToken() throws Exception {
        app.launch();
        call("SdkLogin", "3");
        assertNotNull(AppRun.engineMessage("OnSdkLoginFailed"));

        // A Facebook login request and token built by hand with the app id the SDK was set up
        // with, played back under request code 64206.
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, new HashSet<>(Arrays.asList("public_profile", "email")),
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user", Arrays.asList("public_profile", "email"), new ArrayList<>(), new ArrayList<>(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(4102444800000L), new Date(), null, null);
        playResult(64206, Activity.RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        String first = AppRun.engineMessage("OnSdkLoginSuccess")[1];
        // guestUserKey() runs after the Facebook login, and the guest it creates has a different
        // key.
        assertNotEquals(guestUserKey(), first);
    }

    @Test
    public void facebookShareReportsEachStep() throws Exception {
        app.launch();
        guestUserKey();
        // A share with its own link logs each step to the server; the first entry carries code
        // 5010 and share type 1.
        PayManager.getInstance().fb_share(AccountType.Share_facebook_link, "https://example.com/event", "Join me");
        app.runUntilQuiet();
        assertEquals("5010 {\"share_type\":\"1\"} 成功", app.server.thirdParty.shareLog.get(0));
        // Facebook's share page is open; the player closes it.
        Dialog page = ShadowDialog.getLatestDialog();
        page.cancel();
        app.runUntilQuiet();
        assertEquals("5023 {\"share_type\":\"1\"} 取消", app.server.thirdParty.shareLog.get(1));

        // A video is picked first; the share starts once the picker hands one back.
        PayManager.getInstance().fb_share(AccountType.Share_facebook_video, "video", "");
        app.runUntilQuiet();
        // The picker went outside; no share step was logged, since no video came back.
        assertEquals(Intent.ACTION_PICK, app.outside.get(app.outside.size() - 1).getAction());
        assertEquals(2, app.server.thirdParty.shareLog.size());

        // Without a link of its own the share asks the server for the game's link and shares that.
        PayManager.getInstance().fb_share(AccountType.Share_facebook_link, "", "");
        app.runUntilQuiet();
        assertEquals("5010 {\"share_type\":\"1\"} 成功", app.server.thirdParty.shareLog.get(2));
    }

    @Test
    public void playGamesAndLineAnswerAsADeviceWithoutThem() throws Exception {
        app.launch();
        // Neither Play Games nor LINE is present, so each login ends in a failure message, not
        // silence.
        call("SdkLogin", AccountType.GooglePlay);
        assertNotNull(AppRun.engineMessage("OnSdkLoginFailed"));

        call("SdkLogin", AccountType.Line);
        assertNotNull(AppRun.engineMessage("OnSdkLoginFailed"));
    }

    @Test
    public void bindTypesGoToTheirOwnSignInAndAFailedBindStaysQuiet() throws Exception {
        app.launch();
        guestUserKey();
        call("SdkBindUser", AccountType.Bind_GooglePlayGames);
        // A Play Games bind fails with a toast.
        assertEquals("Binding failed", ShadowToast.getTextOfLatestToast());

        call("SdkBindUser", AccountType.Bind_Line);
        // The LINE bind stops after the bind check: no engine message, and no request under
        // /tpUsers/bind.
        assertTrue(AppRun.engineMessages().isEmpty());
        assertTrue(app.server.requests.contains("/tpUsers/checkBind"));
        assertTrue(app.server.requests.stream().noneMatch(path -> path.startsWith("/tpUsers/bind")));
    }

    @Test
    public void vkSignsInThroughTheBrowserAndBinds() throws Exception {
        app.launch();
        call("SdkLogin", AccountType.VK);
        // vk-ann signs in first and gets a new user, whose key must differ from the guest's.
        signInInBrowser("vk", "vk-ann");
        String ann = AppRun.engineMessage("OnSdkLoginSuccess")[1];

        String guest = guestUserKey();
        call("SdkBindUser", AccountType.Bind_VK);
        signInInBrowser("vk", "vk-bob");
        // The bound VK user comes back under key "14"; a later VK login as vk-bob returns the
        // guest.
        assertEquals("vk-bob", new JSONObject(AppRun.engineMessage("OnSdkBindUserSuccess")[1]).getString("14"));
        call("SdkLogin", AccountType.VK);
        signInInBrowser("vk", "vk-bob");
        assertEquals(guest, AppRun.engineMessage("OnSdkLoginSuccess")[1]);
        assertNotEquals(ann, guest);
    }

    @Test
    public void twitterSignsInWithTheVerifierOfItsChallengeAndBinds() throws Exception {
        app.launch();
        call("SdkLogin", AccountType.Twitter);
        signInInBrowser("twitter", "tw-ann");
        String ann = AppRun.engineMessage("OnSdkLoginSuccess")[1];

        String guest = guestUserKey();
        call("SdkBindUser", AccountType.Bind_Twitter);
        signInInBrowser("twitter", "tw-bob");
        // The bound Twitter user comes back under key "11".
        assertEquals("tw-bob", new JSONObject(AppRun.engineMessage("OnSdkBindUserSuccess")[1]).getString("11"));
        call("SdkLogin", AccountType.Twitter);
        signInInBrowser("twitter", "tw-bob");
        assertEquals(guest, AppRun.engineMessage("OnSdkLoginSuccess")[1]);
        assertNotEquals(ann, guest);
    }

    @Test
    public void twitterCallbackForAnotherRequestIsRefused() throws Exception {
        app.launch();
        call("SdkLogin", AccountType.Twitter);
        // A callback whose state is not the one the login sent: it is refused before any /tpUsers/
        // request, and the game hears a failed login.
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("weltedextwitter://callback?code=abc&state=band")));
        app.runUntilQuiet();
        assertNotNull(AppRun.engineMessage("OnSdkLoginFailed"));
        assertTrue(app.server.requests.stream().noneMatch(path -> path.startsWith("/tpUsers/")));
    }

    @Test
    public void vkVerifierIsAValidPkceVerifierOfItsChallenge() throws Exception {
        VkSdkModel vk = VkSdkModel.getInstance();
        // The verifier must be 43 to 128 characters of letters, digits and . _ ~ -. The challenge
        // must be the SHA-256 of its ASCII bytes in unpadded URL-safe Base64 on one line; a
        // 32-byte digest encodes to 43 characters.
        assertTrue(vk.codeVerifier, vk.codeVerifier.matches("[A-Za-z0-9._~-]{43,128}"));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(vk.codeVerifier.getBytes("US-ASCII"));
        assertEquals(Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), vk.codeChallenge);
    }

    @Test
    public void rewardedVideoStartsAfterLoginAndAnswersThatNoAdIsReady() throws Exception {
        app.launch();
        // An app key is set before login, so the rewarded-video setup runs and reports
        // /logs/ironsourcesDot.
        UserDataModel.getInstance().is_sdk_appkey = "app-key";
        List<String> states = new ArrayList<>();
        PayManager.getInstance().setIronsourceCallBack((code, msg) -> states.add(code));
        guestUserKey();
        assertTrue(app.server.requests.contains("/logs/ironsourcesDot"));

        List<String> results = new ArrayList<>();
        PayManager.getInstance().showRewardedVideo(new HashMap<>(), "daily_bonus", (code, msg) -> results.add(code));
        app.runUntilQuiet();
        // With no ad loaded, the state callback last heard Is_Uninitialized and the show callback
        // was never called.
        assertEquals(AccountType.Is_Uninitialized, states.get(states.size() - 1));
        assertTrue(results.isEmpty());
        assertEquals("Buffering Ads. Please wait and try again later.", ShadowToast.getTextOfLatestToast());
        // Only a toast answers the player; no /ironsources/ endpoint is called.
        assertTrue(app.server.requests.stream().noneMatch(path -> path.startsWith("/ironsources/")));
    }

    @Test
    public void analyticsStartWithTheAppAndTikTokTracksTheServersEvents() throws Exception {
        // The server's start answer lists a TikTok event, which the SDK tracks later with its
        // content as JSON.
        app.server.start.events.put(new JSONObject().put("report_channel", "tiktok").put("event_code", "reach_level")
                .put("event_content", new JSONObject().put("level", "3")));
        app.launch();
        // Firebase is set up at launch, and TikTok records install and launch with empty content.
        assertFalse(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty());
        assertTrue(TikTokBusinessSdk.trackedEvents.contains("Install|{}"));
        assertTrue(TikTokBusinessSdk.trackedEvents.contains("Launch App|{}"));
        // Adjust checks the INTERNET permission, which Robolectric grants only once the app has
        // started (AppRun), so it is started again as the Application starts it. Its attribution
        // answer, played through the listener the SDK set, brings the adid, which is kept and
        // reported to the server.
        AdjustTpModel.getInstance().initAdjust(RuntimeEnvironment.getApplication());
        Field handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = "adid-1";
        ((IActivityHandler) handler.get(Adjust.getDefaultInstance())).getAdjustConfig().onAttributionChangedListener.onAttributionChanged(attribution);
        app.runUntilQuiet();
        assertEquals("adid-1", UserDataModel.getInstance().adid);
        assertTrue(app.server.requests.contains("/devices/dataSync"));

        guestUserKey();
        // The SDK asks for the event list ten seconds after login.
        for (int i = 0; i < 150 && !app.server.requests.contains("/dot/eventGet"); i++) {
            // At most 150 polls of 100 ms, 15 seconds, which is longer than the ten-second delay
            // without always sleeping that long.
            Thread.sleep(100);
        }
        app.runUntilQuiet();
        // Name and content are joined by "|", so level 3 reads reach_level|{"level":"3"}; the
        // failure message lists everything tracked.
        assertTrue(TikTokBusinessSdk.trackedEvents.toString(), TikTokBusinessSdk.trackedEvents.contains("reach_level|{\"level\":\"3\"}"));
    }
}

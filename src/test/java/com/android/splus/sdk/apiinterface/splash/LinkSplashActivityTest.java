/*
 * Tests LinkSplashActivity's video splash and how it hands off to the game. The activity is built
 * with Robolectric. The test checks the raw clip path on the VideoView shadow and fires the
 * completion listener by hand. assertHandsOffToTheGame checks the started intent's action, the
 * activity that action resolves to, and that the splash is finishing. Flags on UserDataModel that
 * are set before the build choose a different clip or skip the video.
 */
package com.android.splus.sdk.apiinterface.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import xclient.platform.weltedex.android.AppRun;

/** The video splash: plays its clip, then opens the game named by splash_action. */
@RunWith(RobolectricTestRunner.class)
public class LinkSplashActivityTest {
    @Rule
    public AppRun app = new AppRun();

    /**
     * Resolving through the package manager shows that the action reaches the game activity
     * declared in the manifest, and not only that some intent was started.
     */
    private static void assertHandsOffToTheGame(LinkSplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.weltedex.zg.gp.GAME", next.getAction());
        assertEquals("com.weltedex.zg.gp.GameAndroid", splash.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void videoPlaysThenTheGameOpens() {
        LinkSplashActivity splash = Robolectric.buildActivity(LinkSplashActivity.class).setup().get();
        CustomVideoView view = splash.findViewById(ResourceUtils.getId(splash, "customVV"));
        ShadowVideoView video = shadowOf(view);
        assertEquals(ResourceUtils.getRawResourcePath(splash, "splash_b_pro"), video.getVideoPath());
        assertTrue(view.isPlaying());
        // Nothing is started while the clip is still playing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        video.getOnCompletionListener().onCompletion(null);
        // Drains the main looper after completion so any posted hand-off runs before the check.
        ShadowLooper.idleMainLooper();
        assertHandsOffToTheGame(splash);
        // A second completion does not open the game again.
        video.getOnCompletionListener().onCompletion(null);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void vietnameseBuildPlaysItsOwnClip() {
        // With show_vn set to "1", the splash plays splash_vi_b_pro instead of splash_b_pro.
        UserDataModel.getInstance().show_vn = "1";
        LinkSplashActivity splash = Robolectric.buildActivity(LinkSplashActivity.class).setup().get();
        CustomVideoView view = splash.findViewById(ResourceUtils.getId(splash, "customVV"));
        assertEquals(ResourceUtils.getRawResourcePath(splash, "splash_vi_b_pro"), shadowOf(view).getVideoPath());
    }

    @Test
    public void noSplashOpensTheGameAtOnce() {
        // With not_splash set to "1", the hand-off happens during setup, without any completion
        // call.
        UserDataModel.getInstance().not_splash = "1";
        LinkSplashActivity splash = Robolectric.buildActivity(LinkSplashActivity.class).setup().get();
        assertHandsOffToTheGame(splash);
    }
}

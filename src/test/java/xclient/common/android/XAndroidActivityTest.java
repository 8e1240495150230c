/*
 * Drives XAndroidActivity under Robolectric and judges each engine job by what the activity adds
 * to its view tree, by the dialogs, toasts and intents it raises, and by the messages recorded in
 * UnityPlayer.sentMessages. Calls from the engine go in through the static Do… and XAndroidWrap
 * methods, with argument strings packed by enc and sdk. Work those calls post to the UI thread
 * runs only when the paused main looper is idled. Most checks therefore come after idle(),
 * idleUntilSent or awaitToast.
 */
package xclient.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine's jobs, each run through an XAndroidActivity, checked by what reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class XAndroidActivityTest
{
	/**
	 * Kept past setup so resolutionChangeReachesTheEngineOnce can push configuration changes
	 * through the same activity.
	 */
	private ActivityController<XAndroidActivity> controller;
	private XAndroidActivity activity;

	@Before
	public void launch()
	{
		// Cleared before setup, not after, so the messages the activity sends while starting (the
		// splash one) stay visible to the tests.
		UnityPlayer.sentMessages.clear();
		controller = Robolectric.buildActivity(XAndroidActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Builds a message as the engine receives it: object XGame, method OnSdkMessage, then the
	 * packed event name and args, e.g. sdk("OnSplashShow", "false") gives
	 * "XGame|OnSdkMessage|12:OnSplashShow5:false".
	 */
	private static String sdk(String... methodAndArgs)
	{
		return "XGame|OnSdkMessage|" + XAndroidUtility.StrEncodeArgs(methodAndArgs);
	}

	private static String enc(String... args)
	{
		return XAndroidUtility.StrEncodeArgs(args);
	}

	/**
	 * Runs only tasks already due; delayed tasks need idleFor to advance the looper clock.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what other threads hand to the UI thread until the engine has the message. */
	private static void idleUntilSent(String message) throws InterruptedException
	{
		// Up to 300 rounds of 10 ms, about 3 s of real time, for messages produced on other
		// threads and posted to the main looper.
		for(int i = 0; i < 300 && !UnityPlayer.sentMessages.contains(message); i++)
		{
			Thread.sleep(10);
			idle();
		}
		// The message is the assertion text, so a timeout names what never arrived.
		assertTrue(message, UnityPlayer.sentMessages.contains(message));
	}

	@Test
	public void splashShownAtStartAndHiddenWhenEngineReady()
	{
		// Sent during setup in launch(); in the packed form, 12 is the length of "OnSplashShow"
		// and 4 that of "true".
		assertTrue(UnityPlayer.sentMessages.contains("XGame|OnSdkMessage|12:OnSplashShow4:true"));
		// The splash is the first child of the player's view group.
		ImageView splash = (ImageView)activity.mUnityPlayer.getChildAt(0);
		assertNotNull("ic_splash loaded", ((BitmapDrawable)splash.getDrawable()).getBitmap());

		// An empty packed string decodes to no arguments.
		XAndroidActivity.DoEngineReady("");
		idle();
		// indexOfChild gives -1 once the splash has been removed from the player.
		assertEquals(-1, activity.mUnityPlayer.indexOfChild(splash));
		assertTrue(UnityPlayer.sentMessages.contains(sdk("OnSplashShow", "false")));
	}

	@Test
	public void transitionVideoOverlay() throws Exception
	{
		File video = new File(activity.getCacheDir(), "transition.mp4");
		try(FileOutputStream out = new FileOutputStream(video))
		{
			// The bytes are never read as video, because Robolectric's media shadows answer by
			// data source name.
			out.write(new byte[64]);
		}
		// Robolectric's media classes know a source by name: the opened file is called "transition".
		DataSource.setFileDescriptorTransform((fd, offset) -> "transition");
		// This name matches the transform above, so the metadata and media info registered next
		// apply to the file the activity opens.
		DataSource source = DataSource.toDataSource("transition");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1080");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");
		// A duration of 500 ms and no preparation delay, so playback ends once the looper clock
		// moves 500 ms.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(500, 0));

		XAndroidActivity.DoTransitionSetAlpha(enc("0.5"));
		XAndroidActivity.DoTransitionSetSpeed(enc("2"));
		// Colour components arrive as 0–255 and are stored as 0–1: 255 gives 1 and 51 gives 0.2,
		// which is not exact in float, hence the tolerance on KeyBlue.
		XAndroidActivity.DoTransitionSetKeyColor(enc("255", "0", "51"));
		// Five values; the first lands in Cutoff and the fifth in DespillLuma.
		XAndroidActivity.DoTransitionSetRenderArgs(enc("0.1", "0.2", "0.3", "0.4", "0.5"));
		XAndroidActivity.DoTransitionSetRenderTag(enc("SplitAlpha"));
		XAndroidActivity.DoTransitionShow(enc(video.getPath(), "false"));
		idle();
		GLChromaKeyParam p = activity.GetTransitionParam();
		assertEquals(0.5f, p.FadeAlpha, 0f);
		assertEquals(2f, p.PlaySpeed, 0f);
		assertEquals(1f, p.KeyRed, 0f);
		assertEquals(0.2f, p.KeyBlue, 1e-6f);
		assertEquals(0.1f, p.Cutoff, 0f);
		assertEquals(0.5f, p.DespillLuma, 0f);
		assertTrue(p.isRenderTag(GLChromaKeyRender.RENDER_TAG_SPLITALPHA));
		// The splash is still child 0 because the engine never reported ready in this test, so the
		// overlay sits at 1.
		GLChromaKeyView view = (GLChromaKeyView)activity.mUnityPlayer.getChildAt(1);

		// Robolectric draws no TextureView, so the surface a hardware window gives is handed in.
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 540, 960);
		// Playback starts only once a surface exists, and the begin message comes from another
		// thread.
		idleUntilSent(sdk("OnTransitionVideoBegin", "true"));
		// Moves the looper clock by the 500 ms duration registered above, so the player reaches
		// completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(UnityPlayer.sentMessages.contains(sdk("OnTransitionVideoEnd", "true")));

		XAndroidActivity.DoTransitionHide("");
		idle();
		assertEquals(-1, activity.mUnityPlayer.indexOfChild(view));
		// Hiding both detaches the view and releases it.
		assertTrue(view.isReleased());
	}

	@Test
	public void transitionArgsOfWrongCountAreIgnored()
	{
		// Two colour components and four render args are wrong counts, so KeyGreen keeps 1 and
		// Cutoff keeps 0.
		XAndroidActivity.DoTransitionSetKeyColor(enc("255", "0"));
		XAndroidActivity.DoTransitionSetRenderArgs(enc("1", "2", "3", "4"));
		// "0.5" is not in the packed form, so it decodes to no arguments and FadeAlpha stays 1.
		XAndroidActivity.DoTransitionSetAlpha("0.5");
		XAndroidActivity.DoTransitionShow(enc(new File(activity.getCacheDir(), "none.mp4").getPath()));
		idle();
		GLChromaKeyParam p = activity.GetTransitionParam();
		assertEquals(1f, p.KeyGreen, 0f);
		assertEquals(0f, p.Cutoff, 0f);
		assertEquals(1f, p.FadeAlpha, 0f);
		// Only the splash remains: a missing file adds no overlay.
		assertEquals(1, activity.mUnityPlayer.getChildCount());
	}

	@Test
	public void notchFitReportsTheCutout()
	{
		// The manufacturer comes back as the second argument of OnNotchFit.
		ShadowBuild.setManufacturer("Acme");
		// Robolectric's window manager knows no display cutout: after each layout the window gets
		// the insets of a device with a top notch of 120 x 80 px.
		final View decor = activity.getWindow().getDecorView();
		decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			InsetsController insets = decor.getViewRootImpl().getInsetsController();
			InsetsState state = new InsetsState(insets.getState(), true);
			// Safe inset of 80 at the top, bounding rect 100..220 by 0..80, so the notch is 120
			// wide and 80 high, matching "80" and "120" in the expected message.
			state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 220, 80), null, null));
			insets.onStateChanged(state);
			// Makes the view root recompute its window insets from the state just set.
			ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "getWindowInsets", ReflectionHelpers.ClassParameter.from(boolean.class, true));
		});
		XAndroidWrap.OnNotchFit("");
		idle();
		assertTrue(UnityPlayer.sentMessages.contains(sdk("OnNotchFit", "true", "Acme", "80", "0", "120")));
	}

	@Test
	public void webViewOverlay()
	{
		XAndroidWrap.WebViewCreate();
		idle();
		assertTrue(UnityPlayer.sentMessages.contains(sdk("OnWebViewCreate")));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The web layer is added on top, as the last child of the content view.
		FrameLayout layer = (FrameLayout)content.getChildAt(content.getChildCount() - 1);
		WebView web = (WebView)layer.getChildAt(0);
		// It is created hidden; WebViewSetVisibility shows it.
		assertEquals(View.GONE, web.getVisibility());

		XAndroidWrap.WebViewSetMargins(10, 20, 30, 40);
		XAndroidWrap.WebViewSetVisibility(true);
		XAndroidWrap.WebViewLoadUrl("https://example.com/news");
		idle();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)web.getLayoutParams();
		// Margins in the order left, top, right, bottom, compared as one Rect so all four are
		// checked in one assertion.
		assertEquals(new Rect(10, 20, 30, 40), new Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());

		XAndroidWrap.WebViewDestroy();
		idle();
		// Destroy detaches the whole layer, not only the WebView.
		assertNull(layer.getParent());
	}

	/**
	 * Robolectric's activity manager gives no memory figures per process; this one gives 50 MB.
	 */
	@Implements(ActivityManager.class)
	public static class ShadowProcessMemory extends ShadowActivityManager
	{
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
		{
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			// PSS fields count kilobytes, so 50 * 1024 is the 50 MB reported as the fourth figure
			// of CheckMemoryStatus.
			info.dalvikPss = 50 * 1024;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	@Config(shadows = ShadowProcessMemory.class)
	public void deviceInformation()
	{
		assertEquals(activity.getFilesDir().getAbsolutePath(), XAndroidWrap.GetAppDocumentDir());
		// With external storage not mounted, the external document dir falls back to the internal
		// files dir.
		assertEquals(activity.getFilesDir().getAbsolutePath(), XAndroidWrap.GetAppExternalDocumentDir());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(activity.getExternalFilesDir("").getAbsolutePath(), XAndroidWrap.GetAppExternalDocumentDir());
		assertEquals(activity.getCacheDir().getAbsolutePath(), XAndroidWrap.GetTempDirectory());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4096 << 20 bytes is 4096 MB; figures are reported in MB with six decimals.
		memory.totalMem = 4096L << 20;
		memory.availMem = 1024L << 20;
		memory.threshold = 256L << 20;
		shadowOf((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// Robolectric's StatFs blocks are 4096 bytes: 2560 available blocks make 10,485,760 bytes,
		// i.e. the "10" MB expected below.
		ShadowStatFs.registerStats("/data/game", 10000, 3000, 2560);
		// The engine splits the figures at commas, whatever the device's decimal mark.
		Locale.setDefault(Locale.GERMANY);
		// Under German formatting the figures would carry decimal commas; the expected dots show
		// the formatting ignores the default locale.
		assertEquals("4096.000000,1024.000000,256.000000,50.000000", XAndroidWrap.CheckMemoryStatus());
		assertEquals("10", XAndroidWrap.GetDiskSpaceFreeSize("/data/game"));
		// The default locale is global to the JVM, so it is set back for later assertions.
		Locale.setDefault(Locale.US);
		assertEquals(Build.VERSION.SDK_INT, XAndroidWrap.GetCurrentApiVersion());
		ShadowBuild.setManufacturer("Acme");
		assertEquals("Acme", XAndroidWrap.GetManufacturer());
		String uuid = XAndroidWrap.GetUUID();
		// Parsing and reprinting the value shows it is in canonical UUID form; the next line shows
		// each call gives a new one.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertFalse(uuid.equals(XAndroidWrap.GetUUID()));
		assertFalse(XAndroidWrap.IsEmulator());
		// A hardware name the Android emulator reports.
		ShadowBuild.setHardware("ranchu");
		assertTrue(XAndroidWrap.IsEmulator());
		assertEquals(0, XAndroidWrap.IsDeviceEmulator(10, 0));
	}

	@Test
	public void messageWindowToastAndBackKey() throws Exception
	{
		XAndroidWrap.MessageWnd("disk full", "Error");
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("disk full", shadowOf(dialog).getMessage().toString());
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		// The dialog can't be dismissed with back; only its button leads on.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
		Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		// The test manifest may have no launcher intent, in which case the activity class itself
		// is expected.
		String entry = launcher != null ? launcher.getComponent().getClassName() : XAndroidActivity.class.getName();
		assertEquals(entry, restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// The positive button restarts the app in a cleared task and kills the current process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// true gives a short toast and false a long one; the text is "[title]message".
		XAndroidWrap.MessageBox("saved", "Info", true);
		// Toast counts add up across calls, so the second awaitToast waits for 2.
		assertEquals(Toast.LENGTH_SHORT, awaitToast(1).getDuration());
		assertEquals("[Info]saved", ShadowToast.getTextOfLatestToast());
		XAndroidWrap.MessageBox("saved", "Info", false);
		assertEquals(Toast.LENGTH_LONG, awaitToast(2).getDuration());

		XAndroidWrap.onBackPressed();
		idle();
		// The back key uses its own engine method with an empty argument, not OnSdkMessage.
		assertTrue(UnityPlayer.sentMessages.contains("XGame|OnBackKeyPressed|"));
	}

	private static Toast awaitToast(int count) throws InterruptedException
	{
		// Toasts come from other threads; the exact count check makes an extra toast fail too.
		for(int i = 0; i < 300 && ShadowToast.shownToastCount() < count; i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertEquals(count, ShadowToast.shownToastCount());
		return ShadowToast.getLatestToast();
	}

	@Test
	public void resolutionChangeReachesTheEngineOnce()
	{
		// In multi-window mode the size comes from the configuration's dp values.
		shadowOf(activity).setInMultiWindowMode(true);
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.screenWidthDp = 400;
		config.screenHeightDp = 300;
		config.densityDpi = 320;
		// 400 dp at 320 dpi is 400 × 320 / 160 = 800 px, and 300 dp is 600 px; the repeated
		// identical change must not notify again.
		controller.configurationChange(config);
		controller.configurationChange(config);
		assertEquals(800, XAndroidActivity.GetDeviceWidth());
		assertEquals(600, XAndroidWrap.GetDeviceHeight());
		assertEquals(800, activity.mUnityPlayer.getView().getLayoutParams().width);
		assertEquals(1, UnityPlayer.sentMessages.stream().filter("XGame|OnApplicationResolution|"::equals).count());
		shadowOf(activity).setInMultiWindowMode(false);
		controller.configurationChange(config);
		// Outside multi-window the width follows the device rect, and the changed size sends a
		// second notification.
		assertEquals(XAndroidUtility.GetDeviceRect(activity).x, XAndroidActivity.GetDeviceWidth());
		assertEquals(2, UnityPlayer.sentMessages.stream().filter("XGame|OnApplicationResolution|"::equals).count());
	}
}

/*
 * Hosts the Unity player in an Android activity and layers two native overlays over it: a splash
 * image shown from creation until the engine reports ready, and a chroma-keyed transition video
 * view. Callers use the static Do* entry points, which post a message code and string payload to
 * the activity's Handler. OnActivityMessage then decodes the payload into arguments and routes it
 * to the splash, notch, exit or transition methods. Transition settings live in one shared
 * parameter object and are pushed to the view whenever it exists. Results go back to Unity through
 * SendToUnityGameRoot, and the static screen size sizes both overlays and the bitmap sampling.
 */
package xclient.common.android;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.unity3d.player.IUnityPlayerLifecycleEvents;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XAndroidActivity extends UnityPlayerActivity implements IUnityPlayerLifecycleEvents
{
	/**
	 * Message codes read by OnActivityMessage. ACTIVITY_MESSAGE_USER has no case in the switch
	 * there, so it is ignored unless a subclass overrides OnActivityMessage.
	 */
	public static final int ACTIVITY_MESSAGE_EXIT = 1;
	public static final int ACTIVITY_MESSAGE_BACKPRESSED = 11;
	public static final int ACTIVITY_MESSAGE_ENGINE_READY = 12;
    public static final int ACTIVITY_MESSAGE_NOTCHFIT = 13;
    public static final int ACTIVITY_MESSAGE_NOTCHFIT_UNUSE = 14;
	public static final int ACTIVITY_MESSAGE_TRANSITION_SHOW = 15;
	public static final int ACTIVITY_MESSAGE_TRANSITION_HIDE = 16;
	public static final int ACTIVITY_MESSAGE_TRANSITION_ALPHA = 17;
	public static final int ACTIVITY_MESSAGE_TRANSITION_KEY_COLOR = 18;
	public static final int ACTIVITY_MESSAGE_TRANSITION_RENDER_ARGS = 19;
	public static final int ACTIVITY_MESSAGE_TRANSITION_RENDER_TAG = 20;
	public static final int ACTIVITY_MESSAGE_TRANSITION_SPEED = 21;
	public static final int ACTIVITY_MESSAGE_USER = 100;

	/**
	 * Kept static so static callers and bitmap sampling can read it. It is written in onCreate and
	 * again in onConfigurationChanged when the size really changes.
	 */
	public static int screenWidth;	//设备宽度
	public static int screenHeight;
	/**
	 * Optional splash path inside the APK assets. It is read when the splash bitmap is built,
	 * first in onCreate; when null, the mipmap resource ic_splash is used instead.
	 */
	public static String splashInAssetsPath;
	
	private ImageView mSplashView = null;
	private Bitmap mSplashBitmap = null;
	/**
	 * Settings are held apart from the view, so values set while no transition is shown are
	 * applied by ApplyChromaKeyParams when OnTransitionShow creates the view.
	 */
	private GLChromaKeyParam mTransitionParam = new GLChromaKeyParam();
	/**
	 * Null whenever no transition is shown; OnTransitionShow creates it and OnTransitionHide
	 * clears it on the UI thread.
	 */
	private GLChromaKeyView mTransitionView = null;

	public GLChromaKeyParam GetTransitionParam()
	{
		return mTransitionParam;
	}
	public boolean IsUnityPlayerValid()
	{
		return mUnityPlayer != null;
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.i("Unity", "------------------------------------------------------------");
		Log.i("Unity", "[XAndroidActivity] onCreate | begin");
		// The status bar height is only used in the log line below.
		final int statusBarHeight = GetStatusBarHeight();
		setViewSystemUiVisibility();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		XAndroidWrap.InitActivity(this);
		// The size is read before super.onCreate, so the static fields are already set when the
		// splash is added at full size after the Unity player exists.
		Point deviceRect = XAndroidUtility.GetDeviceRect(this);
		screenWidth = deviceRect.x;
		screenHeight = deviceRect.y;
		Log.i("Unity", "[XAndroidActivity] deviceRect="+ screenWidth + "x" + screenHeight +" statusBarHeight=" + statusBarHeight);
		Log.i("Unity", "------------------------------------------------------------");
		super.onCreate(savedInstanceState);
		Log.i("Unity", "------------------------------------------------------------");
		// Must come after super.onCreate, because the splash is added as a child of mUnityPlayer.
		OnSplashShow(true);
		Log.i("Unity", "[XAndroidActivity] onCreate | end");
		Log.i("Unity", "------------------------------------------------------------");
	}
	public void OnTest()
	{
		// Sets the transition alpha to 0 through the same path a Unity call would use.
		OnTransitionSetAlpha("0");
	}
	@Override
	public void onUnityPlayerUnloaded() {
		super.onUnityPlayerUnloaded();
	}
	@Override
	public void onUnityPlayerQuitted() {
		super.onUnityPlayerQuitted();
	}
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		int width = screenWidth;
		int height = screenHeight;
		// In multi-window or picture-in-picture mode the size comes from the configuration;
		// otherwise the full device size is read again. Example: densityDpi 480 gives density 3.0,
		// and screenWidthDp 360 gives 360*3+0.5 = 1080.5, which truncates to 1080, so the +0.5
		// rounds to the nearest pixel.
		if(isInMultiWindowMode() || isInPictureInPictureMode())
		{
			float density = newConfig.densityDpi/160f;
			width =(int)(newConfig.screenWidthDp * density + 0.5F);
			height= (int)(newConfig.screenHeightDp * density + 0.5F);
		}
		else
		{
			Point deviceRect = XAndroidUtility.GetDeviceRect(this);
			width = deviceRect.x;
			height = deviceRect.y;
		}
		// Unity's view is resized and Unity gets "OnApplicationResolution" only on a real change,
		// so repeated configuration events with the same size do nothing.
		if(width != screenWidth || height != screenHeight)
		{
			screenWidth = width;
			screenHeight = height;
			mUnityPlayer.getView().getLayoutParams().width = screenWidth;
			mUnityPlayer.getView().getLayoutParams().height = screenHeight;
			SendToUnityGameRoot("OnApplicationResolution", "");
		}
		Log.i("Unity", "-------------------------------deviceRect="+ screenWidth + "x" + screenHeight);
	}
	public void LogI(final String title, final String value)
	{
		// A null value is logged as an empty string after the separator.
		Log.i("Unity", title + " | " + ((value == null)?"":value));
	}
	/**
	 * Reached through ACTIVITY_MESSAGE_BACKPRESSED and only forwards the event to Unity.
	 */
	protected void onBackKeyPressed()
	{
		Log.i("Unity", "XAndroidActivity_onBackKeyPressed");
		SendToUnityGameRoot("OnBackKeyPressed", "");
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Keeps the transition view's pause and resume state in step with the activity's.
		if(mTransitionView != null)
		{
			mTransitionView.onPause();
		}
	}
	@Override
	protected void onResume()
	{
		// Immersive flags are applied again on every resume, focus gain and volume key release,
		// because the system can show the bars again in between.
		setViewSystemUiVisibility();
		super.onResume();
		if(mTransitionView != null)
		{
			mTransitionView.onResume();
		}
	}
	@Override
	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
	}
	@Override
	public boolean onKeyUp(final int keyCode,final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			//当进行VolumeUI调节时，ye隐藏掉NavigationBar
			setViewSystemUiVisibility();
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
	{
		if(hasFocus)
		{
			setViewSystemUiVisibility();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * A Handler built with no looper binds to the thread that creates the activity, the main
	 * thread, so every message is handled there. Overriding dispatchMessage sends all messages,
	 * including posted callbacks, to OnActivityMessage.
	 */
	private Handler m_activityHandler = new Handler(){
		@Override
		public void dispatchMessage(final Message msg)
		{
			OnActivityMessage(msg);
		}
	};
	/**
	 * Posts with no payload. For codes whose case needs msg.obj, the case then does nothing.
	 */
	public void SendActivityMessage(final int what)
	{
		m_activityHandler.sendEmptyMessage(what);
	}

	/**
	 * The payload goes in msg.obj. The transition cases cast it to String, so a caller must pass a
	 * String for those codes.
	 */
	public void SendActivityMessage(final int what, final Object oArg)
	{
		Message msg = new Message();
		msg.obj = oArg;
		msg.what = what;
		m_activityHandler.sendMessage(msg);
	}
	/**
	 * The payload cases need a minimum argument count after decoding: show 2 (path, loop flag),
	 * alpha 1, key color 3 (r, g, b), render args 5, tag 1, speed 1. A short array logs an error
	 * and returns without calling the handler. NOTCHFIT uses obj.toString() as is.
	 */
	protected void OnActivityMessage(final Message msg)
	{
		switch(msg.what)
		{
			case ACTIVITY_MESSAGE_BACKPRESSED:
			{
				onBackKeyPressed();
			}
			break;
			case ACTIVITY_MESSAGE_ENGINE_READY:
			{
				OnMsg_EngineReady();
			}
			break;
			case ACTIVITY_MESSAGE_NOTCHFIT_UNUSE:
			{
				OnNotchFitUnUse();
			}
			break;
			case ACTIVITY_MESSAGE_NOTCHFIT:
			{
				if(msg.obj != null) {
					OnNotchFit(msg.obj.toString());
				}
			}
			break;
			case ACTIVITY_MESSAGE_EXIT:
			{
				OnExit();
			}
			break;
			case ACTIVITY_MESSAGE_TRANSITION_SHOW:
			{
				if(msg.obj != null) {
					String args = (String)msg.obj;
					LogI("transitionShow", args);
					final String[] sArgs = XAndroidUtility.StrDecodeArgs(args);
					if(sArgs.length < 2) {
						Log.e("Unity", "transitionShow | wrong args");
						return;
					}
					OnTransitionShow(sArgs[0], sArgs[1]);
				}
			}
			break;
			case ACTIVITY_MESSAGE_TRANSITION_HIDE:
			{
				OnTransitionHide();
			}
			break;
			case ACTIVITY_MESSAGE_TRANSITION_ALPHA:
			{
				if(msg.obj != null) {
					final String args = (String)msg.obj;
					LogI("transitionAlpha", args);
					final String[] sArgs = XAndroidUtility.StrDecodeArgs(args);
					if(sArgs.length < 1) {
						Log.e("Unity", "transitionAlpha | wrong args");
						return;
					}
					OnTransitionSetAlpha(sArgs[0]);
				}
			}
			break;
			case ACTIVITY_MESSAGE_TRANSITION_KEY_COLOR:
			{
				if(msg.obj != null) {
					final String args = (String)msg.obj;
					LogI("transitionKeyColor", args);
					final String[] sArgs = XAndroidUtility.StrDecodeArgs(args);
					if(sArgs.length < 3) {
						Log.e("Unity", "transitionKeyColor | wrong args");
						return;
					}
					OnTransitionSetKeyColor(sArgs[0], sArgs[1], sArgs[2]);
				}
			}
			break;
			case ACTIVITY_MESSAGE_TRANSITION_RENDER_ARGS:
			{
				if(msg.obj != null) {
					final String args = (String)msg.obj;
					LogI("transitionRenderArgs", args);
					final String[] sArgs = XAndroidUtility.StrDecodeArgs(args);
					if(sArgs.length < 5) {
						Log.e("Unity", "transitionRenderArgs | wrong args");
						return;
					}
					OnTransitionSetRenderParam(sArgs[0], sArgs[1], sArgs[2], sArgs[3], sArgs[4]);
				}
			}
			break;
			case ACTIVITY_MESSAGE_TRANSITION_RENDER_TAG:
			{
				if(msg.obj != null) {
					final String args = (String)msg.obj;
					LogI("transitionRenderTag", args);
					final String[] sArgs = XAndroidUtility.StrDecodeArgs(args);
					if(sArgs.length < 1) {
						Log.e("Unity", "transitionRenderTag | wrong args");
						return;
					}
					OnTransitionSetRenderTag(sArgs[0]);
				}
			}
			break;
			case ACTIVITY_MESSAGE_TRANSITION_SPEED:
			{
				if(msg.obj != null) {
					final String args = (String)msg.obj;
					LogI("transition speed", args);
					final String[] sArgs = XAndroidUtility.StrDecodeArgs(args);
					if(sArgs.length < 1) {
						Log.e("Unity", "transition speed | wrong args");
						return;
					}
					OnTransitionSetSpeed(sArgs[0]);
				}
			}
			break;
		}
	}
	/**
	 * The engine reporting ready is what removes the splash.
	 */
	protected void OnMsg_EngineReady()
	{
		OnSplashShow(false);
	}
    protected void OnNotchFitUnUse()
    {
        XAndroidWrap.NotchFitUnUse();
    }
    protected void OnNotchFit(final String args)
    {
        XAndroidWrap.NotchFit(args);
    }
	protected void OnExit()
	{
		XAndroidWrap.Exit();
	}
	public static int GetDeviceWidth()
	{
		return screenWidth;
	}
	public static int GetDeviceHeight()
	{
		return screenHeight;
	}
	/**
	 * The event name and its args are packed into one string by StrEncodeMethodWithArg and
	 * delivered to the Unity method OnSdkMessage. Splash and transition video events are reported
	 * this way.
	 */
	public static void SendToUnityCallBack(String msg, String... args)
	{
		SendToUnityGameRoot("OnSdkMessage", XAndroidUtility.StrEncodeMethodWithArg(msg, args));
	}
	/**
	 * Sends to the Unity game object named "XGame"; msg names the method and data is its string
	 * argument.
	 */
	public static void SendToUnityGameRoot(String msg, String data)
	{
		UnitySendMessage("XGame", msg, data);
	}
	/**
	 * Each static entry point looks up the activity through XAndroidWrap.GetActivity, casts it to
	 * this class and posts a message, so the work runs on the Handler's thread whatever thread the
	 * caller is on. DoEngineReady and DoTransitionHide ignore their msg argument.
	 */
	public static void DoEngineReady(String msg)
	{
        ((XAndroidActivity)XAndroidWrap.GetActivity()).SendActivityMessage(ACTIVITY_MESSAGE_ENGINE_READY);
	}
	public static void DoTransitionShow(String msg)
	{
		((XAndroidActivity)XAndroidWrap.GetActivity()).SendActivityMessage(ACTIVITY_MESSAGE_TRANSITION_SHOW, msg);
	}
	public static void DoTransitionHide(String msg)
	{
		((XAndroidActivity)XAndroidWrap.GetActivity()).SendActivityMessage(ACTIVITY_MESSAGE_TRANSITION_HIDE);
	}
	public static void DoTransitionSetAlpha(String msg)
	{
		((XAndroidActivity)XAndroidWrap.GetActivity()).SendActivityMessage(ACTIVITY_MESSAGE_TRANSITION_ALPHA, msg);
	}
	public static void DoTransitionSetSpeed(String msg)
	{
		((XAndroidActivity)XAndroidWrap.GetActivity()).SendActivityMessage(ACTIVITY_MESSAGE_TRANSITION_SPEED, msg);
	}
	public static void DoTransitionSetRenderTag(String msg)
	{
		((XAndroidActivity)XAndroidWrap.GetActivity()).SendActivityMessage(ACTIVITY_MESSAGE_TRANSITION_RENDER_TAG, msg);
	}
	public static void DoTransitionSetKeyColor(String msg)
	{
		((XAndroidActivity)XAndroidWrap.GetActivity()).SendActivityMessage(ACTIVITY_MESSAGE_TRANSITION_KEY_COLOR, msg);
	}
	public static void DoTransitionSetRenderArgs(String msg)
	{
		((XAndroidActivity)XAndroidWrap.GetActivity()).SendActivityMessage(ACTIVITY_MESSAGE_TRANSITION_RENDER_ARGS, msg);
	}
	/**
	 * Looks up the platform dimen status_bar_height; returns 0 when the identifier is not found.
	 */
	public int GetStatusBarHeight()
	{
		Resources resources = this.getResources();
		int resourceId = resources.getIdentifier("status_bar_height","dimen","android");
		int height = 0;
		if(resourceId > 0)
		{
			height = resources.getDimensionPixelSize(resourceId);
		}
		return height;
	}
	/**
	 * Each component must parse as an int, since parseInt throws otherwise. The value is stored
	 * first and pushed to the view only if one exists.
	 */
	public void OnTransitionSetKeyColor(final String r, final String g, final String b)
	{
		mTransitionParam.setKeyColor(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
		if(mTransitionView != null)
		{
			mTransitionView.ApplyChromaKeyParams();
		}
	}
	/**
	 * Arguments arrive in the order near, far, saturate, similarity, smooth, and each must parse
	 * as a float.
	 */
	public void OnTransitionSetRenderParam(final String near, final String far, final String saturate, final String similarity, final String smooth)
	{
		mTransitionParam.setKeyParam(Float.parseFloat(near), Float.parseFloat(far), Float.parseFloat(saturate), Float.parseFloat(similarity), Float.parseFloat(smooth));
		if(mTransitionView != null)
		{
			mTransitionView.ApplyChromaKeyParams();
		}
	}
	public void OnTransitionSetRenderTag(final String tag)
	{
		mTransitionParam.setRenderTag(tag);
		if(mTransitionView != null)
		{
			mTransitionView.ApplyChromaKeyParams();
		}
	}
	public void OnTransitionSetSpeed(final String speedS)
	{
		// For example, "0.5" parses to 0.5f and is stored even when no transition view exists.
		final float speed = Float.parseFloat(speedS);
		mTransitionParam.SetPlaySpeed(speed);
		if(mTransitionView != null)
		{
			mTransitionView.ApplyChromaKeyParams();
		}
	}
	public void OnTransitionSetAlpha(final String alphaS)
	{
		final float nAlpha = Float.parseFloat(alphaS);
		mTransitionParam.SetKeyAlpha(nAlpha);
		if(mTransitionView != null)
		{
			mTransitionView.ApplyChromaKeyParams();
		}
	}
	//loopS "false"/"true"
	public void OnTransitionShow(final String path, final String loopS)
	{
		// parseBoolean gives true only for "true" in any letter case; any other string, including
		// null, gives false.
		final boolean videoLooping = Boolean.parseBoolean(loopS);
		// An existing view is reused: the looping flag and params are updated and a new video is
		// loaded, without adding the view or its listeners again.
		if(mTransitionView != null)
		{
			mTransitionView.videoLooping = videoLooping;
			mTransitionView.ApplyChromaKeyParams();
			TransitionCreate(path);
			return;
		}
		try {
			mTransitionView = new GLChromaKeyView(this);
			mTransitionView.videoLooping = videoLooping;
			mTransitionView.ApplyChromaKeyParams();
			// The listeners report video begin and end, with the completion flag, to Unity through
			// OnSdkMessage.
			mTransitionView.setOnVideoBeginListener(new GLChromaKeyView.OnVideoBeginListener() {
				@Override
				public void onVideoBegin()
				{
					XAndroidActivity.SendToUnityCallBack("OnTransitionVideoBegin", "true");
				}
			});
			mTransitionView.setOnVideoEndedListener(new GLChromaKeyView.OnVideoEndListener() {
				@Override
				public void onVideoEnd(final boolean bCompleted)
				{
					XAndroidActivity.SendToUnityCallBack("OnTransitionVideoEnd", Boolean.toString(bCompleted));
				}
			});
			// Added at full screen size after Unity's own view, so it draws over the game.
			mUnityPlayer.addView(mTransitionView, screenWidth, screenHeight);
			setViewSystemUiVisibility(mTransitionView);
			TransitionCreate(path);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	private void TransitionDestroy()
	{
		// Only asks for a garbage collection; no view state is touched here.
		System.gc();
	}
	private void TransitionCreate(final String path)
	{
		TransitionDestroy();
		// Does nothing when no view exists or the path is null.
		if(mTransitionView == null)
		{
			return;
		}
		if(path == null)
		{
			return;
		}
		FileInputStream ifs = null;
		try
		{
			// Opens the file at path and hands its descriptor to setVideoFromFile. A missing or
			// unreadable file throws, the stack trace is printed, and nothing is loaded.
			File sourceFile = new File(path);
			ifs = new FileInputStream(sourceFile);
			FileDescriptor sourceDescriptor = ifs.getFD();
			mTransitionView.setVideoFromFile(sourceDescriptor);
			ifs.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(ifs != null) {
				try {
					ifs.close();
				} catch (IOException ex) {
					Log.w("Unity", "TransitionCreate | ifs close | " + ex.getMessage());
				}
			}
		}
	}
	public void OnTransitionHide()
	{
		try
		{
			if(mTransitionView == null) {
				return;
			}
			// Removal is posted to the UI thread. The null check is repeated inside because the
			// field may change before the runnable runs; two hides in a row remove the view once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mTransitionView != null) {
						mUnityPlayer.removeView(mTransitionView);
						TransitionDestroy();
						mTransitionView = null;
					}
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public void OnSplashShow(final boolean show)
	{
		// Show builds the splash only once, so a second show while it is visible does nothing.
		// Hide posts the removal to the UI thread, recycles the bitmap and reports "OnSplashShow"
		// false to Unity.
		if(show == true) {
			if (mSplashView == null) {
				try {
					mSplashView = new ImageView(this);
					mSplashView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					// The white background is what shows when no splash bitmap could be loaded.
					mSplashView.setBackgroundColor(Color.parseColor("#ffffff"));
					mSplashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					SplashBitmapCreate();
					mSplashView.setImageBitmap(mSplashBitmap);
					mUnityPlayer.addView(mSplashView, screenWidth, screenHeight);
					setViewSystemUiVisibility(mSplashView);
					SendToUnityCallBack("OnSplashShow", "true");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		else {
			try {
				if (mSplashView != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mSplashView != null) {
								mUnityPlayer.removeView(mSplashView);
								SplashBitmapDestroy();
								mSplashView = null;
								SendToUnityCallBack("OnSplashShow", "false");
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void SplashBitmapDestroy()
	{
		// The bitmap is recycled only after its view is removed, and the field is nulled so a
		// recycled bitmap is never reused.
		if(mSplashBitmap != null)
		{
			mSplashBitmap.recycle();
			mSplashBitmap = null;
			System.gc();
		}
	}
	private void SplashBitmapCreate()
	{
		// Assets are tried first, then the mipmap ic_splash. If both fail the bitmap stays null
		// and the splash shows only its white background.
		SplashBitmapDestroy();
		Bitmap m = BitmapLoadFromAssets();
		if(m == null)
		{
			 m = BitmapLoadFromResources();
		}
		mSplashBitmap = m;
	}
	private Bitmap BitmapLoadFromAssets()
	{
		if(splashInAssetsPath == null)
		{
			return null;
		}
		InputStream ifs = null;
		try
		{
			final AssetManager am = getAssets();
			ifs = am.open(splashInAssetsPath);
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			// A null config lets the decoder choose the pixel format.
			opts.inPreferredConfig = null;
			// The first pass reads only the image bounds to compute inSampleSize against the
			// screen size, which limits how much memory the full decode uses.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(ifs, null, opts);
			ifs.close();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = XAndroidUtility.BitmapComputeScale(opts.outWidth, opts.outHeight, screenWidth, screenHeight);
			// The stream is opened again because the bounds pass has already read the first one.
			ifs = am.open(splashInAssetsPath);
			Bitmap m = BitmapFactory.decodeStream(ifs, null, opts);
			return m;
		}
		catch(IOException ex)
		{
			Log.w("Unity", "Bitmap LoadFromAssets | " + ex.getMessage());
		}
		finally
		{
			// Closes whichever stream is open when the method leaves, on success or on an
			// IOException.
			if(ifs != null) {
				try {
					ifs.close();
				} catch (IOException ex) {
					Log.w("Unity", "Bitmap LoadFromAssets | ifs close | " + ex.getMessage());
				}
			}
		}
		return null;
	}
	private Bitmap BitmapLoadFromResources()
	{
		final Resources r = getResources();
		// Looks up a mipmap named ic_splash in this app's package; the lookup gives 0 when it is
		// absent.
		final int resId = r.getIdentifier("ic_splash", "mipmap", getPackageName());
		if(resId <= 0)
		{
			Log.w("Unity", "Bitmap LoadFromResources | no resId");
			return null;
		}
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = null;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(r, resId, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = XAndroidUtility.BitmapComputeScale(opts.outWidth, opts.outHeight, screenWidth, screenHeight);
		return BitmapFactory.decodeResource(r, resId, opts);
	}
	public void setViewSystemUiVisibility()
	{
		View decorView = getWindow().getDecorView();
		setViewSystemUiVisibility(decorView);
	}
	public void setViewSystemUiVisibility(final View view)
	{
		if(view == null)return;
		// The LAYOUT flags let content extend under the bars, and LAYOUT_STABLE keeps the layout
		// from shifting when the bars appear.
		int uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;//黏性模式，用户从边缘拉出导航栏后它会缩回去
		view.setSystemUiVisibility(uiOptions);
	}
	public static String GetPfTitle()
	{
		// Returns the platform name held by the XSDKControl instance.
		return XSDKControl.theINSTANCE().GetStrNamePf();
	}
	public static boolean GoToOpenUrl(final String url, final String tAppName)
	{
		// Delegates to XAndroidUtility with the activity returned by XAndroidWrap.GetActivity.
		return XAndroidUtility.GoToOpenUrl(XAndroidWrap.GetActivity(), url, tAppName);
	}
	public static void ReportUserData(String name, String age)
	{
	}
	public static void ReportUserId(String userId)
	{
	}
	public static void ReportUserError(String error)
	{
	}
}

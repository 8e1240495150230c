/*
 * Singleton bridge that connects PayManager to the XSDKControl lifecycle hooks. On application
 * create, PayManager is initialized with the Application. Each activity lifecycle, result and
 * permission callback is forwarded to PayManager along with the current activity. Static log and
 * message-box helpers replace null text with an empty string before output. Every handler returns
 * 0, and the back-press, new-intent and pay-success hooks do nothing.
 */
package xclient.platform.weltedex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.android.splus.sdk.apiinterface.PayManager;

import xclient.common.android.XAndroidWrap;
import xclient.common.android.XSDKControl;

/***************************
 * 将Activity生命周期事件转发给PayManager
 ***************************/

@Keep
public class weltedexSdkControl extends XSDKControl
{
	/**
	 * Created eagerly when the class loads, so GetInstance always returns this same object.
	 */
	private static weltedexSdkControl INSTANCE = new weltedexSdkControl();
	@Keep
	public static weltedexSdkControl GetInstance()
	{
		return INSTANCE;
	}

	@Keep
	public static void LogI(String tag,String info)
	{
		if(info == null) { info = ""; }
		Log.i("Unity",tag + " | " + info);
	}

	@Keep
	public static void LogE(String tag,String info)
	{
		if(info == null) { info = ""; }
		Log.e("Unity",tag + " | " + info);
	}

	@Keep
	public static void MessageBox(String inData)
	{
		if(inData == null) { inData = ""; }
		XAndroidWrap.MessageBox(inData,"weltedex",false);
	}

	@Override
	@Keep
	public int ApplicationOnCreate()
	{
		super.ApplicationOnCreate();
		// The base hook runs first. The cast requires GetAppContext to return the Application
		// object.
		Application app = (Application)GetAppContext();
		PayManager.getInstance().init_adjust_appsflyer(app);
		return 0;
	}

	@Override
	@Keep
	public int ActivityOnCreate(@Nullable Context savedInstanceState)
	{
		super.ActivityOnCreate(savedInstanceState);
		return 0;
	}

	@Keep
	public int ActivityOnResume()
	{
		// Each forwarder casts GetActivityContext to Activity, so it needs an activity to be
		// current at the time of the call.
		PayManager.getInstance().onResume((Activity) GetActivityContext());
		return 0;
	}

	@Keep
	public int ActivityOnPause()
	{
		PayManager.getInstance().onPause((Activity) GetActivityContext());
		return 0;
	}

	@Keep
	public int ActivityOnStart()
	{
		PayManager.getInstance().onStart((Activity) GetActivityContext());
		return 0;
	}

	@Keep
	public int ActivityOnRestart()
	{
		PayManager.getInstance().onRestart((Activity) GetActivityContext());
		return 0;
	}

	@Keep
	public int ActivityOnStop()
	{
		PayManager.getInstance().onStop((Activity) GetActivityContext());
		return 0;
	}

	@Keep
	public int ActivityOnDestroy()
	{
		PayManager.getInstance().onDestroy((Activity) GetActivityContext());
		return 0;
	}

	@Keep
	public int ActivityOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request and result codes and the data intent pass through unchanged.
		PayManager.getInstance().onActivityResult(requestCode,resultCode,data);
		return 0;
	}

	@Keep
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		PayManager.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	@Keep
	public int ActivityOnBackPressed()
	{
		return 0;
	}

	@Keep
	public int ActivityOnNewIntent(Intent data)
	{

		return 0;
	}

	@Keep
	public int OnSdkPaySuccess(String info)
	{

		return 0;
	}
}

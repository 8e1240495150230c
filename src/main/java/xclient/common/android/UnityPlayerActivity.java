/*
 * The activity that hosts the Unity player, after Unity's own template: it creates mUnityPlayer,
 * shows it as the whole content, and ends or backgrounds the activity when the engine quits or
 * unloads. XAndroidActivity extends it.
 */
package xclient.common.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this, this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}

	/**
	 * Sends a message to a named object of the engine.
	 */
	public static void UnitySendMessage(String gameObject, String method, String argument)
	{
		UnityPlayer.UnitySendMessage(gameObject, method, argument);
	}

	/**
	 * The engine was unloaded: the activity goes to the back, as Unity's template does.
	 */
	@Override
	public void onUnityPlayerUnloaded()
	{
		moveTaskToBack(true);
	}

	/**
	 * The engine quit: the activity ends.
	 */
	@Override
	public void onUnityPlayerQuitted()
	{
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onDestroy()
	{
		mUnityPlayer.destroy();
		mUnityPlayer = null;
		super.onDestroy();
	}
}

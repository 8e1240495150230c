/*
 * Static helpers of the engine shell: the packing of string arguments exchanged with the engine,
 * the display size, bitmap sampling, the launcher class and restart, and opening a URL.
 *
 * Packing: each argument is written as its length in UTF-16 units, a ':' and the characters
 * themselves, one after another with nothing between them. ("ab", "", "x:1") packs as
 * "2:ab0:3:x:1". Any text round-trips, including empty strings and strings holding ':' or digits;
 * a null argument packs as an empty string, and no arguments pack as "".
 */
package xclient.common.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class XAndroidUtility
{
	public static String StrEncodeArgs(String... args)
	{
		StringBuilder sb = new StringBuilder();
		if(args != null)
		{
			for(String arg : args)
			{
				String s = ToString(arg);
				sb.append(s.length()).append(':').append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * Never returns null: null or "" gives an empty array. Decoding stops at the first piece that
	 * does not follow the packing, so only the arguments before it are returned.
	 */
	public static String[] StrDecodeArgs(String packed)
	{
		ArrayList<String> args = new ArrayList<String>();
		if(packed == null)
		{
			return new String[0];
		}
		int pos = 0;
		while(pos < packed.length())
		{
			int colon = packed.indexOf(':', pos);
			if(colon <= pos)
			{
				break;
			}
			int len;
			try
			{
				len = Integer.parseInt(packed.substring(pos, colon));
			}
			catch(NumberFormatException ex)
			{
				break;
			}
			if(len < 0 || len > packed.length() - colon - 1)
			{
				break;
			}
			args.add(packed.substring(colon + 1, colon + 1 + len));
			pos = colon + 1 + len;
		}
		if(pos < packed.length())
		{
			Log.w("Unity", "StrDecodeArgs | bad packing at " + pos + " | " + packed);
		}
		return args.toArray(new String[0]);
	}

	/**
	 * The method name is the first packed argument, its arguments follow.
	 */
	public static String StrEncodeMethodWithArg(String method, String... args)
	{
		String[] all = new String[(args == null ? 0 : args.length) + 1];
		all[0] = method;
		if(args != null)
		{
			System.arraycopy(args, 0, all, 1, args.length);
		}
		return StrEncodeArgs(all);
	}

	public static String ToString(String s)
	{
		return s == null ? "" : s;
	}

	/**
	 * A top-level field of a JSON object as text; "" for bad JSON or a missing key.
	 */
	public static String StrArgFromJson(String json, String key)
	{
		try
		{
			return new JSONObject(json).optString(key, "");
		}
		catch(Exception ex)
		{
			Log.w("Unity", "StrArgFromJson | " + key + " | " + ex.getMessage());
			return "";
		}
	}

	/**
	 * The full display size in pixels (x = width, y = height), read from the window manager only,
	 * so it works before the activity's onCreate.
	 */
	public static Point GetDeviceRect(Activity activity)
	{
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getRealSize(size);
		return size;
	}

	/**
	 * The inSampleSize for decoding a srcW x srcH image to fill dstW x dstH: the largest power of
	 * two that keeps both sides at least as large as the target. 1 when a size is unknown (-1 from
	 * a failed bounds decode) or the target is empty.
	 */
	public static int BitmapComputeScale(int srcW, int srcH, int dstW, int dstH)
	{
		int scale = 1;
		if(srcW <= 0 || srcH <= 0 || dstW <= 0 || dstH <= 0)
		{
			return scale;
		}
		while(srcW / (scale * 2) >= dstW && srcH / (scale * 2) >= dstH)
		{
			scale *= 2;
		}
		return scale;
	}

	/**
	 * 1 while the game's activity of package pkg is alive, else 0.
	 */
	public static int IsAppAlive(Context context, String pkg)
	{
		Activity activity = XAndroidWrap.GetActivity();
		if(activity == null || activity.isFinishing() || activity.isDestroyed())
		{
			return 0;
		}
		return activity.getPackageName().equals(pkg) ? 1 : 0;
	}

	/**
	 * The launcher activity class of package pkg; when it has none, the class of the running game
	 * activity. Null when neither is known.
	 */
	public static Class GetPackageEntryClass(String pkg)
	{
		Context context = XAndroidWrap.GetAppContext();
		Intent launch = context == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkg);
		if(launch != null && launch.getComponent() != null)
		{
			try
			{
				return Class.forName(launch.getComponent().getClassName());
			}
			catch(ClassNotFoundException ex)
			{
				Log.w("Unity", "GetPackageEntryClass | " + ex.getMessage());
			}
		}
		Activity activity = XAndroidWrap.GetActivity();
		return activity == null ? null : activity.getClass();
	}

	/**
	 * Starts the entry activity in a fresh task, then ends this process; the system brings the
	 * new task up in a new process.
	 */
	public static void RestartApplication(Context context)
	{
		Class entry = GetPackageEntryClass(context.getPackageName());
		Log.i("Unity", "RestartApplication | " + entry);
		if(entry != null)
		{
			Intent intent = new Intent(context, entry);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void PrintClassMethods(String className)
	{
		try
		{
			for(Method m : Class.forName(className).getDeclaredMethods())
			{
				Log.i("Unity", className + " | " + m.toGenericString());
			}
		}
		catch(Throwable ex)
		{
			Log.w("Unity", "PrintClassMethods | " + className + " | " + ex);
		}
	}

	/**
	 * Opens url with ACTION_VIEW, in the app with package appName when one is given and installed,
	 * else in any app that handles it. False when nothing could open it.
	 */
	public static boolean GoToOpenUrl(Activity activity, String url, String appName)
	{
		if(activity == null || TextUtils.isEmpty(url))
		{
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if(!TextUtils.isEmpty(appName))
		{
			try
			{
				activity.startActivity(new Intent(intent).setPackage(appName));
				return true;
			}
			catch(ActivityNotFoundException ex)
			{
				Log.i("Unity", "GoToOpenUrl | no " + appName + ", any app");
			}
		}
		try
		{
			activity.startActivity(intent);
			return true;
		}
		catch(Exception ex)
		{
			Log.w("Unity", "GoToOpenUrl | " + ex.getMessage());
			return false;
		}
	}
}

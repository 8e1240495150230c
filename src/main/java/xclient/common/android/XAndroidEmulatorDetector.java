/*
 * Tells whether the app runs on an emulator, from the build properties that emulator images
 * report, the files their virtual hardware leaves on the device and the operator name the
 * emulated radio gives.
 */
package xclient.common.android;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

public class XAndroidEmulatorDetector
{
	private static final String[] QEMU_FILES = {
		"/dev/socket/qemud",
		"/dev/qemu_pipe",
		"/system/lib/libc_malloc_debug_qemu.so",
		"/sys/qemu_trace",
		"/system/bin/qemu-props"
	};

	public static boolean IsEmulator(Context context)
	{
		boolean emulator = Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu")
				|| Build.HARDWARE.contains("vbox86")
				|| Build.PRODUCT.startsWith("sdk")
				|| Build.PRODUCT.contains("emulator")
				|| Build.PRODUCT.contains("simulator")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
		for(int i = 0; !emulator && i < QEMU_FILES.length; i++)
		{
			emulator = new File(QEMU_FILES[i]).exists();
		}
		if(!emulator && context != null)
		{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			emulator = tm != null && "Android".equals(tm.getNetworkOperatorName());
		}
		Log.i("Unity", "IsEmulator=" + emulator + " | " + Build.FINGERPRINT);
		return emulator;
	}
}

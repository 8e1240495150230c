/*
 * Passes an FCM token from a received broadcast to weltedexAndroidActivity.SdkFcmOnUpdate, but
 * only while the app is alive; otherwise the broadcast is dropped.
 */
package xclient.platform.weltedex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import xclient.common.android.XAndroidUtility;

public class weltedexFcmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Unity", "weltedexFcmReceiver.onReceive");
		
		NotifyMainActivity(context, intent);
	}

	//-----------------------------------------------------------------------------------------
	// Main Activity
	 private void NotifyMainActivity(Context context, Intent intent){
		// check App Alive?
		Context appContext = context.getApplicationContext();
		// Only a result above zero counts as alive; zero or below skips forwarding entirely.
		if(XAndroidUtility.IsAppAlive(appContext, appContext.getPackageName()) > 0){
			// The extra is read under the service's preference key name; if that extra is missing,
			// getStringExtra yields null and null is passed on.
			String token = intent.getStringExtra(weltedexFcmMessageService.prefKey_fcmToken);

			// Send Message
			weltedexAndroidActivity.SdkFcmOnUpdate(token);
		}
	}
}

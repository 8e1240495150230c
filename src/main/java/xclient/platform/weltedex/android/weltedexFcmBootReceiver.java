/*
 * Starts weltedexFcmMessageService for every broadcast it gets, without checking the intent's
 * action.
 */
package xclient.platform.weltedex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class weltedexFcmBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Unity", "weltedexFcmBootReceiver.onReceive");
		
		// The service intent is built fresh, so no extras from the incoming broadcast reach the
		// service.
		Intent servIntent = new Intent(context, weltedexFcmMessageService.class);
		context.startService(servIntent);
	}
}

/*
 * Receives Firebase Cloud Messaging callbacks and turns them into a stored token and system
 * notifications. A new token is first saved to the "fcmPref" preferences and then sent as a local
 * broadcast. Incoming messages are shown as notifications. A data payload with a non-empty title
 * and body wins; otherwise the notification payload is used. The static helpers read the saved
 * token, log the current token and manage topic subscriptions without needing a service instance.
 * The base class, the SDK's NotifyService, first reports each message and hands it to the SDK's
 * push callbacks, so this one declared service serves both the game and the SDK.
 */
package xclient.platform.weltedex.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.splus.sdk.apiinterface.NotifyService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import xclient.common.android.XAndroidUtility;

public class weltedexFcmMessageService extends NotifyService
{
	/**
	 * These public names are shared with outside receivers. prefKey_fcmToken serves both as the
	 * preference key and as the broadcast extra name.
	 */
	public static String action_fcmUpdate = "xclient.platform.weltedex.fcm";
	public static String prefFile_fcm = "fcmPref";
	public static String prefKey_fcmToken = "fcmToken";

	private String msgKey_title = "title";
	private String msgKey_body = "body";
	/**
	 * Notification id and PendingIntent request code. It is seeded from the clock on first use and
	 * incremented per notification, so each post gets a new id instead of replacing the last one.
	 */
	private int requestCode = 0;

	@Override
	public void onNewToken(@NonNull String s)
	{
		super.onNewToken(s);
		Log.d("Unity","fcmNewToken | "+s);
		// The token is written to preferences before it is broadcast.
		fcmTokenUpdate(s);
	}

	@Override
	public void onDeletedMessages()
	{
		super.onDeletedMessages();
		Log.d("Unity","weltedexFcmMessageService | onDeletedMessages");
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage message)
	{
		super.onMessageReceived(message);

		try
		{
			// Data payload takes precedence over the notification payload
			if(message.getData().size()>0)
			{
				Map<String,String> msgData = message.getData();
				String title = msgData.get( msgKey_title);
				String body = msgData.get( msgKey_body);
				// If the data payload lacks either field, control falls through to the
				// notification payload instead of returning.
				if(fcmDataIsValid(title,body))
				{
					fcmNotifyShow(title,body);
					return;
				}
			}
			if(message.getNotification() != null)
			{
				String title = message.getNotification().getTitle();
				String body = message.getNotification().getBody();
				if(fcmDataIsValid(title,body))
				{
					fcmNotifyShow(title,body);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Unity",e.getMessage());
		}
	}

	private void fcmPrefSave(String key,String value)
	{
		// Mode 0 is MODE_PRIVATE. apply() updates the in-memory copy at once and writes to disk in
		// the background.
		SharedPreferences pref = this.getSharedPreferences(prefFile_fcm,0);
		if(pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if(editor != null)
			{
				editor.putString(key,value);
				editor.apply();
			}
		}
	}

	private void fcmTokenUpdate(String token)
	{
		fcmPrefSave(prefKey_fcmToken,token);
		Broadcast_fcmUpdate(token);
	}

	private void Broadcast_fcmUpdate(String xtoken)
	{
		LocalBroadcastManager broadMgr = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent(action_fcmUpdate);
		intent.putExtra(prefKey_fcmToken,xtoken);
		broadMgr.sendBroadcast(intent);
	}

	/**
	 * Both strings must be non-null and non-empty. For example, title "Hi" with body "" gives
	 * false and nothing is shown.
	 */
	private boolean fcmDataIsValid(String title,String desc)
	{
		if(title==null||title.isEmpty())
		{
			return false;
		}
		if(desc==null||desc.isEmpty())
		{
			return false;
		}
		return true;
	}

	private void fcmNotifyShow(String title,String desc)
	{
		// This guard also keeps desc non-null for the length check below.
		if(!fcmDataIsValid(title,desc))
		{
			return;
		}

		if(requestCode == 0)
		{
			// The millisecond clock is truncated to int, so the seed can be any int value,
			// including a negative one.
			requestCode = (int)System.currentTimeMillis();
		}
		requestCode++;

		String packName = getPackageName();
		Resources pRes = getResources();
		// Icons and channel strings are resolved by name at runtime. getIdentifier returns 0 for a
		// missing name, and getString(0) then throws, which lands in the catch of
		// onMessageReceived.
		int smallIconId = pRes.getIdentifier("ic_stat_ic_notification", "mipmap", packName);
		int largeIconId = pRes.getIdentifier("ic_launcher", "mipmap", packName);
		int notifyChannelId = pRes.getIdentifier("default_notification_channel_id", "string", packName);
		int notifyChannelName = pRes.getIdentifier("default_notification_channel_name", "string", packName);
		String r_notifyChannelId = pRes.getString(notifyChannelId);
		String r_notifyChannelName = pRes.getString(notifyChannelName);
		Bitmap largeIcon = BitmapFactory.decodeResource(pRes, largeIconId);

		PendingIntent contentIntent;
		Class entryClass = XAndroidUtility.GetPackageEntryClass(packName);
		// Tapping opens the class returned by XAndroidUtility.GetPackageEntryClass for this
		// package. CLEAR_TOP reuses an existing instance and drops activities above it.
		Intent notifyIntent = new Intent(this,entryClass);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The unique requestCode keeps each notification's one-shot PendingIntent separate from
		// earlier ones.
		contentIntent = PendingIntent.getActivity(this,requestCode,notifyIntent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		Uri notifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationManager notifyMgr = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);

		// Channels exist only from API 26. An existing channel is reused and only renamed, since
		// its other settings cannot be changed by the app once created.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel notifyChannel = notifyMgr.getNotificationChannel(r_notifyChannelId);
			if(notifyChannel == null)
			{
				notifyChannel = new NotificationChannel(r_notifyChannelId,r_notifyChannelName,NotificationManager.IMPORTANCE_DEFAULT);
				notifyChannel.enableLights(true);
				notifyChannel.setLightColor(Color.RED);
				notifyChannel.setShowBadge(true);
				notifyChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notifyMgr.createNotificationChannel(notifyChannel);
			}
			else
			{
				notifyChannel.setName(r_notifyChannelName);
				notifyMgr.createNotificationChannel(notifyChannel);
			}
		}

		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this,r_notifyChannelId);
		notifyBuilder.setLargeIcon(largeIcon);
		notifyBuilder.setSmallIcon(smallIconId);
		notifyBuilder.setSound(notifySound);
		notifyBuilder.setAutoCancel(true);
		notifyBuilder.setWhen(System.currentTimeMillis());
		notifyBuilder.setPriority(4);
		notifyBuilder.setContentTitle(title);
		notifyBuilder.setContentText(desc);
		notifyBuilder.setContentIntent(contentIntent);

		// Bodies over 30 characters get a BigTextStyle so the expanded view shows the full text. A
		// 45-character body expands; a 20-character one does not.
		if(desc.length()>30)
		{
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(desc);
			notifyBuilder.setStyle(bigText);
		}

		notifyMgr.notify(requestCode,notifyBuilder.build());
		Log.d("Unity","fcmRequest="+requestCode+" | " +title);
	}

	public static String FcmGetSavedToken(Activity activity)
	{
		SharedPreferences pref = activity.getSharedPreferences(prefFile_fcm,0);
		if(pref != null)
		{
			// Returns an empty string when no token has been saved yet.
			return pref.getString(prefKey_fcmToken,"");
		}
		else
		{
			return "";
		}
	}

	/**
	 * Fetches the token asynchronously and only logs it; nothing is stored or returned to the
	 * caller.
	 */
	public static void FcmGetCurrentToken()
	{
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
		{
			@Override
			public void onComplete(@NonNull Task<String> task)
			{
				if(!task.isSuccessful())
				{
					Log.w("Unity","fcm current token failed",task.getException());
					return;
				}
				String token = task.getResult();
				Log.d("Unity","fcm current token | "+token);
			}
		});
	}

	public static void FcmSubscribe(String topic,Boolean isSub)
	{
		// true subscribes to the topic, and false unsubscribes; either way the completion listener
		// only logs.
		if(isSub)
		{
			FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>()
			{
				@Override
				public void onComplete(@NonNull Task<Void> task)
				{
					Log.d("Unity","fcm Subscribe ok | "+topic);
				}
			});
			return;
		}
		FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(@NonNull Task<Void> task)
			{
				Log.d("Unity","fcm UnSubscribe ok | "+topic);
			}
		});
	}
}

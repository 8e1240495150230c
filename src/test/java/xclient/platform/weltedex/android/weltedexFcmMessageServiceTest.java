/*
 * Exercises the push service and the boot receiver under Robolectric: setupService creates the
 * service, and tokens and messages are delivered to it by direct calls. Notification checks go
 * through receive, which drains the looper and requires exactly one posted notification. Topic
 * operations are checked by reading Firebase's in-memory topic store through private fields,
 * polled because that store fills off the main thread.
 */
package xclient.platform.weltedex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.android.splus.sdk.apiinterface.splash.LinkSplashImageActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's push jobs: the token to the engine, topics, notifications, and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class weltedexFcmMessageServiceTest {
    @Rule
    public AppRun app = new AppRun();

    @Test
    public void newTokenReachesEngineAndIsSaved() {
        app.launch();
        // setupService builds the service and runs its onCreate before onNewToken is called
        // directly.
        Robolectric.setupService(weltedexFcmMessageService.class).onNewToken("token-1");
        app.runUntilQuiet();
        assertArrayEquals(new String[]{"OnSdkFcmToken", "token-1"}, AppRun.engineMessage("OnSdkFcmToken"));
        assertEquals("token-1", weltedexAndroidActivity.SdkGetFcmToken(""));
    }

    /** Without Play services Firebase keeps each topic operation queued. */
    @Test
    public void engineSubscribesAndUnsubscribesTopics() throws Exception {
        app.launch();
        weltedexAndroidActivity.SdkFcmSubscribe("news", true);
        weltedexAndroidActivity.SdkFcmSubscribe("news", false);
        String queue = "";
        // Polls at most 250 times with 20 ms sleeps, about five seconds, idling the main looper
        // each time; endsWith allows earlier entries in the queue, and S before U shows the
        // subscribe was queued before the unsubscribe.
        for (int i = 0; i < 250 && !queue.endsWith("S!news,U!news,"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            queue = topicQueue();
        }
        assertTrue(queue, queue.endsWith("S!news,U!news,"));
    }

    @Test
    public void dataPushShowsNotificationThatOpensLauncher() {
        Bundle data = new Bundle();
        data.putString("title", "Event");
        data.putString("body", "Double rewards tonight");
        Notification shown = receive(data);
        Context context = RuntimeEnvironment.getApplication();
        // The channel id and the small icon are looked up by resource name at run time, not
        // through R.
        assertEquals(context.getString(context.getResources().getIdentifier("default_notification_channel_id", "string", context.getPackageName())), shown.getChannelId());
        assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getResources().getIdentifier("ic_stat_ic_notification", "mipmap", context.getPackageName()), shown.getSmallIcon().getResId());
        assertEquals(LinkSplashImageActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 12 and later refuse a PendingIntent that states no mutability.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
    }

    @Test
    public void dataWithoutBodyFallsBackToNotificationPayload() {
        Bundle message = new Bundle();
        message.putString("title", "Data title");
        // With no data body, the title shown comes from gcm.n.title rather than the data title.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Shown title");
        message.putString("gcm.n.body", "Shown body");
        assertEquals("Shown title", receive(message).extras.getString(Notification.EXTRA_TITLE));
    }

    /** Boot is delivered to the receiver the manifest declares for it, as the system does. */
    @Test
    public void bootStartsMessageService() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Takes the first receiver the package manager finds for BOOT_COMPLETED; get(0) throws if
        // the manifest declares none.
        String receiver = context.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(context, boot);
        assertEquals(weltedexFcmMessageService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    /** Delivers a message as Firebase does and returns the one notification it gave. */
    private Notification receive(Bundle message) {
        Robolectric.setupService(weltedexFcmMessageService.class).onMessageReceived(new RemoteMessage(message));
        app.runUntilQuiet();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // A message that posts no notification or several fails here, before its content is
        // checked.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The queue as Firebase's topic store holds it in memory (its file may be read elsewhere before it is written). */
    private static String topicQueue() throws Exception {
        Task<?> subscriber = (Task<?>) field(FirebaseMessaging.getInstance(), "topicsSubscriberTask");
        // Until the subscriber task completes there is no store to read, and the empty string
        // keeps the poll going.
        if (!subscriber.isComplete()) {
            return "";
        }
        SharedPreferences store = (SharedPreferences) field(field(subscriber.getResult(), "store"), "sharedPreferences");
        return store.getString("topic_operation_queue", "");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException; setAccessible allows private fields to be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}

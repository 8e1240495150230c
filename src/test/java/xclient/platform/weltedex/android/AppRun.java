package xclient.platform.weltedex.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.android.splus.sdk.apiinterface.PayManager;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServer;
import xclient.common.android.XAndroidUtility;

/**
 * Runs the app as Android would, for tests and the start: a JUnit rule that points the SDK at a
 * stand-in server (its own on a free port, or the one given), launches the launcher activity,
 * follows every activity the app starts, runs the main looper until the app is quiet, and reads
 * what the Java side sent to the engine. After the test it drops the app's singletons, so the
 * next test starts like a new process.
 */
public class AppRun extends ExternalResource {
    public SdkServer server;
    private final boolean ownServer;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Thread, Long> busySince = new HashMap<>();
    /** Intents the app started for other apps (a browser, the store), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    /** Request codes of the activities the app started, by the intent that started them. */
    private final Map<Intent.FilterComparison, Integer> requestCodes = new HashMap<>();
    private final Map<Activity, Intent> startIntents = new HashMap<>();
    /** Activities an opaque one covers: stopped, as Android does, and started again when uncovered. */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    public AppRun() {
        ownServer = true;
    }

    public AppRun(SdkServer server) {
        this.server = server;
        ownServer = false;
    }

    @Override
    protected void before() throws Throwable {
        // Android creates the manifest's content providers at start; Robolectric leaves them out.
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // Android grants a manifest's normal permissions at install; Robolectric grants none.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        if (ownServer) {
            server = new SdkServer(0);
        }
        UserDataModel.getInstance().base_url = server.url();
        UnityPlayer.sentMessages.clear();
    }

    @Override
    protected void after() {
        if (ownServer) {
            server.stop();
        }
        dropSingletons();
    }

    /** Starts the launcher as the home screen would and runs until quiet; returns the screen in front. */
    public Activity launch() {
        return launch(null);
    }

    /** The same with these extras on the launch intent, as when a push notification is tapped. */
    public Activity launch(Bundle extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(extras == null ? intent : intent.putExtras(extras));
        runUntilQuiet();
        return front();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper until nothing is due, no delayed task is due within two seconds, no
     * thread of the app's own is at work, and for 300 ms of real time neither the server nor the
     * engine got anything (OkHttp answers come from its own threads). Activities the app starts
     * are built, finished ones destroyed. Gives up after 20 s.
     */
    public void runUntilQuiet() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end) {
            looper.idle();
            followActivities();
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next > 0 && next - SystemClock.uptimeMillis() <= 2000) {
                looper.runToNextTask();
                continue;
            }
            int now = server.requests.size() + UnityPlayer.sentMessages.size();
            if (now != seen || appThreadBusy()) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 300) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * A thread running the app's code outside a looper counts for its first 1.5 s: the SDK's
     * one-second wait for the ad id before init does, its ten-second wait before the event fetch
     * does not.
     */
    private boolean appThreadBusy() {
        long now = System.currentTimeMillis();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            boolean looper = false;
            for (StackTraceElement frame : thread.getValue()) {
                app |= frame.getClassName().startsWith("com.android.splus.") || frame.getClassName().startsWith("xclient.");
                looper |= frame.getClassName().equals("android.os.Looper");
            }
            if (app && !looper && thread.getKey() != Thread.currentThread()
                    && now - busySince.computeIfAbsent(thread.getKey(), t -> now) < 1500) {
                return true;
            }
        }
        return false;
    }

    /** What reached the engine, oldest first: OnSdkMessage unpacked to {event, args…}, other messages as {method, arg}. */
    public static List<String[]> engineMessages() {
        List<String[]> list = new ArrayList<>();
        for (String line : new ArrayList<>(UnityPlayer.sentMessages)) {
            String[] parts = line.split("\\|", 3);
            list.add(parts[1].equals("OnSdkMessage") ? XAndroidUtility.StrDecodeArgs(parts[2]) : new String[]{parts[1], parts[2]});
        }
        return list;
    }

    /** The args of the last engine message with this name, or null. */
    public static String[] engineMessage(String name) {
        String[] found = null;
        for (String[] message : engineMessages()) {
            if (message[0].equals(name)) {
                found = message;
            }
        }
        return found;
    }

    private void followActivities() {
        ShadowActivity.IntentForResult forResult;
        while (!stack.isEmpty() && (forResult = shadowOf(front()).getNextStartedActivityForResult()) != null) {
            requestCodes.put(new Intent.FilterComparison(forResult.intent), forResult.requestCode);
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(intent);
        }
        // Finished activities go; only the one in front is resumed, so only it needs pausing.
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                stack.remove(i);
                if (controller == top) {
                    controller.pause();
                }
                if (!stopped.remove(controller)) {
                    controller.stop();
                }
                controller.destroy();
                // An activity started for a result hands it to the one below, as Android does.
                Intent started = startIntents.remove(controller.get());
                Integer requestCode = started == null ? null : requestCodes.remove(new Intent.FilterComparison(started));
                if (requestCode != null && requestCode >= 0 && i > 0) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(started, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
                }
            }
        }
        settle();
        if (!stack.isEmpty() && stack.get(stack.size() - 1) != top) {
            stack.get(stack.size() - 1).resume();
        }
    }

    /** The activities from the front down to the first opaque one are started, those under it stopped. */
    private void settle() {
        boolean covered = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (covered && stopped.add(controller)) {
                controller.stop();
            } else if (!covered && stopped.remove(controller)) {
                controller.restart();
            }
            TypedArray window = controller.get().getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
            covered |= !window.getBoolean(0, false) && !window.getBoolean(1, false);
            window.recycle();
        }
    }

    /** Builds an activity of this app the intent resolves to (as a browser's redirect to a deep link does); an intent for another app is printed and kept in outside. */
    public void start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        ActivityInfo activity = info == null ? null : info.activityInfo;
        if (activity == null || !activity.packageName.equals(app.getPackageName())) {
            System.out.println("[app] started outside the app: " + intent);
            outside.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(activity.name).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            startIntents.put(front(), intent);
            settle();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The game's SDK state in weltedexAndroidActivity goes back to its start values, and each
     * static field of the SDK's classes that holds an instance of its own class (a singleton)
     * back to null.
     */
    private static void dropSingletons() {
        weltedexAndroidActivity.g_sdkIsInit = false;
        weltedexAndroidActivity.g_sdkAdId = weltedexAndroidActivity.g_sdkUdId = "";
        weltedexAndroidActivity.g_sdkLoginData = weltedexAndroidActivity.g_sUserId = "";
        try {
            // Its receivers were registered by activities that a test leaves alive.
            dropSingleton("androidx.localbroadcastmanager.content.LocalBroadcastManager");
            String self = PayManager.class.getName().replace('.', '/') + ".class";
            String url = AppRun.class.getClassLoader().getResource(self).toString();
            Path root = Paths.get(URI.create(url.substring(0, url.length() - self.length())));
            try (Stream<Path> files = Files.walk(root.resolve("com/android/splus"))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (name.endsWith(".class") && !name.contains("$")) {
                        dropSingleton(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dropSingleton(String className) throws IllegalAccessException {
        Class<?> cls;
        try {
            cls = Class.forName(className, false, AppRun.class.getClassLoader());
        } catch (Throwable e) {
            return;
        }
        for (Field field : cls.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}

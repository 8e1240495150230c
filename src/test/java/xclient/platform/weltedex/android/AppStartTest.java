/*
 * Runs the app under JUnit as a script player: serve starts one server for the whole class, then
 * start launches the app and turns each script line into a reflective call on a public static
 * entry point. After each call it drains the main looper and prints only the engine messages that
 * are new since the last print. print returns the message count it has reached, and start passes
 * that count back in so nothing prints twice. The final assertions run only when no calls property
 * is given, against what the fixed script leads to.
 */
package xclient.platform.weltedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.android.splus.sdk.apiinterface.SAXParserUtil;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import xclient.common.android.XAndroidActivity;
import xclient.common.android.XAndroidUtility;
import xclient.common.android.XAndroidWrap;

/**
 * The start: launches the app as Android would, with the stand-in SDK server on the config's
 * port, then plays the engine: makes each call of the file named by -Dcalls in turn, runs the main
 * looper, and prints every message the Java side sends to the engine and the screen in front.
 * In the test suite it runs start/calls.txt against a server on a free port and checks the
 * outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Null in a normal test run; the port choice in serve and the checks at the end of start both
     * depend on it.
     */
    private static final String CALLS = System.getProperty("calls");
    private static final Class<?>[] ENTRY_CLASSES = {weltedexAndroidActivity.class, XAndroidActivity.class, XAndroidWrap.class};
    private static SdkServer server;

    /**
     * The field initializer reads server, so it depends on serve having run before JUnit creates
     * the test instance.
     */
    @Rule
    public AppRun app = new AppRun(server);

    @BeforeClass
    public static void serve() throws Exception {
        int port = 0;
        // With a script given, the server listens on the port named in base_url, so the app
        // reaches it through its unchanged config; a base_url with no explicit port makes getPort
        // return -1. Otherwise 0 is passed.
        if (CALLS != null) {
            String baseUrl = new SAXParserUtil().pareSAXXml(new FileInputStream("src/main/assets/linkconfig.xml")).getProperty("base_url");
            port = URI.create(baseUrl.trim()).getPort();
        }
        server = new SdkServer(port);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        app.launch();
        int printed = print(0);
        for (String line : Files.readAllLines(Paths.get(CALLS == null ? "start/calls.txt" : CALLS))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped; each other line makes one call,
            // echoed with its return value when that is not null.
            if (!line.isEmpty() && !line.startsWith("#")) {
                Object result = call(line);
                System.out.println("> " + line + (result == null ? "" : " = " + result));
                // The looper is drained before printing so that messages posted by this call
                // appear under its own line rather than the next one.
                app.runUntilQuiet();
                printed = print(printed);
            }
        }
        if (CALLS == null) {
            String[] init = AppRun.engineMessage("OnSdkInitSuccess");
            assertNotNull(init);
            assertEquals(weltedexAndroidActivity.SdkUdid(""), init[2]);
            assertEquals("1", weltedexAndroidActivity.SdkLoginStatus(""));
            // The exact list and order: device login, then visitor login, then auto login, with no
            // other /users/ request.
            assertEquals(List.of("/users/deviceLogin", "/users/visitorLogin", "/users/autoLogin"),
                    server.requests.stream().filter(path -> path.startsWith("/users/")).collect(Collectors.toList()));
            assertEquals(3, AppRun.engineMessages().stream().filter(m -> m[0].equals("OnSdkLoginSuccess")).count());
            assertEquals(server.accounts.byOauthCode(UserDataModel.getInstance().oauth_code).user_key, AppRun.engineMessage("OnSdkLoginSuccess")[1]);
            assertEquals("com.weltedex.zg.gp.GameAndroid", app.front().getClass().getName());
        }
    }

    /**
     * Prints messages from index from up to the current end, then the front activity, and returns
     * the new size; print(0) right after launch shows everything launch produced.
     */
    private int print(int from) {
        List<String[]> messages = AppRun.engineMessages();
        for (String[] message : messages.subList(from, messages.size())) {
            System.out.println("  engine: " + message[0] + Arrays.toString(Arrays.copyOfRange(message, 1, message.length)));
        }
        Activity front = app.front();
        System.out.println("  screen: " + (front == null ? "none" : front.getClass().getName()));
        return messages.size();
    }

    /** Name[a|b]: the args packed into the one String parameter (Name[] packs one empty arg); Name(a|b): the parameters themselves. */
    private static Object call(String line) throws Exception {
        // Example: weltedexAndroidActivity.SdkGetLinkConfig[splash_action] gives packed, prefix
        // weltedexAndroidActivity, name SdkGetLinkConfig and args [splash_action];
        // SdkFcmSubscribe(news|true) gives no prefix, name SdkFcmSubscribe and args [news, true].
        boolean packed = line.endsWith("]");
        int open = line.indexOf(packed ? '[' : '(');
        int dot = line.lastIndexOf('.', open);
        String prefix = dot < 0 ? "" : line.substring(0, dot);
        String name = line.substring(dot + 1, open);
        String inside = line.substring(open + 1, line.length() - 1);
        // Splitting with a limit of -1 keeps trailing empty args, so a|b| gives three; an empty ()
        // gives no args, while an empty [] gives one empty arg.
        String[] args = inside.isEmpty() && !packed ? new String[0] : inside.split("\\|", -1);
        // Classes are tried in array order and the first public method that matches both name and
        // parameter count wins; invoke gets a null receiver, which works only for static methods.
        for (Class<?> cls : ENTRY_CLASSES) {
            for (Method method : cls.getMethods()) {
                if ((prefix.isEmpty() || cls.getSimpleName().equals(prefix)) && method.getName().equals(name) && (packed ? method.getParameterCount() == 1 : method.getParameterCount() == args.length)) {
                    return packed ? method.invoke(null, XAndroidUtility.StrEncodeArgs(args)) : method.invoke(null, convert(method.getParameterTypes(), args));
                }
            }
        }
        throw new IllegalArgumentException("no engine entry point " + line);
    }

    /**
     * Text becomes int, long, float or boolean/Boolean for those parameter types, and any other
     * type gets the String unchanged; Integer.valueOf throws on non-numeric text, while
     * Boolean.valueOf gives false for anything other than true in any letter case.
     */
    private static Object[] convert(Class<?>[] types, String[] args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = types[i];
            values[i] = t == int.class ? (Object) Integer.valueOf(args[i])
                    : t == long.class ? (Object) Long.valueOf(args[i])
                    : t == float.class ? (Object) Float.valueOf(args[i])
                    : t == boolean.class || t == Boolean.class ? (Object) Boolean.valueOf(args[i])
                    : args[i];
        }
        return values;
    }
}

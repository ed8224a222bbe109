// Stand-in for the Unity engine's side: starts the platform-server stand-in, launches the app under
// Robolectric and makes the bridge calls of a calls file, one per line, as AndroidJavaClass /
// AndroidJavaObject calls would: "Method args" (UACommunication) or "Class.Method args".
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belvaren.keyboard.AndroidKeyboard;
import com.belvaren.pnc.GooglePayMain;
import com.belvaren.pnc.LaunchActivity;
import com.belvaren.pnc.MainActivity;
import com.belvaren.pnc.R;
import com.belvaren.pnc.UACommunication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import platform.PlatformServer;

public class UnityMain {
    /**
     * Classes a Class.Method line may name, matched by simple name. An unknown prefix leaves the
     * call on UACommunication with the prefix dropped, so Foo.LoginSdk 11 calls
     * UACommunication.LoginSdk.
     */
    private static final Class<?>[] BRIDGE = {UACommunication.class, MainActivity.class, GooglePayMain.class, AndroidKeyboard.class};

    public static void main(String[] args) {
        // args[0] is the calls file's path; it reaches the test through a system property because
        // JUnitCore builds Session itself.
        System.setProperty("unity.calls", args[0]);
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit status is 0 only when the session ran without failure, after each failure's trace
        // is printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            PlatformServer server = PlatformServer.start(serverPort());
            try {
                launch();
                // One instance per bridge class, made on first use and kept for every later line.
                Map<Class<?>, Object> objects = new HashMap<>();
                for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.calls")))) {
                    // The # test looks at the untrimmed line, so only a # in the first column
                    // skips it.
                    if (!line.isBlank() && !line.startsWith("#")) {
                        System.out.println("> " + line);
                        call(line.trim(), objects);
                        // Settling after each call lets its requests and started screens happen
                        // before they are printed.
                        settle();
                        printStarted();
                    }
                }
            } finally {
                // Stopped in finally so a failing call still releases the port.
                server.stop();
            }
        }
    }

    /** The port of the base_url setting, where the SDK looks for the platform server. */
    public static int serverPort() {
        // Uri.getPort gives -1 when base_url has no explicit port.
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
    }

    /** LaunchActivity -> MainActivity, as the launcher starts the app, then the SDK init settles. */
    public static MainActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Robolectric only records the activity LaunchActivity starts, so MainActivity is built
        // here from that same intent, keeping its extras.
        Intent forwarded = shadowOf(launch).getNextStartedActivity();
        System.out.println("LaunchActivity -> " + forwarded.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        settle();
        printStarted();
        return main;
    }

    /**
     * How many of PlatformServer.requests have been printed, so each request is printed once
     * across calls.
     */
    private static int printedRequests;

    /** Runs the main looper until it and the network have been quiet for a while. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 25; quiet++) {
            if (!looper.isIdle()) {
                looper.idle();
                // Any work resets the count, so the loop ends only after 24 quiet passes of 20 ms
                // following the last busy one, about half a second; a looper idle from the start
                // takes 25 passes.
                quiet = 0;
            }
            try {
                // The sleep gives network threads time to post their answers to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void printStarted() {
        while (printedRequests < PlatformServer.requests.size()) {
            PlatformServer.Request request = PlatformServer.requests.get(printedRequests++);
            System.out.println("platform server got " + request.method + " " + request.path);
        }
        Intent next;
        while (UnityPlayer.currentActivity != null
                && (next = shadowOf(UnityPlayer.currentActivity.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started " + next);
        }
    }

    /**
     * Calls a bridge method by name with its arguments converted to the parameter types: the first
     * overload whose parameter count the words fit and whose arguments convert.
     */
    public static Object call(String line, Map<Class<?>, Object> objects) throws Exception {
        String[] head = line.split(" ", 2);
        String name = head[0];
        Class<?> type = UACommunication.class;
        int dot = name.indexOf('.');
        if (dot > 0) {
            for (Class<?> c : BRIDGE) {
                if (c.getSimpleName().equals(name.substring(0, dot))) {
                    type = c;
                }
            }
            name = name.substring(dot + 1);
        }
        String rest = head.length > 1 ? head[1] : "";
        // getMethods has no fixed order, so which overload counts as first among several that fit
        // is not defined.
        for (Method m : type.getMethods()) {
            int count = m.getParameterCount();
            // rest is split into at most count words, so the last parameter takes the remainder
            // with its spaces: for two parameters, a b c gives a and b c. With no parameters any
            // words are ignored, and an empty rest gives one empty word.
            String[] words = count == 0 ? new String[0] : rest.split(" ", count);
            if (m.getName().equals(name) && words.length == count) {
                Object[] values = new Object[count];
                try {
                    for (int i = 0; i < count; i++) {
                        values[i] = convert(m.getParameterTypes()[i], words[i]);
                    }
                } catch (NumberFormatException e) {
                    continue; // another overload of that name may take these words
                }
                Object target = null;
                if (!java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                    // MainActivity methods run on the activity in MainActivity.activityContext;
                    // other classes use an instance from objects.
                    target = type == MainActivity.class ? MainActivity.activityContext
                            : objects.computeIfAbsent(type, UnityMain::create);
                }
                Object value = m.invoke(target, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("returned " + value);
                }
                return value;
            }
        }
        throw new NoSuchMethodException(line);
    }

    private static Object create(Class<?> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * String arrays split on commas, so a,b gives a and b; byte arrays take the word's bytes in
     * the default charset; any other type gets the word itself.
     */
    private static Object convert(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == String[].class) {
            return word.split(",");
        } else if (type == byte[].class) {
            return word.getBytes();
        }
        return word;
    }
}

/*
 * Base class for the app's Robolectric tests. It starts one PlatformServer on the port that
 * UnityMain.serverPort returns and shares it across all tests. Before each test it clears the
 * recorded requests, resets PlayStore, empties Unity's message log and wipes the SDK's static
 * login, activity and heartbeat state. Tests launch the app, call settle so posted work can
 * finish, and read the results back through the query helpers. serverAnswering adds a throwaway
 * HTTP server with one fixed answer, and it is stopped after each test.
 */
package com.belvaren.pnc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.android.billingclient.api.PlayStore;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.callback.InitcallBack;
import com.example.indofunsdk.config.SdkHeartbeatUtil;
import com.example.indofunsdk.model.SdkLoginResult;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityMain;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** The app as the launcher starts it, against the platform-server stand-in on base_url's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static and started lazily on first use, so one server and its port serve every test in the
     * same JVM; this class never stops it.
     */
    private static PlatformServer server;
    /**
     * At most one exists at a time: serverAnswering replaces it and stopFixedServer stops it after
     * each test.
     */
    private static HttpServer fixedServer;
    /** The paths that the server from serverAnswering was asked for, in order. */
    protected static final List<String> fixedServerPaths = new CopyOnWriteArrayList<>();

    /**
     * Runs before every test. Static state lives on between tests in the same class loader, so
     * each reset here keeps one test's messages, requests or login from leaking into the next.
     */
    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            server = PlatformServer.start(UnityMain.serverPort());
        }
        PlatformServer.reset();
        PlayStore.reset();
        UnityPlayer.messages.clear();
        // Cleared so the next launch does not see the previous test's activity; LaunchTest clears
        // it the same way before each relaunch.
        MainActivity.activityContext = null;
        // An earlier test's login would restart its heartbeat on the next resume.
        INDOPlatformService.loginResult = null;
        // Counters set back to an app with no started activity and not in the foreground.
        INDOPlatformService.activityCount = 0;
        INDOPlatformService.isAppForeground = false;
        // Stopped after loginResult is cleared, so a heartbeat left by an earlier login does not
        // keep running into this test.
        SdkHeartbeatUtil.getInstance(RuntimeEnvironment.getApplication()).stopHeartbeat();
    }

    @After
    public void stopFixedServer() {
        // Stops with zero delay and drops the reference, so the next test begins with no fixed
        // server.
        if (fixedServer != null) {
            fixedServer.stop(0);
            fixedServer = null;
        }
    }

    /** Starts a server that answers every request with this status and body, for the test's length, and returns its base URL. */
    protected static String serverAnswering(int status, String body) throws IOException {
        // A second call within one test replaces the first server, which lets a test point init at
        // one answer and then at another.
        if (fixedServer != null) {
            fixedServer.stop(0);
        }
        // Cleared here so the recorded paths cover only the current server.
        fixedServerPaths.clear();
        // Port 0 lets the system pick a free port, which is read back below to build the URL; a
        // backlog of 0 means the system default.
        fixedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixedServer.createContext("/", ex -> {
            // The path is recorded before the answer is sent, so a test that sees the response
            // already finds the path in the list; the list is copy-on-write because the server's
            // thread writes while the test thread reads.
            fixedServerPaths.add(ex.getRequestURI().getPath());
            byte[] page = body.getBytes(StandardCharsets.UTF_8);
            // The length counts the UTF-8 bytes, not the characters, so a non-ASCII body still
            // matches its Content-Length.
            ex.sendResponseHeaders(status, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        fixedServer.start();
        // The trailing slash means the SDK's relative paths are joined directly, so a devices call
        // arrives here as /devices.
        return "http://127.0.0.1:" + fixedServer.getAddress().getPort() + "/";
    }

    /** Inits the SDK as ChannelSdkImpl does, with the app's settings, against the server at baseUrl. */
    protected static void initSdk(MainActivity main, String baseUrl, InitcallBack callBack) {
        INDOPlatformService.indofunSDKInitCallBack(main.getString(R.string.app_key), baseUrl, main.getString(R.string.secret_key),
                main.getString(R.string.facebook_app_id), main.getString(R.string.default_web_client_id), "", "1.0(1)", main, callBack);
    }

    protected static MainActivity launch() {
        return UnityMain.launch();
    }

    protected static void settle() {
        UnityMain.settle();
    }

    /** Settles until done holds, for answers that may take more than one quiet spell. */
    protected static void settleUntil(BooleanSupplier done) {
        // At most 40 settles; a condition that never holds ends the loop silently, and the
        // caller's own asserts then fail.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /** The messages Unity got for one method of the object Msdk. */
    protected static List<String> unityMessages(String method) {
        return unityMessages("Msdk", method);
    }

    /** The messages Unity got for one method of a game object. */
    protected static List<String> unityMessages(String object, String method) {
        List<String> found = new ArrayList<>();
        // Each message is an array of object, method and payload; only payloads are returned, in
        // arrival order, and an empty list means none was sent.
        for (String[] message : UnityPlayer.messages) {
            if (message[0].equals(object) && message[1].equals(method)) {
                found.add(message[2]);
            }
        }
        return found;
    }

    /** The requests the platform server got at one path. */
    protected static List<PlatformServer.Request> requests(String method, String path) {
        List<PlatformServer.Request> found = new ArrayList<>();
        for (PlatformServer.Request request : PlatformServer.requests) {
            // Method and path must both match exactly, with the path as the server recorded it,
            // for example roles/r7 with no leading slash.
            if (request.method.equals(method) && request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Creates the activity that the app started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startedActivity(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Started intents form a queue and each call takes the next one, so intents for other
        // activities are consumed and dropped during the search.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An intent with no component, such as an implicit ACTION_VIEW, compares as null and is
        // skipped.
        while (intent != null && !type.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        // setup runs create, start and resume with the found intent, so the activity sees the
        // extras the app put on it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Logs in the way Unity does, by SDK type 11, and returns the login the server answered. */
    protected static SdkLoginResult.DataBean logIn() {
        // Reads the static loginResult that the login sets; if the login has not finished within
        // one settle it is null and this line throws NullPointerException.
        UACommunication.LoginSdk(11);
        settle();
        return INDOPlatformService.loginResult.getData();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Drops both outcomes, for requests whose answer a test does not check.
     */
    protected static final INDORequest.ResultCallBack IGNORE = new INDORequest.ResultCallBack() {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onFailure(Exception e) {
        }
    };

    /** Stops the shown activities as the system does when the app leaves the screen, then brings them back. */
    protected static void toBackgroundAndBack() {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Copied first, because pausing changes which activities are in the RESUMED stage while
        // the loop runs.
        List<Activity> shown = new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        for (Activity activity : shown) {
            // Pause comes before stop, and restart, start and resume on return, as the system
            // orders them; the settle in between lets work posted on leaving run before the
            // return.
            in.callActivityOnPause(activity);
            in.callActivityOnStop(activity);
        }
        settle();
        for (Activity activity : shown) {
            in.callActivityOnRestart(activity);
            in.callActivityOnStart(activity);
            in.callActivityOnResume(activity);
        }
        settle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

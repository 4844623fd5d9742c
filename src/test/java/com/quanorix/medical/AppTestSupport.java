package com.quanorix.medical;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.activity.SplashActivity;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.constants.AppConstants;
import com.quanorix.medical.fragments.KioskFragment;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.stubs.StubServer;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Navigator;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stub server (through the http proxy setting) and resets the
 * app's process-wide singletons afterwards, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public abstract class AppTestSupport {

    protected StubServer server;
    /** What answers on the stub server's port once the servers go wrong. */
    protected HttpServer failing;

    @Before
    public void startServer() throws Exception {
        ShadowLog.stream = System.out;
        server = StubServer.start(0, Paths.get("stubs/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "tester");
    }

    @After
    public void resetProcess() {
        server.stop();
        if (failing != null) {
            failing.stop(0);
        }
        ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiServiceManager.class, "clientInstance", null);
        ReflectionHelpers.setStaticField(KioskFragment.class, "mColorsText", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        for (JobApi api : JobApi.values()) {
            api.invalidateCachedProxy();
        }
        ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        AppConstants.USER_HAS_SUBSCRIPTION = false;
        Navigator.clearPathStack();
    }

    /**
     * The servers go wrong: every answer is an error status with no body, or (cutOff) is broken
     * off after its first bytes, as a dropped connection does.
     */
    protected void serversFail(boolean cutOff) throws IOException {
        server.stop();
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.port()), 0);
        failing.createContext("/", exchange -> {
            if (!cutOff) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        failing.start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The name of the file that an image view's bitmap was decoded from. */
    protected static String shownFile(ImageView image) {
        return new File(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath()).getName();
    }

    /** The ids of the given items, in order. */
    protected static <T> List<Integer> ids(List<T> items, Function<T, Integer> id) {
        List<Integer> ids = new ArrayList<>();
        for (T item : items) {
            ids.add(id.apply(item));
        }
        return ids;
    }

    /** Lets the main looper and the clock run for half a second, long enough for an answer from this machine. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Lets the main looper and the clock run until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** The activity the given one asked to start, once it has. */
    protected static Intent nextStarted(ContextWrapper context) throws Exception {
        ShadowContextWrapper shadow = Shadow.extract(context);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from its launcher with the edition already chosen, up to the kiosk. */
    protected static MainActivity startKiosk(int editionId) throws Exception {
        LanguageHelper.SetId(app(), editionId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}

/*
 * STAND-IN for the host device, not part of the app: under Robolectric it starts the stub server
 * (StubServer, reached through the http proxy setting), starts the manifest's launcher activity as
 * the device would, follows every activity the app asks to start, and saves a PNG of each screen
 * in target/screens. On a first start the app asks for the language edition; -Dhost.edition=N picks
 * row N of that list as a user would (left unset, the run ends on the edition choice).
 *
 * Run: mvn -B test -Dtest=HostRun [-Dhost.edition=0]
 */
package com.quanorix.medical.stubs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class HostRun {

    private static final long SETTLE_MILLIS = 3000;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        StubServer server = StubServer.start(0, Paths.get("stubs/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
            Intent intent = new Intent(launcher).setClassName(context, info.activityInfo.name);
            String edition = System.getProperty("host.edition");
            int screen = 0;
            while (intent != null && screen < 10) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                settle();
                snap(activity, ++screen);
                Intent next = shadowOf(activity).getNextStartedActivity();
                ListView editions = activity.findViewById(com.quanorix.medical.R.id.splash_editions);
                if (next == null && editions != null && editions.getVisibility() == View.VISIBLE && edition != null) {
                    int row = Integer.parseInt(edition);
                    editions.performItemClick(editions.getChildAt(row), row, row);
                    edition = null;
                    settle();
                    next = shadowOf(activity).getNextStartedActivity();
                }
                intent = next != null && next.getComponent() != null ? next : null;
            }
        } finally {
            server.stop();
            System.out.println("Requests the app made: " + server.requests);
        }
    }

    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void snap(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", number, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen " + number + ": " + activity.getClass().getName() + " -> " + out);
    }
}

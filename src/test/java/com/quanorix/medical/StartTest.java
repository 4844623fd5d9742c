/*
 * Covers start-up through SplashActivity and the crash handler. On a first start the edition list
 * is shown, and a choice stores the edition id, syncs its catalogue and schedules sync jobs before
 * MainActivity is started. With an edition already set, the splash still reaches the kiosk when
 * offline, when the catalogue call cannot connect, and when the servers answer with errors. The
 * last test checks that the default handler is an ExceptionHandler and that a handler built with a
 * fallback passes the crash on to it.
 */
package com.quanorix.medical;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.activity.SplashActivity;
import com.quanorix.medical.crashhandling.ExceptionHandler;
import com.quanorix.medical.job.BasicIssueSyncJob;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.util.LanguageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and crash handling. */
public class StartTest extends AppTestSupport {

    @Test
    public void firstStartAsksForTheEditionThenSyncsItsCatalogueAndOpensTheKiosk() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ListView editions = splash.findViewById(R.id.splash_editions);
        // With no edition id stored yet, the splash shows the list instead of moving on.
        assertEquals(View.VISIBLE, editions.getVisibility());
        assertFalse(LanguageHelper.IsIdSet(splash));

        editions.performItemClick(null, 1, 1); // Česko
        Intent main = nextStarted(splash);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(LanguageHelper.APP_CZ_ID, LanguageHelper.GetId(splash));
        // The first request is the basic catalogue for the Czech app id 185; the stub answers with
        // the single issue 601.
        assertTrue(server.requests.get(0).contains("_mobileGetIshuesForAppIdEmail?&basic=1&userEmail=tester&app_id=185"));
        assertEquals(1, DBManager.getInstance().getAllItems().size());
        assertEquals(601, DBManager.getInstance().getFirstIssue().getId());
        assertEquals(2, JobManager.instance().getAllJobRequestsForTag(BasicIssueSyncJob.TAG).size());
        // UI text follows the edition: Czech has no translation, so the default texts show.
        MainActivity kiosk = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Robolectric does not launch the started intent, so the kiosk is built from it here. Its
        // strings follow the chosen edition, and Czech falls back to the default texts.
        assertEquals("Buy", kiosk.getString(R.string.buy));
    }

    @Test
    public void offlineTheKioskOpensAtOnceFromWhatIsStored() throws Exception {
        LanguageHelper.SetId(app(), LanguageHelper.APP_PL_ID);
        // Stores item 502 from CatalogRulesTest's JSON, which gives the kiosk something to show
        // without the network.
        DBManager.getInstance().storeDataItem(DataItem.buildItem(CatalogRulesTest.json(502)), false, false, false);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Read at once, without waiting: offline, the splash starts the kiosk during setup,
        // finishes itself and sends no request.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(server.requests.isEmpty());
        MainActivity kiosk = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("[502]", KioskTest.idsShown(KioskTest.listOfTab(kiosk, 0)).toString());
        assertEquals("Neurology Review 02-2026", ((TextView) kiosk.findViewById(R.id.tvTitle)).getText().toString());
        // With the Polish edition set, the same string resolves to the Polish text, unlike the
        // Czech case above.
        assertEquals("Kup", kiosk.getString(R.string.buy));
    }

    @Test
    public void whenTheCatalogueCallFailsTheKioskOpensWithWhatIsStored() throws Exception {
        LanguageHelper.SetId(app(), LanguageHelper.APP_PL_ID);
        DBManager.getInstance().storeDataItem(DataItem.buildItem(CatalogRulesTest.json(502)), false, false, false);
        // With the server stopped the catalogue request cannot connect, and the kiosk's start is
        // awaited rather than read at once.
        server.stop();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity kiosk = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("[502]", KioskTest.idsShown(KioskTest.listOfTab(kiosk, 0)).toString());
    }

    @Test
    public void whenTheServersAnswerWithAnErrorTheKioskOpensEmptyAndItsPreviewDoesNothing() throws Exception {
        LanguageHelper.SetId(app(), LanguageHelper.APP_PL_ID);
        // Unlike the stopped server above, here the servers answer but with an error, and the
        // kiosk list stays empty.
        serversFail(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent main = nextStarted(splash);
        MainActivity kiosk = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        settle();
        assertEquals("[]", KioskTest.idsShown(KioskTest.listOfTab(kiosk, 0)).toString());
        // The first iv_pic view in the kiosk is clicked; with no items, no preview dialog may
        // appear.
        kiosk.findViewById(R.id.iv_pic).performClick();
        settle();
        assertNull(kiosk.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void aCrashIsLoggedAndPassedOnToThePlatformHandler() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        final List<Throwable> passedOn = new ArrayList<>();
        // The fallback only records what it receives, which lets the test see the hand-off without
        // the platform handler ending the process.
        ExceptionHandler handler = new ExceptionHandler(app(), new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        RuntimeException crash = new RuntimeException("boom");

        handler.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, passedOn.get(0));
    }
}

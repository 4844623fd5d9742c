/*
 * Tests DownloadDataItemAsyncTask and DownloadService through a recording listener: a name that
 * would leave the download folder, a folder id that cannot be resolved, a transfer cut off midway,
 * and routing of events by item id. Recorder logs each callback, records progress once however
 * often it fires, and flags any progress call off the main looper, so whole event lists compare as
 * strings.
 */
package com.quanorix.medical;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadDataItemAsyncTask;
import com.quanorix.medical.manager.DownloadDataItemProgressListener;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.service.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under downloads: where files go, failures, and who hears of them. */
public class DownloadRulesTest extends AppTestSupport {

    static final class Recorder implements DownloadDataItemProgressListener {
        /**
         * Synchronized because callbacks may arrive on the task's worker thread while the test
         * thread reads the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        public void onDownloadFailed() { events.add("failed"); }
        public void onDownloadStarted() { events.add("started"); }
        public void onDownloadFinished(DataItemEntity result) { events.add("finished " + result.getId()); }
        public void onDownloadProgress(int progress) {
            if (Looper.myLooper() != Looper.getMainLooper()) events.add("progress off the main thread");
            // Recording progress once keeps the expected lists stable whatever the number of
            // updates.
            if (!events.contains("progress")) events.add("progress");
        }
    }

    static DataItemEntity store(JsonObject json) {
        // Stores the item, then reloads it as the entity the task takes.
        DBManager.getInstance().storeDataItem(DataItem.buildItem(json), false, false, false);
        return DBManager.getInstance().getItemById(json.get("id").getAsInt());
    }

    @Test
    public void aPathOutsideTheDownloadFolderIsRefused() throws Exception {
        JsonObject escaping = CatalogRulesTest.json(502);
        // A name with .. would put files outside the app's folder; the download still finishes but
        // writes nothing there and never fetches the item's page files.
        escaping.addProperty("name", "../outside");
        Recorder recorder = new Recorder();

        new DownloadDataItemAsyncTask(app(), recorder).execute(store(escaping));
        waitUntil(() -> recorder.events.contains("finished 502"));

        assertFalse(new File(app().getExternalFilesDir(null), "outside/5021.jpg").exists());
        assertFalse(new File(app().getExternalFilesDir(null), "outside/502.pdf").exists());
        assertFalse(server.requests.toString().contains("/Resources/pages/502/"));
    }

    @Test
    public void anItemWhoseFolderCannotBeResolvedFails() throws Exception {
        JsonObject orphan = CatalogRulesTest.json(502);
        // A folder id that no stored folder has.
        orphan.addProperty("p_folder", 4242);
        Recorder recorder = new Recorder();

        new DownloadDataItemAsyncTask(app(), recorder).execute(store(orphan));
        waitUntil(() -> recorder.events.contains("failed"));

        // Progress drops to 0 before the failure is reported.
        assertEquals("[started, progress, failed]", recorder.events.toString());
        // The failed item stays marked not downloaded.
        assertFalse(DBManager.getInstance().getItemById(502).isItemDownloaded());
    }

    @Test
    public void aFileCutOffMidTransferFailsTheDownloadAndLeavesNoPartOfIt() throws Exception {
        DataItemEntity issue = store(CatalogRulesTest.json(502));
        // The server is replaced before the task starts, so every file breaks off after ten bytes.
        serversFail(true);
        Recorder recorder = new Recorder();

        new DownloadDataItemAsyncTask(app(), recorder).execute(issue);
        waitUntil(() -> recorder.events.contains("failed"));

        assertFalse(DBManager.getInstance().getItemById(502).isItemDownloaded());
        // The item's folder, named after 502, exists but is empty: the partial file is removed.
        assertEquals(0, new File(app().getExternalFilesDir(null), "DEMO/Neurology Review 02-2026").list().length);
    }

    @Test
    public void theServicePassesEventsOnlyToTheListenerOfThatItem() throws Exception {
        DataItemEntity other = store(CatalogRulesTest.json(502));
        DataItemEntity issue = store(CatalogRulesTest.json(501));
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Recorder recorder = new Recorder();
        // The listener is tied to id 501 only.
        service.registerCallback(recorder, 501);

        service.download(other);
        waitUntil(() -> DBManager.getInstance().getItemById(502).isItemDownloaded());
        // Events of 502's download must not reach it.
        assertTrue(recorder.events.isEmpty());

        service.download(issue);
        waitUntil(() -> recorder.events.contains("finished 501"));
        assertEquals("[started, progress, finished 501]", recorder.events.toString());

        // Again, with every file already there: progress still reaches the listener on the main thread.
        Recorder again = new Recorder();
        // Reloaded from DBManager so the entity carries the state the service's run stored.
        new DownloadDataItemAsyncTask(app(), again).execute(DBManager.getInstance().getItemById(501));
        waitUntil(() -> again.events.contains("finished 501"));
        assertEquals("[started, progress, finished 501]", again.events.toString());
    }
}

/*
 * Tests basic issues end to end: the periodic android-job sync fills DBManager from the server,
 * BasicIssuesActivity shows the edition's issues, a tap downloads the PDF and opens MuPDFActivity,
 * and a broken transfer leaves nothing behind. The last test drives DBManager directly to check
 * how a sync merges: new rows added, changed rows updated with their read and downloaded flags
 * kept, missing rows deleted. Each test relies on AppTestSupport to reset the singletons and the
 * server between tests.
 */
package com.quanorix.medical;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.evernote.android.job.v21.PlatformJobService;
import com.quanorix.medical.activity.BasicIssuesActivity;
import com.quanorix.medical.adapter.BasicIssueRecyclerViewAdapter;
import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.util.LanguageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Basic issues, synced in the background. */
public class BasicIssuesTest extends AppTestSupport {

    /**
     * Reads ids from the adapter rather than from views, so items not yet laid out are included.
     */
    static List<Integer> idsShown(BasicIssuesActivity activity) {
        BasicIssueRecyclerViewAdapter adapter = (BasicIssueRecyclerViewAdapter) ((RecyclerView) activity.findViewById(R.id.basicIssues_recyclerView)).getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getId());
        }
        return ids;
    }

    @Test
    public void theScheduledSyncFillsTheGridAndATappedIssueDownloadsAndOpens() throws Exception {
        startKiosk(LanguageHelper.APP_PL_ID);
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo periodic = null;
        // startKiosk has scheduled the sync; the loop keeps the last pending job run by
        // PlatformJobService, and if none exists periodic stays null and the test fails at
        // onStartJob.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(PlatformJobService.class.getName())) {
                periodic = job;
            }
        }
        // No request has reached the catalogue host before the job runs, so the one checked after
        // it comes from the job.
        assertFalse(server.requests.toString().contains("catalog.example"));
        // The system runs the due job through android-job's own service.
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        // JobParameters is built by hand from the pending job's id and extras; the other arguments
        // are left empty.
        service.onStartJob(new JobParameters(null, null, periodic.getId(), periodic.getExtras(), periodic.getTransientExtras(),
                null, 0, false, false, false, null, null, null));
        // The server sends three basic issues; mask 0 returns every stored issue, whatever its
        // edition mask, as the last test also shows.
        waitUntil(() -> DBManager.getInstance().getBasicIssues(0).size() == 3);
        assertTrue(server.requests.contains("catalog.example/mobile?getBasicIssuesAction"));

        BasicIssuesActivity grid = Robolectric.buildActivity(BasicIssuesActivity.class).setup().get();
        // Only two of the three appear, so the grid filters by the chosen edition's mask.
        assertEquals("[901, 902]", idsShown(grid).toString());
        RecyclerView list = grid.findViewById(R.id.basicIssues_recyclerView);
        // Waits for both rows to be laid out before clicking the second, issue 902.
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        Intent viewer = nextStarted(grid);

        // The file goes under the app's external files dir, in DEMO, named by issue id.
        File pdf = new File(app().getExternalFilesDir(null), "DEMO/902.pdf");
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pdf.getPath(), viewer.getData().getPath());
        // The viewer gets -1 as data_item_id; the default 0 would fail this check.
        assertEquals(-1, viewer.getIntExtra("data_item_id", 0));
        assertTrue(pdf.length() > 0);
        ((RadioButton) grid.findViewById(R.id.basicIssues_radioUnread)).setChecked(true);
        // With the unread filter on only 901 remains, so the opened 902 no longer counts as
        // unread.
        assertEquals("[901]", idsShown(grid).toString());
    }

    @Test
    public void aDownloadCutOffMidTransferOpensNothingAndLeavesNoFile() throws Exception {
        LanguageHelper.SetId(app(), LanguageHelper.APP_PL_ID);
        // Stored directly, so no sync is needed; mask "10000" is one the Polish edition sees, as
        // the last test checks.
        DBManager.getInstance().createUpdateBasicIssues(Arrays.asList(new BasicIssueEntity(901, "One", "basic/pdf/901.pdf", 1, "10000")));
        BasicIssuesActivity grid = Robolectric.buildActivity(BasicIssuesActivity.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.basicIssues_recyclerView);
        waitUntil(() -> list.getChildCount() == 1);
        // The server is replaced after the grid is shown, so only the download meets the cut-off
        // answer.
        serversFail(true);

        list.getChildAt(0).performClick();
        // The progress dialog closing marks the end of the failed download.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // No viewer starts, the partial file is removed and the downloaded flag stays false.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertFalse(new File(app().getExternalFilesDir(null), "DEMO/901.pdf").exists());
        assertFalse(DBManager.getInstance().getBasicIssues(0).get(0).isDownloaded());
    }

    @Test
    public void theSyncInsertsUpdatesKeepingFlagsAndDeletesAndTheMaskFilters() {
        DBManager db = DBManager.getInstance();
        db.createUpdateBasicIssues(Arrays.asList(new BasicIssueEntity(1, "One", "a/pdf/1.pdf", 1, "10000"),
                new BasicIssueEntity(2, "Two", "a/pdf/2.pdf", 1, "00101"), new BasicIssueEntity(3, "Three", "a/pdf/3.pdf", 1, "10100")));
        BasicIssueEntity read = db.getBasicIssues(0).get(0);
        // These flags on issue 1 must survive the next sync, which changes its title and path.
        read.setReaded(true);
        read.setDownloaded(true);
        db.updateBasicIssue(read);

        // Second sync: 1 changed, 2 unchanged, 3 absent and so deleted, 4 new.
        db.createUpdateBasicIssues(Arrays.asList(new BasicIssueEntity(1, "One, 2nd edition", "a/pdf/1b.pdf", 1, "10000"),
                new BasicIssueEntity(2, "Two", "a/pdf/2.pdf", 1, "00101"), new BasicIssueEntity(4, "Four", "a/pdf/4.pdf", 1, "00001")));

        assertEquals("[1, 2, 4]", ids(db.getBasicIssues(0), BasicIssueEntity::getId).toString());
        // Issue 1 takes the new title and path but keeps its read and downloaded flags.
        BasicIssueEntity updated = db.getBasicIssues(LanguageHelper.APP_PL_MASK).get(0);
        assertEquals("One, 2nd edition", updated.getTitle());
        assertEquals("a/pdf/1b.pdf", updated.getFullName());
        assertTrue(updated.isReaded());
        assertTrue(updated.isDownloaded());
        assertEquals("[1]", ids(db.getBasicIssues(LanguageHelper.APP_PL_MASK), BasicIssueEntity::getId).toString());
        assertEquals("[2]", ids(db.getBasicIssues(LanguageHelper.APP_CZ_MASK), BasicIssueEntity::getId).toString());
        assertEquals("[2, 4]", ids(db.getBasicIssues(LanguageHelper.APP_MK_MASK), BasicIssueEntity::getId).toString());
        assertEquals("[2, 4]", ids(db.getBasicIssuesUnread(LanguageHelper.APP_MK_MASK), BasicIssueEntity::getId).toString());
        assertEquals("[]", ids(db.getBasicIssuesUnread(LanguageHelper.APP_PL_MASK), BasicIssueEntity::getId).toString());
        // The count matches the unread list, not the full one: issue 1 is read, so the count is 0
        // though the list holds it.
        assertEquals(0, db.getBasicIssuesCount(LanguageHelper.APP_PL_MASK));
        assertFalse(LanguageHelper.Is(0x04, 0x14));

        // An empty list deletes every stored basic issue instead of being ignored.
        db.createUpdateBasicIssues(new ArrayList<BasicIssueEntity>());
        assertEquals(0, db.getBasicIssues(0).size());
    }
}

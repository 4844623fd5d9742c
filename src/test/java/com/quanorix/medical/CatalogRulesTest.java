/*
 * Tests the catalogue layer under the UI: DataProcessing merging a parsed list into DBManager,
 * DBManager's per-item updates and entity equality, the kiosk keeping flags when a preview
 * triggers a merge, DataModelParser's listener events, and bookmarks. Items come from the server's
 * catalog.json through json(), reshaped into the payments form sent to a user who bought nothing,
 * then built with DataItem.buildItem. Tests change these JsonObjects freely, since json() reads
 * the file anew on each call.
 */
package com.quanorix.medical;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.dialog.IssuePreviewDialogFragment;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.parser.DataModelParser;
import com.quanorix.medical.parser.ParserListener;
import com.quanorix.medical.processing.DataProcessing;
import com.quanorix.medical.util.LanguageHelper;

import org.junit.Test;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under the catalogue: merge, storage, queries, parsing, bookmarks. */
public class CatalogRulesTest extends AppTestSupport {

    /** An item of the stub catalogue as the server sends it to a user who bought nothing. */
    static JsonObject json(int id) throws Exception {
        // Reading and parsing on every call gives each caller its own objects to change.
        JsonObject catalog = new Gson().fromJson(new FileReader("stubs/data/catalog.json"), JsonObject.class);
        for (JsonElement element : catalog.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("id").getAsInt() == id) {
                JsonObject payments = new JsonObject();
                // The file holds price at the top level; it moves into a payments object with
                // bought false and an empty due date. An item with no price throws a
                // NullPointerException here.
                payments.addProperty("price", item.remove("price").getAsInt());
                payments.addProperty("bought", false);
                payments.addProperty("validDueDate", "");
                item.add("payments", payments);
                return item;
            }
        }
        // An id absent from the file fails at once instead of returning null.
        throw new IllegalArgumentException("no item " + id);
    }

    @Test
    public void theCatalogueMergeStoresNewKeepsFlagsOfChangedAndDeletesGoneItems() throws Exception {
        DataProcessing processing = new DataProcessing(app());
        DBManager db = DBManager.getInstance();
        // Calling the background-thread callback directly runs the merge synchronously on the test
        // thread.
        processing.onParseFinishedBackgroundThread(Arrays.asList(DataItem.buildItem(json(501)), DataItem.buildItem(json(502)), DataItem.buildItem(json(503))));

        DataItemEntity issue = db.getItemById(501);
        // Item 501 has 3 pages and 5 actions; action 9001 is a gallery whose photos keep their
        // order.
        assertEquals(3, issue.getPages().size());
        assertEquals(5, issue.getActions().size());
        ActionEntity gallery = db.getActionById(9001);
        assertEquals(711, gallery.getPhotos().get(0).getGfId());
        assertEquals(712, gallery.getPhotos().get(1).getGfId());
        assertEquals(2, db.getItemById(502).getPayments().getPrice());
        assertEquals(1, db.getSettingsByParentId(501).getSpisPage());
        assertEquals(501, db.getFirstIssue().getId());

        // Local flags and the bought state, which the second merge must not overwrite.
        issue.setDownloaded(true);
        issue.setFavorite(true);
        db.updateDataItem(issue);
        PaymentsEntity payments = issue.getPayments();
        payments.setIsBought(true);
        db.storePayments(payments);
        JsonObject changed = json(501);
        // Dropping the fifth action (index 4) checks that actions the server stops sending are
        // removed: 5 becomes 4.
        changed.getAsJsonArray("actions").remove(4);
        changed.addProperty("name", "Cardiology Today 01-2026 (corrected)");
        JsonObject neurology = json(502);
        // Price 2 becomes 3, so server payment fields do replace stored ones, unlike the bought
        // flag.
        neurology.getAsJsonObject("payments").addProperty("price", 3);

        // 503 is left out and 504 is new, so the merge must delete 503 and insert 504.
        processing.onParseFinishedBackgroundThread(Arrays.asList(DataItem.buildItem(changed), DataItem.buildItem(neurology), DataItem.buildItem(json(504))));

        assertEquals("[501, 502, 504]", ids(db.getAllItems(), DataItemEntity::getId).toString());
        DataItemEntity merged = db.getItemById(501);
        assertEquals("Cardiology Today 01-2026 (corrected)", merged.getName());
        assertTrue(merged.isItemDownloaded());
        assertTrue(merged.isFavorite());
        assertTrue(merged.getPayments().isBought());
        assertEquals(4, merged.getActions().size());
        assertEquals(3, db.getItemById(502).getPayments().getPrice());
        // A newly inserted item starts not downloaded.
        assertFalse(db.getItemById(504).isItemDownloaded());
        // Only 501 is bought and favourite, the flags the merge kept.
        assertEquals("[501]", ids(db.getBoughtItems(), DataItemEntity::getId).toString());
        assertEquals("[501]", ids(db.getFavoriteItems(), DataItemEntity::getId).toString());
    }

    @Test
    public void anUpdatedItemKeepsEachActionInItsOwnRowAndEntitiesOfOneIdAreEqual() throws Exception {
        DBManager db = DBManager.getInstance();
        db.storeDataItem(DataItem.buildItem(json(501)), false, false, false);
        db.storeDataItem(DataItem.buildItem(json(502)), false, false, false);
        JsonObject changed = json(501);
        // Only the second action's link changes, checking that the update edits that row in place.
        changed.getAsJsonArray("actions").get(1).getAsJsonObject().addProperty("full_link", "http://content.example/contact");
        // The fifth action of 501 gets the new id 9021 and becomes 502's only action, so 502 must
        // get its own row rather than moving or sharing one of 501's.
        JsonObject area = json(501).getAsJsonArray("actions").get(4).getAsJsonObject();
        area.addProperty("ia_id", 9021);
        JsonArray areas = new JsonArray();
        areas.add(area);
        JsonObject withArea = json(502);
        withArea.add("actions", areas);

        db.updateDataItem(db.getItemById(501), DataItem.buildItem(changed));
        db.updateDataItem(db.getItemById(502), DataItem.buildItem(withArea));

        // 501 keeps all five actions in id order, none lost to 502.
        assertEquals("[9001, 9002, 9003, 9004, 9005]", ids(db.getItemById(501).getActions(), ActionEntity::getId).toString());
        assertEquals(8001, db.getActionById(9001).getActionId());
        assertEquals("http://content.example/contact", db.getActionById(9002).getFullLink());
        // The gallery's two photos survive the update.
        assertEquals(2, db.getActionById(9001).getPhotos().size());
        assertEquals("[9021]", ids(db.getItemById(502).getActions(), ActionEntity::getId).toString());

        DataItemEntity issue = db.getItemById(501);
        // A freshly loaded entity must equal the one in getAllItems, and remove must find an
        // action loaded separately; both need equality by id, not by instance.
        assertTrue(db.getAllItems().contains(issue));
        List<ActionEntity> actions = issue.getActions();
        assertTrue(actions.remove(db.getActionById(9003)));
        assertEquals(4, actions.size());
    }

    @Test
    public void theKioskMergeOnOpeningAPreviewKeepsTheStoredFlags() throws Exception {
        // startKiosk has synced the catalogue, so 501 is stored before its favourite flag is set.
        MainActivity kiosk = startKiosk(LanguageHelper.APP_PL_ID);
        DataItemEntity issue = DBManager.getInstance().getItemById(501);
        issue.setFavorite(true);
        DBManager.getInstance().updateDataItem(issue);

        // Opening the first kiosk item's preview runs a merge, which must keep the stored
        // favourite flag.
        IssuePreviewDialogFragment dialog = PreviewTest.openPreview(kiosk, 0);

        assertTrue(DBManager.getInstance().getItemById(501).isFavorite());
        // The button offers removal from favourites, so the item is still a favourite.
        assertEquals("Usuń z ulubionych", PreviewTest.button(dialog, R.id.btn_fav));
    }

    @Test
    public void theParserFailsOnAMissingKeyAndOtherwiseFinishesWithEveryItem() throws Exception {
        List<String> events = new ArrayList<>();
        // Records callbacks in order; the background-thread finish is not recorded.
        ParserListener listener = new ParserListener() {
            public void onParseStarted() { events.add("started"); }
            public void onElementParsed(DataItem element) { events.add("item " + element.getId()); }
            public void onParseFinishedBackgroundThread(List<DataItem> list) { }
            public void onParseFinished(List<DataItem> list) { events.add("finished " + list.size()); }
            public void onParseFailed() { events.add("failed"); }
        };
        JsonArray good = new JsonArray();
        good.add(json(501));
        good.add(json(504));
        new DataModelParser(app()).parseResult(good, listener);
        // Waits for the finish event before comparing the whole sequence.
        waitUntil(() -> events.contains("finished 2"));
        assertEquals("[started, item 501, item 504, finished 2]", events.toString());

        events.clear();
        JsonObject broken = json(502);
        // Without name, 502 fails after 501 was reported, and no finished event follows: a failure
        // ends the parse with no partial list.
        broken.remove("name");
        JsonArray bad = new JsonArray();
        bad.add(json(501));
        bad.add(broken);
        new DataModelParser(app()).parseResult(bad, listener);
        waitUntil(() -> events.contains("failed"));
        assertEquals("[started, item 501, failed]", events.toString());
    }

    @Test
    public void bookmarksAreFoundAndDeletedByFolderTypeAndPage() throws Exception {
        DBManager db = DBManager.getInstance();
        new DataProcessing(app()).onParseFinishedBackgroundThread(Arrays.asList(DataItem.buildItem(json(501))));
        DataItemEntity issue = db.getItemById(501);
        // toggleBookmark adds when absent; a bookmark is keyed by folder and both numbers, so the
        // same folder with other numbers is a different one.
        db.toggleBookmark(LanguageHelper.APP_PL_ID, issue, "/demo/a", 0, 2);
        db.toggleBookmark(LanguageHelper.APP_PL_ID, issue, "/demo/a", 3, 2);
        // A bookmark for the other edition, which getBookmarksForApp for PL must not count.
        db.toggleBookmark(LanguageHelper.APP_CZ_ID, issue, "/demo/b", 0, 2);

        assertTrue(db.isBookmarkExist("/demo/a", 0, 2));
        assertFalse(db.isBookmarkExist("/demo/a", 0, 1));
        assertFalse(db.isBookmarkExist("/demo/c", 0, 2));
        assertEquals(2, db.getBookmarksForApp(LanguageHelper.APP_PL_ID).size());
        db.deleteBookmark("/demo/a", 3, 2);
        assertFalse(db.isBookmarkExist("/demo/a", 3, 2));
        assertTrue(db.isBookmarkExist("/demo/a", 0, 2));
        // Toggling an existing bookmark removes it.
        db.toggleBookmark(LanguageHelper.APP_PL_ID, issue, "/demo/a", 0, 2);
        assertFalse(db.isBookmarkExist("/demo/a", 0, 2));
        // Removes every bookmark of the item, across both editions, leaving none.
        db.deleteBookmarkIfExist(issue);
        assertEquals(0, db.getBookmarks().size());
        // An unknown id gives null, not an exception.
        assertNull(db.getItemById(999));
    }
}

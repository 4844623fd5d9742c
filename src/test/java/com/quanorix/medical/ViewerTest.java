/*
 * Robolectric tests of the PDF viewer, MuPDFActivity, which build it from an intent and then act
 * on its views. The first starts the kiosk, downloads issue 501 and opens it. It then clicks its
 * interactive areas, thumbnail strip, bookmark button and bookmarks grid, and checks each intent
 * started in response. Some of those intents are used to build the next activity. The second opens
 * a bare PDF from its path alone and checks that the strip and bookmark button are hidden.
 */
package com.quanorix.medical;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanorix.medical.activity.BookmarksGridActivity;
import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.custom.InteractiveLayout;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadDataItemAsyncTask;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.pdf.PageView;
import com.quanorix.medical.util.IntentHelper;
import com.quanorix.medical.util.LanguageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading an issue in the PDF viewer. */
public class ViewerTest extends AppTestSupport {

    /** Downloads an item of the kiosk with the app's own download task. */
    static DataItemEntity download(int itemId) throws Exception {
        // The download is judged finished from the database flag rather than from the task. The
        // item is read again at the end so the caller gets what the database holds once that flag
        // is set.
        DataItemEntity item = DBManager.getInstance().getItemById(itemId);
        new DownloadDataItemAsyncTask(app(), null).execute(item);
        waitUntil(() -> DBManager.getInstance().getItemById(itemId).isItemDownloaded());
        return DBManager.getInstance().getItemById(itemId);
    }

    /**
     * Searches only the pager's current children, each a ViewGroup whose first child is a
     * PageView. It matches on getPageIndex because child order need not follow page order. With
     * the pager on item 0 and ViewPager's default offscreen limit of one, asking for page 2 throws
     * the AssertionError.
     */
    static PageView page(ViewPager pager, int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            PageView page = (PageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (page.getPageIndex() == index) {
                return page;
            }
        }
        throw new AssertionError("page " + index + " not shown");
    }

    /**
     * findViewWithTag compares tags with equals, so the boxed action id matches only an equal
     * Integer tag. A tagged view of another type fails the cast.
     */
    static InteractiveLayout area(PageView page, int actionId) throws Exception {
        waitUntil(() -> page.findViewWithTag(actionId) != null);
        return (InteractiveLayout) page.findViewWithTag(actionId);
    }

    @Test
    public void anIssueOpensWithItsInteractiveAreasStripBookmarksAndLogs() throws Exception {
        startKiosk(LanguageHelper.APP_PL_ID);
        DataItemEntity issue = download(501);
        // Frames follow the clock, so an animation can be seen under way.
        ShadowChoreographer.setPaused(true);
        MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, IntentHelper.CreateIntent(app(), issue)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pdf_pager);
        // The video path, the bookmark key and the reopened PDF checked below are all expected
        // under this folder.
        File folder = new File(app().getExternalFilesDir(null), "DEMO/Cardiology Today 01-2026");
        assertEquals(3, pager.getAdapter().getCount());
        // The area of a link to a page has no icon: it flashes instead.
        waitUntil(() -> pager.getChildCount() == 2);
        InteractiveLayout pageLink = area(page(pager, 1), 9003);
        // The background must be a ColorDrawable or the cast fails. An alpha above zero while
        // frames are paused shows the flash under way.
        waitUntil(() -> Color.alpha(((ColorDrawable) pageLink.getBackground()).getColor()) > 0);
        ShadowChoreographer.setPaused(false);

        area(page(pager, 0), 9001).performClick();
        Intent gallery = nextStarted(viewer);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(9001, gallery.getIntExtra(GalleryActivity.EXTRA_ACTION_ID, -1));
        GalleryActivity areaGallery = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        ((ViewPager) areaGallery.findViewById(R.id.gallery_pager)).setCurrentItem(1);
        areaGallery.findViewById(R.id.gallery_bookmark).performClick();
        area(page(pager, 0), 9002).performClick();
        assertEquals(Uri.parse("http://content.example/about"), nextStarted(viewer).getData());

        LinearLayout strip = viewer.findViewById(R.id.pdf_strip);
        List<String> thumbnails = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            thumbnails.add(shownFile(strip.getChildAt(i).findViewById(R.id.ivThumbnail)));
        }
        assertEquals("[5011.jpg, 5012.jpg, 5013.jpg]", thumbnails.toString());
        // The second thumbnail moves the pager to item 1, so page 1 and its areas are among the
        // pager's children for the lookups that follow.
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        area(page(pager, 1), 9004).performClick();
        Intent video = nextStarted(viewer);
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(new File(folder, "clip.mp4").getPath(), video.getStringExtra("video_url"));
        area(page(pager, 1), 9003).performClick();
        // 9003 is the page-link area whose flash was seen above; clicking it moves the pager to
        // item 2.
        assertEquals(2, pager.getCurrentItem());
        area(page(pager, 2), 9005).performClick();
        Intent dial = nextStarted(viewer);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+48221234567", dial.getData().toString());

        Button bookmark = viewer.findViewById(R.id.pdf_bookmark);
        // With the pager on item 2, the bookmark is stored under the folder path with 2 as its
        // last key, and the button switches to its remove label.
        bookmark.performClick();
        assertTrue(DBManager.getInstance().isBookmarkExist(folder.getPath(), 0, 2));
        assertEquals("Usuń zakładkę", bookmark.getText().toString());
        BookmarksGridActivity grid = Robolectric.buildActivity(BookmarksGridActivity.class).setup().get();
        GridView bookmarks = grid.findViewById(R.id.grid_list);
        // The gallery bookmark comes first and this page bookmark second. The page bookmark shows
        // the same picture as the third strip thumbnail.
        assertEquals("71_712.jpg", shownFile(bookmarks.getAdapter().getView(0, null, bookmarks).findViewById(R.id.iv_pic)));
        assertEquals("5013.jpg", shownFile(bookmarks.getAdapter().getView(1, null, bookmarks).findViewById(R.id.iv_pic)));
        bookmarks.performItemClick(null, 1, 1);
        Intent reopen = nextStarted(grid);
        assertEquals(MuPDFActivity.class.getName(), reopen.getComponent().getClassName());
        // The page bookmark reopens the viewer at item_index 2, with the downloaded 501.pdf as
        // data.
        assertEquals(2, reopen.getIntExtra("item_index", -1));
        assertEquals(new File(folder, "501.pdf").getPath(), reopen.getData().getPath());
        bookmarks.performItemClick(null, 0, 0);
        GalleryActivity photo = Robolectric.buildActivity(GalleryActivity.class, nextStarted(grid)).setup().get();
        ViewPager photoPager = photo.findViewById(R.id.gallery_pager);
        assertEquals(1, photoPager.getCurrentItem());
        assertEquals("71_712.jpg", shownFile((ImageView) photoPager.getAdapter().instantiateItem(photoPager, 1)));
        bookmark.performClick();
        assertFalse(DBManager.getInstance().isBookmarkExist(folder.getPath(), 0, 2));

        // The wait is only on the 8005 log. The others are then matched as substrings of the
        // joined request list, so neither their order nor their count is checked.
        waitUntil(() -> server.requests.toString().contains("actionId=8005"));
        for (String log : new String[]{"actionId=8001", "actionId=8002", "actionId=8003", "actionId=8004",
                "addPageSlidedLogAndroid?mu_id=6666&isLandscape=0&issueId=501&pageIndex=0",
                "issueId=501&pageIndex=1", "issueId=501&pageIndex=2", "addOpenIssueLog?mu_id=6666&issue_id=501"}) {
            assertTrue(log, server.requests.toString().contains(log));
        }
    }

    @Test
    public void aBasicIssueOpensAtItsFirstPageWithoutItemActions() throws Exception {
        File pdf = new File(app().getExternalFilesDir(null), "DEMO/901.pdf");
        pdf.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File("stubs/data/files/basic/pdf/901.pdf").toPath(), pdf.toPath());
        // The PDF is given only by its data URI, with both ids set to -1 and ExtraActionBArActions
        // set to false.
        Intent intent = new Intent(app(), MuPDFActivity.class).setData(Uri.parse(pdf.getPath()))
                .putExtra("data_item_id", -1).putExtra("item_index", -1).putExtra("ExtraActionBArActions", false);

        MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();

        ViewPager pager = viewer.findViewById(R.id.pdf_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, viewer.findViewById(R.id.pdf_strip_scroll).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.pdf_bookmark).getVisibility());
        waitUntil(() -> page(pager, 0).getWidth() > 0);
        // 595/842 is about 0.707, so the page's width-to-height ratio must lie within 0.01 of that
        // value.
        assertEquals(595f / 842f, (float) page(pager, 0).getWidth() / page(pager, 0).getHeight(), 0.01f);
    }
}

/*
 * Drives the gallery, the video player and the bookmarks grid through real activities under
 * Robolectric, using the stub server and database from AppTestSupport. The gallery test runs its
 * steps in order: a kiosk preview, a gallery over item 504, a bookmark on its second photo, the
 * bookmarks grid, a reopened gallery, and finally a catalogue deletion. The video test only needs
 * the kiosk started before the player is built from item 503's intent.
 */
package com.quanorix.medical;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.quanorix.medical.activity.BookmarksGridActivity;
import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.IntentHelper;
import com.quanorix.medical.util.LanguageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery, the video player and the bookmarks grid. */
public class GalleryTest extends AppTestSupport {

    @Test
    public void aGalleryPhotoIsBookmarkedAndReopenedFromTheBookmarksGrid() throws Exception {
        // The kiosk stores the item again on each preview; its photos stay three.
        PreviewTest.openPreview(startKiosk(LanguageHelper.APP_PL_ID), 3);
        Intent open = IntentHelper.CreateIntent(app(), ViewerTest.download(504));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        ViewPager photos = gallery.findViewById(R.id.gallery_pager);
        assertEquals(3, photos.getAdapter().getCount());

        // Page 1 is the second of the three photos; the bookmark must record this index, and the
        // reopened gallery must land on it again.
        photos.setCurrentItem(1);
        gallery.findViewById(R.id.gallery_bookmark).performClick();
        assertEquals("Usuń zakładkę", ((Button) gallery.findViewById(R.id.gallery_bookmark)).getText().toString());
        // The stored bookmark carries the file type, the page index 1 chosen above and the item's
        // folder under the app's external files directory.
        Bookmarks stored = DBManager.getInstance().getBookmarksForApp(LanguageHelper.APP_PL_ID).get(0);
        assertEquals(3, stored.getFileType());
        assertEquals(1, stored.getItemIndex());
        assertEquals(new File(app().getExternalFilesDir(null), "DEMO/Congress Photos").getPath(), stored.getPathToFolder());

        BookmarksGridActivity grid = Robolectric.buildActivity(BookmarksGridActivity.class).setup().get();
        GridView list = grid.findViewById(R.id.grid_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("72_722.jpg", shownFile(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_pic)));
        // Robolectric does not launch the started intent, so it is read back and fed to a fresh
        // GalleryActivity by hand.
        list.performItemClick(null, 0, 0);
        Intent reopen = nextStarted(grid);
        GalleryActivity again = Robolectric.buildActivity(GalleryActivity.class, reopen).setup().get();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.gallery_pager)).getCurrentItem());

        // The catalogue drops the item: its bookmark stays listed, with no thumbnail, in a reused row too.
        View row = list.getAdapter().getView(0, null, list);
        // The row was built while the item still existed and is passed back as the reused view, so
        // the adapter must clear the thumbnail it had already set.
        DBManager.getInstance().deleteDataItem(DBManager.getInstance().getItemById(504));
        assertNull(((ImageView) list.getAdapter().getView(0, row, list).findViewById(R.id.iv_pic)).getDrawable());
    }

    @Test
    public void aDownloadedVideoItemPlaysItsFile() throws Exception {
        startKiosk(LanguageHelper.APP_PL_ID);
        Intent open = IntentHelper.CreateIntent(app(), ViewerTest.download(503));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();

        // A non-zero length shows the file was really written into the item's folder before the
        // player's URI is compared with its path.
        File video = new File(app().getExternalFilesDir(null), "DEMO/Interview with a Surgeon/interview.mp4");
        assertTrue(video.length() > 0);
        assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
    }
}

/*
 * Checks the main kiosk screen: the edition label, each pager tab's issue list, the first issue's
 * details, the banner, and the buttons that open the bookmarks grid and the basic-issues list. Two
 * static helpers are also used by the other test classes. listOfTab finds a tab's RecyclerView
 * through the tag FragmentPagerAdapter gives its fragment, and idsShown reads item ids from the
 * LayoutAdapter in display order. In the second test, after the database marks item 503 bought and
 * 502 favourite, tab 1 lists only 503 and tab 2 only 502.
 */
package com.quanorix.medical;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.activity.BasicIssuesActivity;
import com.quanorix.medical.activity.BookmarksGridActivity;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.adapter.LayoutAdapter;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.LanguageHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kiosk. */
public class KioskTest extends AppTestSupport {

    static RecyclerView listOfTab(MainActivity kiosk, int tab) {
        // FragmentPagerAdapter tags each page fragment as "android:switcher:" plus the pager id
        // and the position. The fragment exists only once the pager has created that page;
        // otherwise this is null and the next line throws.
        Fragment fragment = kiosk.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + tab);
        return fragment.getView().findViewById(R.id.list);
    }

    /**
     * Reads the adapter rather than the laid-out children, so rows off screen count too. The list
     * is compared as a string such as "[501, 502, 503, 504]".
     */
    static List<Integer> idsShown(RecyclerView list) {
        LayoutAdapter adapter = (LayoutAdapter) list.getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getId());
        }
        return ids;
    }

    @Test
    public void theKioskShowsTheEditionsIssuesThePreviewOfTheFirstAndTheBanner() throws Exception {
        final MainActivity kiosk = startKiosk(LanguageHelper.APP_PL_ID);
        final ImageView banner = kiosk.findViewById(R.id.ivBannerView);
        // The banner image arrives asynchronously, so the checks below wait until its drawable is
        // set.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getDrawable() != null;
            }
        });

        assertEquals("PL", ((TextView) kiosk.findViewById(R.id.main_edition)).getText().toString());
        assertEquals("[501, 502, 503, 504]", idsShown(listOfTab(kiosk, 0)).toString());
        assertEquals("Cardiology Today 01-2026", ((TextView) kiosk.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Free", ((TextView) kiosk.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("Heart failure", ((TextView) kiosk.findViewById(R.id.tvDescription1)).getText().toString());
        assertTrue(server.requests.contains("content.example/mobile.php/ajax/Common/Aplikacje/getAppSettings?app_id=189"));
        assertTrue(server.requests.contains("content.example/Resources/banners/189.jpg?"));
        // A row that showed a cover, reused for a video (no cover), shows none.
        RecyclerView list = listOfTab(kiosk, 0);
        LayoutAdapter adapter = (LayoutAdapter) list.getAdapter();
        // A holder made by hand and bound twice imitates a reused row. Position 0 (item 501) loads
        // a cover, and position 2 (item 503, a video) must then clear it.
        LayoutAdapter.SimpleViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        waitUntil(() -> row.mItemPicture.getDrawable() != null);
        adapter.onBindViewHolder(row, 2);
        assertNull(row.mItemPicture.getDrawable());

        kiosk.findViewById(R.id.main_bookmarks).performClick();
        assertEquals(BookmarksGridActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
        kiosk.findViewById(R.id.main_basic_issues).performClick();
        assertEquals(BasicIssuesActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBoughtAndFavouriteTabsShowJustThose() throws Exception {
        MainActivity kiosk = startKiosk(LanguageHelper.APP_PL_ID);
        DataItemEntity neurology = DBManager.getInstance().getItemById(502);
        neurology.setFavorite(true);
        DBManager.getInstance().updateDataItem(neurology);
        // The purchase flag lives on the item's payments record and is stored on its own, apart
        // from the item update used for the favourite.
        PaymentsEntity payments = DBManager.getInstance().getItemById(503).getPayments();
        payments.setIsBought(true);
        DBManager.getInstance().storePayments(payments);
        ViewPager pager = kiosk.findViewById(R.id.main_pager);

        pager.setCurrentItem(1);
        waitUntil(() -> true);
        assertEquals("[503]", idsShown(listOfTab(kiosk, 1)).toString());
        pager.setCurrentItem(2);
        waitUntil(() -> true);
        assertEquals("[502]", idsShown(listOfTab(kiosk, 2)).toString());
    }
}

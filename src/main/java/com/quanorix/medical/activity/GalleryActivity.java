/*
 * Shows one gallery action's photos in a ViewPager and lets the user bookmark the photo on screen.
 * onCreate loads the data item from extra "data_item_id" and closes at once if it is missing, then
 * takes the action from extra "action_id", falling back to FileManager.getGalleryAction when that
 * id finds nothing. Photo paths are built in the item's folder. The bookmark label is refreshed on
 * every page change and after each toggle, with the folder, file type 3 and the page index
 * together naming the bookmark in DBManager.
 */
package com.quanorix.medical.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.quanorix.medical.R;
import com.quanorix.medical.adapter.GalleryPagerAdapter;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.util.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the downloaded photos of a gallery action (extra "action_id"), or else of the
 * item's first gallery action, from extra "item_index"; photos can be bookmarked (file type 3).
 */
public class GalleryActivity extends BaseFragmentActivity {

    public static final String EXTRA_ACTION_ID = "action_id";
    /**
     * With the folder and photo index, this type keeps gallery bookmarks apart from the PDF page
     * bookmarks, which MuPDFActivity stores as type 0.
     */
    private static final int BOOKMARK_FILE_TYPE = 3;

    private ViewPager mViewPager;
    private Button mBookmarkButton;
    private DataItemEntity mDataItem;
    /**
     * The item's download folder; both the photo paths and the bookmark keys are built from it.
     */
    private String mFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        mDataItem = DBManager.getInstance().getItemById(getIntent().getIntExtra("data_item_id", -1));
        if (mDataItem == null) {
            finish();
            return;
        }
        mFolder = FileManager.getFilePath(this, mDataItem);
        ActionEntity action = DBManager.getInstance().getActionById(getIntent().getIntExtra(EXTRA_ACTION_ID, -1));
        if (action == null) {
            action = FileManager.getGalleryAction(mDataItem);
        }

        List<String> photos = new ArrayList<>();
        // With no action found the pager gets an empty list, so the screen shows no photos rather
        // than closing.
        if (action != null) {
            // A gallery action's photos are saved as gdId_gfId.type in the item's folder.
            for (PhotoEntity photo : action.getPhotos()) {
                photos.add(mFolder + "/" + FileManager.getGalleryFileName(photo));
            }
        }

        mViewPager = (ViewPager) findViewById(R.id.gallery_pager);
        mViewPager.setAdapter(new GalleryPagerAdapter(this, photos));
        // A negative index is clamped to 0, so an absent or invalid extra opens the first photo.
        mViewPager.setCurrentItem(Math.max(0, getIntent().getIntExtra("item_index", 0)));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBookmarkButton();
            }
        });

        mBookmarkButton = (Button) findViewById(R.id.gallery_bookmark);
        mBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark();
            }
        });
        // Called once here because the page listener above only fires on later page changes, not
        // for the starting page.
        updateBookmarkButton();
    }

    private void toggleBookmark() {
        int index = mViewPager.getCurrentItem();
        // The current page index is the bookmark's position; the edition id from LanguageHelper is
        // passed along with it.
        DBManager.getInstance().toggleBookmark(LanguageHelper.GetId(this), mDataItem, mFolder, BOOKMARK_FILE_TYPE, index);
        updateBookmarkButton();
    }

    private void updateBookmarkButton() {
        boolean exists = DBManager.getInstance().isBookmarkExist(mFolder, BOOKMARK_FILE_TYPE, mViewPager.getCurrentItem());
        mBookmarkButton.setText(exists ? R.string.bookmark_remove : R.string.bookmark_add);
    }
}

/*
 * Opens a PDF file with the platform PdfRenderer and pages through it in a ViewPager, one
 * MuPDFPageAdapter page per PDF page. When the data item is found, each shown page is logged to
 * the server and the strip and bookmark label follow the current page. Once a PageView has its
 * size, the item's actions for that page are placed on it as InteractiveLayout areas whose taps
 * come back to onInteractiveViewClicked. Gallery, link, video and phone actions each open their
 * own screen or jump within the PDF. The renderer belongs to this activity and is closed in
 * onDestroy.
 */
package com.quanorix.medical.pdf;

import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.quanorix.medical.R;
import com.quanorix.medical.activity.BaseFragmentActivity;
import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.adapter.HorizontalListAdapter;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.custom.InteractiveClickListener;
import com.quanorix.medical.custom.InteractiveLayout;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.manager.PageActionManager;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;
import com.quanorix.medical.util.QuanorixHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The PDF viewer. Shows the PDF named by the intent's data from extra "item_index" (-1 or absent:
 * the first page). For the data item of extra "data_item_id" (-1: a basic issue, with no item) it
 * adds the item's interactive areas, a thumbnail strip and a bookmark toggle, and logs page turns;
 * extra "ExtraActionBArActions" false hides the strip and the toggle.
 */
public class MuPDFActivity extends BaseFragmentActivity implements InteractiveClickListener, PageView.OnPageSizedListener {

    private static final String TAG = MuPDFActivity.class.getName();
    /**
     * Type 0 marks PDF page bookmarks; with the folder and page index it names one bookmark, kept
     * apart from the gallery's type 3.
     */
    private static final int BOOKMARK_FILE_TYPE = 0;

    private PdfRenderer mRenderer;
    private ViewPager mViewPager;
    private DataItemEntity mDataItem;
    /**
     * Starts as an immutable empty list, so onPageSized can test isEmpty when no item was found.
     */
    private List<ActionEntity> mActions = Collections.emptyList();
    private String mFolder;
    private Button mBookmarkButton;
    private LinearLayout mStrip;
    private HorizontalListAdapter mStripAdapter;

    /**
     * Shared by the page and action logs; a failed send is only written to the log and the reader
     * carries on.
     */
    private final Callback<JsonElement> mLogCallback = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            Logcat.w(TAG, "Log not sent: " + t);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mupdf);

        Uri uri = getIntent().getData();
        // Without a data URI there is no real path to open; any open failure, checked or runtime,
        // ends in the catch below with a toast and finish.
        File pdf = new File(uri == null ? "" : uri.getPath());
        try {
            // PdfRenderer takes ownership of the descriptor and closes it when the renderer is
            // closed.
            mRenderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | RuntimeException e) {
            Logcat.e(TAG, "Cannot open " + pdf, e);
            Toast.makeText(this, R.string.cannot_open_file, Toast.LENGTH_LONG).show();
            // Returning here leaves mRenderer null, which onDestroy checks before closing.
            finish();
            return;
        }
        // The PDF's folder is where thumbnails and videos are looked up and what bookmarks are
        // keyed by.
        mFolder = pdf.getParent();
        mDataItem = DBManager.getInstance().getItemById(getIntent().getIntExtra("data_item_id", -1));
        if (mDataItem != null) {
            mActions = mDataItem.getActions();
        }

        MuPDFPageAdapter pageAdapter = new MuPDFPageAdapter(this, mRenderer, this);
        mViewPager = (ViewPager) findViewById(R.id.pdf_pager);
        mViewPager.setAdapter(pageAdapter);
        // -1 (no extra) or any negative index opens the first page.
        mViewPager.setCurrentItem(Math.max(0, getIntent().getIntExtra("item_index", -1)));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });

        mBookmarkButton = (Button) findViewById(R.id.pdf_bookmark);
        mStrip = (LinearLayout) findViewById(R.id.pdf_strip);
        // A missing item (a basic issue) or the extra set to false leaves mStripAdapter null,
        // which onPageShown uses to skip the strip and bookmark updates.
        if (mDataItem == null || !getIntent().getBooleanExtra("ExtraActionBArActions", true)) {
            mBookmarkButton.setVisibility(View.GONE);
            findViewById(R.id.pdf_strip_scroll).setVisibility(View.GONE);
        } else {
            mBookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBookmark();
                }
            });
            initStrip(pageAdapter);
        }
        // Called once by hand because onPageSelected does not fire for the starting page; this
        // also logs that first page.
        onPageShown(mViewPager.getCurrentItem());
    }

    private void initStrip(MuPDFPageAdapter pageAdapter) {
        List<String> files = new ArrayList<>();
        // One thumbnail file per page recorded for the item, named by FileManager.getFileName for
        // that page index.
        for (int i = 0; i < mDataItem.getPages().size(); i++) {
            files.add(mFolder + "/" + FileManager.getFileName(mDataItem, i));
        }
        mStripAdapter = new HorizontalListAdapter(this, files, pageAdapter);
        for (int i = 0; i < mStripAdapter.getCount(); i++) {
            final int page = i;
            // All thumbnails are built up front and added in order to a plain LinearLayout, so
            // child index equals page index, which onPageShown relies on.
            View thumbnail = mStripAdapter.getView(i, null, mStrip);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page);
                }
            });
            mStrip.addView(thumbnail);
        }
    }

    private void onPageShown(int position) {
        if (mDataItem == null) {
            return;
        }
        // Sent on every page selection, including returns to a page already seen.
        ApiServiceManager.sendLogPageSlided(mDataItem.getId(), position, QuanorixHelper.getAndroidId(this)).enqueue(mLogCallback);
        if (mStripAdapter != null) {
            mStripAdapter.setCurrentlySelectedPage(position);
            // Only the child whose index matches the page is selected; e.g. moving to page 3
            // selects child 3 and clears all others.
            for (int i = 0; i < mStrip.getChildCount(); i++) {
                ((HorizontalListAdapter.ViewHolder) mStrip.getChildAt(i).getTag()).setSelected(i == position);
            }
            updateBookmarkButton();
        }
    }

    @Override
    public void onPageSized(PageView pageView) {
        if (mActions.isEmpty()) {
            return;
        }
        // Action areas are first scaled to this page's pixel size; then those for this page's id
        // are added to the PageView with this activity as click target.
        PageActionManager.prepareInteractiveLayouts(pageView.getWidth(), pageView.getHeight(), mActions);
        int pageId = pageIdOf(pageView.getPageIndex());
        PageActionManager.attachInteractiveLayouts(pageView, pageId, mActions, 1f, this);
        // Each InteractiveLayout child is wired to its own itemClicked; the page image, also a
        // child, is skipped by the type check.
        for (int i = 0; i < pageView.getChildCount(); i++) {
            if (pageView.getChildAt(i) instanceof InteractiveLayout) {
                pageView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((InteractiveLayout) v).itemClicked();
                    }
                });
            }
        }
    }

    /**
     * Actions name their page by the page's id; pages are in the item's page order.
     */
    private int pageIdOf(int pageIndex) {
        // An index past the item's page list, e.g. a PDF with more pages than the database
        // records, gives -1 instead of an IndexOutOfBoundsException.
        return pageIndex < mDataItem.getPages().size() ? mDataItem.getPages().get(pageIndex).getPageId() : -1;
    }

    @Override
    public void onInteractiveViewClicked(ActionEntity action) {
        // The tap is logged before the action runs, whatever its type.
        ApiServiceManager.sendLogAction(action.getActionId(), QuanorixHelper.getAndroidId(this)).enqueue(mLogCallback);
        String link = action.getFullLink();
        // Any other action type is logged but does nothing.
        switch (action.getActionTypeId()) {
            case ActionEntity.ACTION_TYPE_GALLERY: {
                Intent intent = new Intent(this, GalleryActivity.class);
                // Passing the exact action id makes GalleryActivity show this action's photos
                // rather than its fallback gallery action.
                intent.putExtra("data_item_id", mDataItem.getId());
                intent.putExtra(GalleryActivity.EXTRA_ACTION_ID, action.getId());
                Navigator.startActivity(this, intent);
            } break;
            case ActionEntity.ACTION_TYPE_LINK: {
                if (InteractiveLayout.isNumber(link)) {
                    // A numeric link names a page, counted from 1.
                    mViewPager.setCurrentItem(Integer.parseInt(link) - 1);
                } else {
                    Navigator.startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            } break;
            case ActionEntity.ACTION_TYPE_VIDEO: {
                Intent intent = new Intent(this, VideoPlayerActivity.class);
                // The video file is expected beside the PDF, in the same folder.
                intent.putExtra("video_url", mFolder + "/" + FileManager.getVideoFileName(action));
                Navigator.startActivity(this, intent);
            } break;
            case ActionEntity.ACTION_TYPE_TEL: {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Navigator.startActivity(this, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link)));
            } break;
        }
    }

    private void toggleBookmark() {
        int page = mViewPager.getCurrentItem();
        // The current page index is the bookmark's position, stored under this PDF's folder and
        // type 0.
        DBManager.getInstance().toggleBookmark(LanguageHelper.GetId(this), mDataItem, mFolder, BOOKMARK_FILE_TYPE, page);
        updateBookmarkButton();
    }

    private void updateBookmarkButton() {
        boolean exists = DBManager.getInstance().isBookmarkExist(mFolder, BOOKMARK_FILE_TYPE, mViewPager.getCurrentItem());
        mBookmarkButton.setText(exists ? R.string.bookmark_remove : R.string.bookmark_add);
    }

    @Override
    protected void onDestroy() {
        if (mRenderer != null) {
            // Closing the renderer also closes the file descriptor it was given in onCreate.
            mRenderer.close();
        }
        super.onDestroy();
    }
}

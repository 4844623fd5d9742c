/*
 * Full-screen grid of bookmarks for the current language id, reloaded from DBManager on each
 * resume. A tap dispatches on the bookmark's file type. Type 0 opens MuPDFActivity on a PDF path
 * built from the item's folder chain, at the bookmarked index. Type 3 opens GalleryActivity, and
 * any other type does nothing.
 */
package com.quanorix.medical.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.adapter.BookmarksAdapter;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Navigator;

import java.util.List;

public final class BookmarksGridActivity extends BaseActivity {

    private GridView mGridView;
    private BookmarksAdapter mBookMarkAdapter;
    private List<Bookmarks> mBookMarks;
    private TextView mBackBtn;
    private LinearLayout llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        	// initView must run first, since initListener uses the grid view it binds.
        	setContentView(R.layout.fragment_issues_grid);
        	initView();
        	initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume shows bookmarks added or removed while another screen was open.
        initAdapter();
    }

    private void initAdapter() {

        mBookMarkAdapter=new BookmarksAdapter(this, DBManager.getInstance().getBookmarksForApp(LanguageHelper.GetId(this)));
        mGridView.setAdapter(mBookMarkAdapter);

    }

    private void initView() {

        ImageView backIcon = (ImageView) findViewById(R.id.backIcon);
        llBack=(LinearLayout)findViewById(R.id.llBack);
        Drawable backIconDrawable = getResources().getDrawable(R.drawable.back_arrow);
        // The color resource is read as text and parsed by Color.parseColor, which throws
        // IllegalArgumentException if the text is not a color string.
        backIconDrawable.setColorFilter(Color.parseColor(getResources().getString(
                R.color.bookmarks_backbutton)), PorterDuff.Mode.MULTIPLY);
        backIcon.setImageDrawable(backIconDrawable);

        mGridView = (GridView) findViewById(R.id.grid_list);

        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
               // onBackPressed finishes this activity unless a subclass changes that.
               onBackPressed();
            }
        });

    }

    private void initListener() {

        mGridView.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * Reads mBookMarkAdapter at click time, so it always uses the adapter set by the latest
     * onResume.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long row) {
            Bookmarks thisItem = (Bookmarks) mBookMarkAdapter.getItem(position);

            handleDownloadedItem(thisItem);
        }
    };

    private void handleDownloadedItem(Bookmarks item) {

        // Type 0 is a PDF and type 3 a gallery; other values fall to default and do nothing.
        switch (item.getFileType()) {
            case 0:
                // show viewer with pdf
            showViewPagerCatalog(item);
                break;

            case 3:
                // show gallery
            showGallery(item);
                break;

            default:
                // noting to do
        }

    }

    private void showViewPagerCatalog(Bookmarks item) {
        DataItemEntity dataItem=  DBManager.getInstance().getItemById(item.getDataItemId());
        String fullPath=getFullPath("",dataItem);
        // If dataItem is null, fullPath is null and the concatenation appends the text "null", but
        // the check below returns before that path is used.
        String rootPath = getExternalFilesDir(null).getPath()+"/DEMO";
        rootPath+=fullPath;
        if(dataItem==null)return;
        // Example: item id 42 named C under B under root A gives externalFiles/DEMO/A/B/C/42.pdf.
        rootPath+="/"+dataItem.getId()+".pdf";
        Uri pdfPath= Uri.parse(rootPath);
        Intent viewerActivity = new Intent(this, MuPDFActivity.class);
        // The item id and the bookmark's index let the viewer open at the bookmarked page.
        viewerActivity.putExtra ("data_item_id", dataItem.getId());
        viewerActivity.putExtra("item_index", item.getItemIndex());
        viewerActivity.setData(pdfPath);
        Navigator.startActivity(this,viewerActivity, true);
    }

    // Builds the folder path by walking up the parent chain to the root item
    private String getFullPath(String url,DataItemEntity dataItem){
        // Recurses up through getParentId, prefixing each name to url until a parent id of 0. For
        // C under B under root A, ("",C) goes to ("/C",B), then ("/B/C",A), which returns
        // "/A/B/C". A null item at any step makes the whole result null.
        if(dataItem==null)return null;
        if(dataItem.getParentId()==0){
            return "/" + dataItem.getName()+url;
        }
        else {
            return getFullPath("/" + dataItem.getName()+url, DBManager.getInstance().getItemById(dataItem.getParentId()));
        }
    }

    private void showGallery(Bookmarks item) {
        Intent galleryActivity = new Intent(this, GalleryActivity.class);

        // The gallery gets only the data item id and index and looks up its own content.
        galleryActivity.putExtra("data_item_id", item.getDataItemId());
        galleryActivity.putExtra("item_index", item.getItemIndex());
        Navigator.startActivity(this, galleryActivity, true);
    }
}

/*
 * Shows the files stored for one data item as swipeable pages in a dialog, with a page counter and
 * buttons to open the item's PDF, share the current page as an image, or remove the item's
 * bookmark. The constructor inflates the layout, then initViews fills the pager from FileManager's
 * file list. That same list backs the counter, the adapter and the share button. The dialog
 * handles the clicks from all three buttons and the clicks the pager adapter forwards to it.
 */
package com.quanorix.medical.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.adapter.GalleryPagerAdapter;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.util.Navigator;

import java.io.File;
import java.util.ArrayList;

public final class ViewPagerDialog extends Dialog implements View.OnClickListener {

    private ViewPager mViewPager;
    private Button mOpenButton;
    private Button mShareButton;
    private Button mDeleteButton;
    private TextView mPageText;

    /**
     * The page transformer clears this after the entry animation has played once, because the
     * transformer runs on every scroll frame.
     */
    private boolean isFirstShow = true;

    /**
     * File paths of the pages in pager order; the counter, the adapter and the share button all
     * index into this list.
     */
    private ArrayList<String> mListOfFilesToShow;
    private Context mContext;
    private DataItemEntity mDataItem;

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The position is zero-based, so selecting the third of five pages shows "3/5".
            mPageText.setText((position + 1) + "/" + mListOfFilesToShow.size());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public ViewPagerDialog(Context context, DataItemEntity dataItem) {
        super(context, R.style.ViewPagerDialog);
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_pager_fragment);
        mContext = context;
        mDataItem = dataItem;
        initViews();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.catalogViewPager);

        // FileManager must return an ArrayList here, or this cast throws ClassCastException.
        mListOfFilesToShow = (ArrayList<String>) FileManager.getListOfFiles(mContext, mDataItem.getName());
        GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(mContext, mListOfFilesToShow);
        pagerAdapter.setOnClickListener(this);

        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

        mOpenButton = (Button) findViewById(R.id.btnOpenCatalog);
        mShareButton = (Button) findViewById(R.id.btnShareCatalog);
        mDeleteButton = (Button) findViewById(R.id.btnDeleteCatalog);
        mPageText = (TextView) findViewById(R.id.tvCatalogPages);
        // Starts at "1/n" because the pager opens on page 0 and no page-selected callback fires
        // for that first page.
        mPageText.setText("1/" + mListOfFilesToShow.size());
        mShareButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mOpenButton.setOnClickListener(this);

        // Animate the first page only once, when the dialog is shown.
        mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // The flag, not the position, limits this to one run: the page view passed on the
                // first callback while page 0 is current gets the animation.
                if (mViewPager.getCurrentItem() == 0 && isFirstShow) {
                    isFirstShow = false;
                    view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_animation));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Any id not matched below falls into the open branch, so clicks forwarded by the
            // pager adapter also open the PDF.
            default:
            case R.id.btnOpenCatalog:
                openPresentationScreen();
                break;
            case R.id.btnShareCatalog:
                // An item with no files ("1/0") has no page to share.
                if (!mListOfFilesToShow.isEmpty())
                    shareImage(mListOfFilesToShow.get(mViewPager.getCurrentItem()));
                break;
            case R.id.btnDeleteCatalog:
                // Removes the item's bookmark only if one exists, then closes the dialog; the
                // files shown are left in place.
                DBManager.getInstance().deleteBookmarkIfExist(mDataItem);
                dismiss();
                break;
        }
    }

    private void openPresentationScreen() {
        // The PDF is expected at the storage path, then the item name, then the item id plus
        // ".pdf"; for example, item "Atlas" with id 12 gives ".../Atlas/12.pdf".
        Uri pdfUri = Uri.parse(
                Navigator.getStoragePath(mContext) + "/" + mDataItem.getName() + "/" + mDataItem.getId() + ".pdf");
        Intent intent = new Intent(mContext, MuPDFActivity.class);
        intent.putExtra("data_item_id", mDataItem.getId());
        intent.setData(pdfUri);
        // The dialog's context is cast here, so the dialog must be created with a
        // FragmentActivity.
        Navigator.startActivity((FragmentActivity) mContext, intent, true);
    }

    private void shareImage(String imageFile) {

        Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
        // The local path becomes a file URI, which is attached as EXTRA_STREAM, and a chooser lets
        // the user pick the receiving app.
        Uri fileUri = Uri.fromFile(new File(imageFile));
        shareImageIntent.setData(fileUri);
        shareImageIntent.setType("image/*");
        shareImageIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        mContext.startActivity(Intent.createChooser(shareImageIntent, "Sharing Options"));
    }
}

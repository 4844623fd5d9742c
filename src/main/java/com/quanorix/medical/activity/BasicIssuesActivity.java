/*
 * Shows basic issues for the current language mask in a grid, filtered by an All or Unread radio
 * choice. A tap starts DownloadBasicIssueAsyncTask with this activity as its progress listener.
 * Its callbacks show a progress dialog; on success they mark the item downloaded and read, save it
 * through DBManager, and open its file in MuPDFActivity. The list is rebuilt in onResume and on
 * each radio change, so the read state set here shows in the Unread filter on return.
 */
package com.quanorix.medical.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quanorix.medical.R;
import com.quanorix.medical.adapter.BasicIssueRecyclerViewAdapter;
import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadBasicIssueAsyncTask;
import com.quanorix.medical.manager.DownloadBasicIssueProgressListener;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.util.BasicIssueImageHelper;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;

import java.util.List;

public class BasicIssuesActivity extends BaseActivity implements DownloadBasicIssueProgressListener, BasicIssueRecyclerViewAdapter.ItemClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = BasicIssuesActivity.class.getName();

    private RecyclerView mRecyclerView;
    private BasicIssueRecyclerViewAdapter mAdapter;

    /**
     * Computed once in onCreate; supplies the grid column count and the cell width and height
     * handed to every adapter.
     */
    private BasicIssueImageHelper.GridParams mGridParams;
    /**
     * Built on first use and reused for later downloads.
     */
    private AlertDialog mDialog;
    private RadioGroup mRadioGroup;
    private RadioButton mAll;
    private RadioButton mUnread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_issues);

        int color = ContextCompat.getColor(this, R.color.topbar_icon_color);
        Drawable backIconDrawable = getResources().getDrawable(R.drawable.back_arrow);
        backIconDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        ImageView backIcon = (ImageView) findViewById(R.id.basicIssues_back);
        backIcon.setImageDrawable(backIconDrawable);
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.basicIssues_recyclerView);

        // Must run before onResume calls setAdapter, which reads the width and height from these
        // params.
        mGridParams = BasicIssueImageHelper.Calculate(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, mGridParams.getNumberOfColumns()));

        mRadioGroup = (RadioGroup) findViewById(R.id.basicIssues_radioGroup);
        mAll = (RadioButton) findViewById(R.id.basicIssues_radioAll);
        mUnread = (RadioButton) findViewById(R.id.basicIssues_radioUnread);

        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on resume picks up database changes made while another screen was shown.
        setAdapter(mRadioGroup.getCheckedRadioButtonId());
        setSelectedRadio(mRadioGroup.getCheckedRadioButtonId());
    }

    /**
     * Any id other than All bolds Unread, including -1, which RadioGroup returns when no button is
     * checked.
     */
    private void setSelectedRadio(int id) {
        if(id == R.id.basicIssues_radioAll) {
            mAll.setTypeface(null, Typeface.BOLD);
            mUnread.setTypeface(null, Typeface.NORMAL);
        } else {
            mAll.setTypeface(null, Typeface.NORMAL);
            mUnread.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * A new adapter is created for each reload instead of updating the old one, and this activity
     * is set as its click listener.
     */
    private void setAdapter(List<BasicIssueEntity> items) {
        mAdapter = new BasicIssueRecyclerViewAdapter(this, items, mGridParams.getWidth(), mGridParams.getHeight());
        mAdapter.setClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(View view, BasicIssueEntity item) {
        Logcat.i(TAG, "Clicked: " + item.toString());
        // A new task is made per click because an AsyncTask instance can execute only once; this
        // activity is both its context and its listener.
        DownloadBasicIssueAsyncTask download = new DownloadBasicIssueAsyncTask(this, this);
        download.execute(item);
    }

    @Override
    public void onDownloadStarted() {
        Logcat.i(TAG, "onDownloadStarted");
        showProgressBar();
    }

    private void showProgressBar() {
        if(mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);

            builder.setView(R.layout.progress_dialog);
            mDialog = builder.create();
        }
        mDialog.show();
    }

    private void hideProgressBar() {
        // Guards the case where a failure or finish arrives before the dialog was ever shown.
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDownloadFinished(BasicIssueEntity item) {
        // Both flags are set before the update so the saved row is no longer unread, and the
        // Unread list drops it on the next onResume.
        item.setDownloaded(true);
        item.setReaded(true);
        DBManager.getInstance().updateBasicIssue(item);
        
        Uri uri = Uri.parse(item.getFilePath());

        Logcat.i(TAG, "PDF URI: " + uri);

        Intent intent = new Intent(this, MuPDFActivity.class);
        intent.setData(uri);
		// Passes -1 for the item id and index, unlike the bookmark screen, which passes real
		// values, and turns off the viewer's extra action bar actions.
		intent.putExtra ("data_item_id", -1);
        intent.putExtra ("item_index", -1);
        intent.putExtra("ExtraActionBArActions", false);
        Navigator.startActivity(this, intent, true);

        // The dialog is dismissed after the viewer launch is requested, so it stays up until the
        // switch.
        hideProgressBar();
    }

    @Override
    public void onDownloadFailed() {
        Logcat.i(TAG, "onDownloadFailed");
        hideProgressBar();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio change reloads the list from the database with the new filter.
        setAdapter(checkedId);
    }

    /**
     * Ids other than the two buttons match no case, so the current adapter and typefaces stay as
     * they are.
     */
    private void setAdapter(int id) {
        switch (id) {
            case R.id.basicIssues_radioAll: {
                setAdapter(DBManager.getInstance().getBasicIssues(LanguageHelper.GetMask(this)));
                mAll.setTypeface(null, Typeface.BOLD);
                mUnread.setTypeface(null, Typeface.NORMAL);
            } break;

            case R.id.basicIssues_radioUnread: {
                setAdapter(DBManager.getInstance().getBasicIssuesUnread(LanguageHelper.GetMask(this)));
                mUnread.setTypeface(null, Typeface.BOLD);
                mAll.setTypeface(null, Typeface.NORMAL);
            } break;
        }
    }
}

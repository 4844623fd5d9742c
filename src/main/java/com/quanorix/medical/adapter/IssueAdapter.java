/*
 * Lists the pages of a DataItemEntity as preview thumbnails, one row per page, and decodes the
 * bitmaps from a parallel list of file paths. setIssue must be called before the list asks for its
 * count or items, because getCount and getItem read the issue's pages. setWidthHeightCoeff swaps
 * the thumbnail width and height for wide pages. setSelected supplies one or two positions that
 * are drawn with a thicker frame.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.util.BitmapLoader;

import java.util.List;

public class IssueAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mListOfFiles;
    private DataItemEntity issue;
    private LayoutInflater inflater;
    /**
     * Index 0 is always read, and index 1 only when present. The default selects the first page.
     */
    private int[] selected = {0};
    /**
     * False keeps the portrait sizes, with width from the width dimension and height from the
     * height dimension.
     */
    private boolean mWidthGreaterThanHeight = false;

    public IssueAdapter(Context context, List<String> listOfFiles) {
        this.mListOfFiles = listOfFiles;
        this.mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public IssueAdapter setIssue(DataItemEntity issue) {
        this.issue = issue;
        return this;
    }

    public void setSelected(int[] selected) {
        this.selected = selected;
    }

    public void setWidthHeightCoeff(boolean widthGreaterThanHeight) {
        this.mWidthGreaterThanHeight = widthGreaterThanHeight;
    }

    private class ViewHolder {
        FrameLayout fl;
        ImageView iv;
        TextView tv;
    }

    @Override
    public int getCount() {
        // The count comes from the issue's pages, not from mListOfFiles, so the file list needs at
        // least as many entries as there are pages.
        return issue.getPages().size();
    }

    @Override
    public PageEntity getItem(int position) {
        return issue.getPages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_preview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fl = (FrameLayout) convertView.findViewById(R.id.layout_preview_image);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Number and thumbnail are set only for downloaded issues. Otherwise a recycled row keeps
        // what it showed before.
        if(issue.isItemDownloaded()) {

            viewHolder.tv.setText(String.valueOf(position + 1));

            // The previous drawable is captured now and recycled only after the new bitmap
            // replaces it.
            Drawable bitmapDrawable = viewHolder.iv.getDrawable();

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewHolder.iv.getLayoutParams();
            // If the width dimension is 120 and the height dimension is 160, a portrait page gets
            // 120 wide by 160 high and a wide page gets 160 wide by 120 high.
            lp.height = (int) (mWidthGreaterThanHeight ? mContext.getResources().getDimension(R.dimen.scaled_list_item_width) :
                    mContext.getResources().getDimension(R.dimen.scaled_list_item_height));
            lp.width = (int)  (mWidthGreaterThanHeight ? mContext.getResources().getDimension(R.dimen.scaled_list_item_height) :
                    mContext.getResources().getDimension(R.dimen.scaled_list_item_width));
            viewHolder.iv.setLayoutParams(lp);
            // The bounds are passed in the same width-then-height order as the layout params set
            // above.
            viewHolder.iv.setImageBitmap(
                    BitmapLoader.loadBitmap(mListOfFiles.get(position),
                            mWidthGreaterThanHeight ? (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_height) : (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_width) ,
                            mWidthGreaterThanHeight ? (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_width) : (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_height)));

            if (bitmapDrawable != null) {
                ((BitmapDrawable) bitmapDrawable).getBitmap().recycle();
            }

        }

        // For example, with selected as {3, 4}, rows 3 and 4 get a 6 px frame and all other rows
        // get 1 px.
        if (selected[0] == position || (selected.length > 1 && selected[1] == position)) {
            viewHolder.fl.setPadding(6, 6, 6, 6);
        }
        else {
            viewHolder.fl.setPadding(1, 1, 1, 1);
        }
        return convertView;
    }
}

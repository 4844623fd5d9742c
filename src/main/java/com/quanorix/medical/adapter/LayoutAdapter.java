/*
 * Feeds DataItemEntity records to a RecyclerView for MainActivity, showing each one as a name
 * plus, for most types, a cover that Picasso fetches from a fixed remote folder. The list starts
 * out null, so updateContent must be called before the RecyclerView asks for its count. After
 * that, updateContent replaces the whole list and notifies the view.
 */
package com.quanorix.medical.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.model.DataItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {

    private final MainActivity mContext;
    private List<DataItemEntity> mContent;

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mItemPicture;
        public final TextView mItemName;

        public SimpleViewHolder(final View view) {
            super(view);
            mItemPicture = (ImageView) view.findViewById(R.id.iv_pic);
            mItemName = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    public void updateContent(final List<DataItemEntity> content) {
        this.mContent = content;
        notifyDataSetChanged();
    }

    public LayoutAdapter(final MainActivity context) {
        mContext = context;
    }

    public DataItemEntity getItem(final int position) {
        // Returns null only for an empty list, while a position outside a non-empty list still
        // throws.
        return mContent.size() == 0 ? null : mContent.get(position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflating with the activity as context keeps the activity's theme for the cell.
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_issue, parent, false);
        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        final DataItemEntity item = mContent.get(position);
        // types 1-3 get no cover image; a null path cancels a pending cover and clears the one a
        // recycled row still shows
        switch (item.getType()) {
            case DataItem.ITEM_TYPE_FOLDER:
            case DataItem.ITEM_TYPE_VIDEO:
            case DataItem.ITEM_TYPE_GALLERY:
                Picasso.with(mContext).load((String) null).into(holder.mItemPicture);
                break;
            default:
                // The cover address joins the fixed folder with the item's cover image name as it
                // is, with no escaping.
                Picasso.with(mContext).load("http://books.example/Resources/" + (item.getCoverImageName()))
                       .into(holder.mItemPicture);
        }
        // The name is set for every type, including those with no cover.
        holder.mItemName.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return mContent.size();
    }

}

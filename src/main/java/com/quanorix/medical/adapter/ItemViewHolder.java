/*
 * Holds the icon and name views of one grid cell for GridViewAdapter. initViews inflates the cell
 * and keeps its views, and displayItem, which needs initViews to have run first, fills them. The
 * name comes from the item, and Picasso fetches the cover from a fixed remote folder joined with
 * the item's cover image name.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.squareup.picasso.Picasso;

public final class ItemViewHolder {
	
	private ImageView mItemIcon;
	private TextView mItemName;
	
	public ItemViewHolder() {
		super();
	}
	
	public View initViews(final LayoutInflater inflater, final View convertView, final ViewGroup parent) {
		final View view = inflater.inflate(
				R.layout.item_grid_issue_1, parent, false);
		mItemIcon = (ImageView) view
				.findViewById(R.id.iv_pic);
		mItemName = (TextView) view
				.findViewById(R.id.tv_name);
		return view;
	}
	
	public void displayItem(final Context context, final DataItemEntity item) {
		Log.e("displayItem", item.getName());
		// A null name would already fail in the log call above, before the text is set.
		mItemName.setText(item.getName());
		
		// Picasso cancels any earlier request for this ImageView, so a recycled cell does not end
		// up with an older cover.
		Picasso.with(context)
			   .load("http://books.example/Resources/" + (item.getCoverImageName()))
			   .into(mItemIcon);
	}

}

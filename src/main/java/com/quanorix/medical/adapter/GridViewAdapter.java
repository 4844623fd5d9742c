/*
 * Backs a grid of DataItemEntity records, with each cell inflated and filled by an ItemViewHolder
 * kept in the cell's tag. updateContent swaps in a whole new list and notifies the grid so that it
 * rebuilds from it.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanorix.medical.database.tables.DataItemEntity;

import java.util.ArrayList;
import java.util.List;

public final class GridViewAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<DataItemEntity> mContent;
	private Context mContext;
	
	public GridViewAdapter(Context context) {
		this(context, new ArrayList<DataItemEntity>());
	}
	
	public GridViewAdapter(Context context, List<DataItemEntity> content) {
		super();
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContent = content;
	}

	public void updateContent(final List<DataItemEntity> content) {
		this.mContent = content;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mContent.size();
	}

	@Override
	public Object getItem(final int position) {
		return mContent.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions, so after updateContent the same id can name a different record.
		return position;
	}

	@Override
	public View getView(final int position,
			View convertView, final ViewGroup parent) {
		ItemViewHolder holder;
		// Only a cell with no view to reuse gets a fresh holder, and recycled cells take theirs
		// from the tag set here.
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = holder.initViews(mInflater,
					convertView, parent);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		holder.displayItem(mContext, mContent.get(position));
		
		return convertView;
	}

}

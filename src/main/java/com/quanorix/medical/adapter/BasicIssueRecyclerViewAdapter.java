/*
 * Shows BasicIssueEntity records as grid cells with a title, a Picasso-loaded cover and a badge,
 * and reports cell clicks through ItemClickListener. The cover size given to the constructor is
 * applied once in each view holder, so recycled cells keep it. Binding a cell also marks its
 * record visited and writes it back through DBManager, so a record counts as visited as soon as
 * its cell is bound, even if it is never tapped.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.Logcat;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BasicIssueRecyclerViewAdapter extends
		RecyclerView.Adapter<BasicIssueRecyclerViewAdapter.ViewHolder> {

	private static final String TAG = BasicIssueRecyclerViewAdapter.class.getName();

	private final LayoutInflater mInflater;
	private final Context mContext;
	/**
	 * The constructor replaces this list with the caller's list without copying it, so the caller
	 * must notify the adapter after changing that list.
	 */
	private List<BasicIssueEntity> mData = new ArrayList<BasicIssueEntity>();
	/**
	 * Pixel sizes forced onto every cover view, which gives Picasso's fit a fixed target.
	 */
	private final int mImageWidth;
	private final int mImageHeight;
	private ItemClickListener mClickListener;

	// data is passed into the constructor
	public BasicIssueRecyclerViewAdapter(final Context context,
			final List<BasicIssueEntity> data, final int imageWidth, final int imageHeight) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent,
			final int viewType) {
		final View view = mInflater.inflate(R.layout.basic_issue_grid_item,
				parent, false);
		return new ViewHolder(view);
	}

	// binds the data to the item
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final BasicIssueEntity item = mData.get(position);
		final TextView title = holder.title;
		title.setText(item.getTitle());
		Picasso.with(mContext)
				.load(item.getImageUri())
				.fit()
				.into(holder.cover);
	    // The badge shows only for records that are not downloaded.
	    holder.badge.setVisibility(item.isDownloaded() ? View.GONE : View.VISIBLE);
	    Logcat.i(TAG, "Is downloaded: " + item.isDownloaded() + ", " + item.getTitle());
	    Logcat.i(TAG, "Is readed: " + item.isReaded() + ", " + item.getTitle());
		// This runs on every bind, so scrolling a cell away and back writes the same record again.
		item.setVisited(true);
		DBManager.getInstance().updateBasicIssue(item);
	}

	// total number of rows
	@Override
	public int getItemCount() {
		return mData.size();
	}

	// stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		final ImageView cover;
		final TextView title;
		final View badge;

		ViewHolder(final View itemView) {
			super(itemView);
			title = (TextView) itemView
					.findViewById(R.id.basicIssueGridItem_title);
			cover = (ImageView) itemView
					.findViewById(R.id.basicIssueGridItem_cover);
			badge = itemView.findViewById(R.id.basicIssueGridItem_badge);
			// ViewHolder is an inner class so that it can read the adapter's image size here.
			final ViewGroup.LayoutParams lp = cover.getLayoutParams();
			lp.width = mImageWidth;
			lp.height = mImageHeight;
			cover.setLayoutParams(lp);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(final View view) {
			// Clicks are dropped while no listener is set. The record comes from the holder's
			// current adapter position, not from the position it was first bound at.
			if (mClickListener != null)
				mClickListener.onItemClick(view, getItem(getAdapterPosition()));
		}
	}

	// convenience method for getting data at click position
	public BasicIssueEntity getItem(final int id) {
		// Indexes straight into the shared list, so a position outside 0 to size-1 throws.
		return mData.get(id);
	}

	// allows clicks events to be caught
	public void setClickListener(final ItemClickListener itemClickListener) {
		mClickListener = itemClickListener;
	}

	// receives click events on items
	public interface ItemClickListener {
		void onItemClick(View view, BasicIssueEntity item);
	}

}

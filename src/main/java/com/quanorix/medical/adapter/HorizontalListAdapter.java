/*
 * Shows page thumbnails from a list of image file paths in a horizontal strip, each cell scaled to
 * a fixed height with a page number and a border that marks the selected page.
 * setCurrentlySelectedPage only records the index, so cells show the change the next time they are
 * bound. Recycled cells release their old bitmap before a new one is decoded.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.pdf.MuPDFPageAdapter;
import com.quanorix.medical.util.BitmapLoader;

import java.util.List;

public final class HorizontalListAdapter extends BaseAdapter { 

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<String> mListOfFiles;
	/**
	 * Zero marks the first page as selected until a caller sets another one.
	 */
	private int mCurrentlySelectedPage = 0;
	private MuPDFPageAdapter mDocViewAdapter;

	public HorizontalListAdapter(final Context context, final List<String> files, final MuPDFPageAdapter docViewAdapter) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListOfFiles = files;
		mDocViewAdapter = docViewAdapter;
	}

	public void setCurrentlySelectedPage(final int page) {
		mCurrentlySelectedPage = page;
	}

	@Override
	public int getCount() {
		return mListOfFiles.size();
	}

	@Override
	public Object getItem(final int id) {
		return mListOfFiles.get(id);
	}

	@Override
	public long getItemId(final int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_horizontal_list, parent, false);
			viewHolder.mThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
			viewHolder.mPageNum = (TextView) convertView.findViewById(R.id.tvPageNumber);
			
			// The width follows the page's aspect ratio at the fixed height. For example, a height
			// of 200 px and a ratio of 0.75 give a width of 150 px. This is set only when the view
			// is created, so a recycled cell keeps the width of the page it was first made for.
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.mThumbnail.getLayoutParams();
			lp.height = mContext.getResources().getDimensionPixelSize(R.dimen.scaled_list_item_height);
			lp.width = (int) (lp.height * BitmapLoader.getAspectRatio(mListOfFiles.get(position)));
			viewHolder.mThumbnail.setLayoutParams(lp);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			//now we need to clean and free up resources from previous assignment
			final Bitmap drawingCache = ((BitmapDrawable) viewHolder.mThumbnail.getDrawable()).getBitmap();
			viewHolder.mThumbnail.setImageDrawable(null);
			
			if (drawingCache != null) {
				drawingCache.recycle();
			}
		}

		//decides how border will look, selected or not
		if (position == mCurrentlySelectedPage) {
			viewHolder.mThumbnail.setBackgroundResource(R.drawable.selected_border_image);
		} else {
			viewHolder.mThumbnail.setBackgroundResource(R.drawable.border_image);
			
		}

		// The decode is capped at the same item height that the layout uses.
		viewHolder.mThumbnail.setImageBitmap(BitmapLoader.loadBitmap(mListOfFiles.get(position), 
				mContext.getResources().getDimensionPixelSize(R.dimen.scaled_list_item_height)));
		// This records which page the cell now shows and is read back through getPosition.
		viewHolder.mPosition = position;
		viewHolder.mPageNum.setText(String.valueOf(position + 1));
		
		return convertView;
	}

	public class ViewHolder {
		
		private ImageView mThumbnail;
		private TextView mPageNum;
		private int mPosition;
		
		/**
		 * Lets a caller restyle a visible cell's border directly, without rebinding it.
		 */
		public void setSelected(final boolean isSelected) {
			mThumbnail.setBackgroundResource(isSelected ? R.drawable.selected_border_image : R.drawable.border_image);
		}

		public int getPosition() {
			return mPosition;
		}
	}

}

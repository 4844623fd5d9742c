/*
 * Pages through images given as file paths and builds one ImageView per page, with a bitmap that
 * BitmapLoader decodes to the dialog dimensions. The pager creates and removes these views through
 * instantiateItem and destroyItem. isViewFromObject matches them because the key returned for a
 * page is the view itself.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanorix.medical.R;
import com.quanorix.medical.util.BitmapLoader;

import java.util.List;

public final class GalleryPagerAdapter extends PagerAdapter {
	
	private Context mContext;
	private List<String> mPathToImages;
	private View.OnClickListener mClickListener;
	
	
	public GalleryPagerAdapter(final Context context,
			final List<String> path) {
		super();
		mContext = context;
		mPathToImages = path;
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}
	
	@Override
	public int getCount() {
		return mPathToImages.size();
	}
	
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final ImageView imageView = new ImageView(container.getContext());
		imageView.setImageBitmap(BitmapLoader.loadBitmap(mPathToImages.get(position), 
				(int) mContext.getResources().getDimension(R.dimen.dialog_width), 
				(int) mContext.getResources().getDimension(R.dimen.dialog_height)));
		container.addView(imageView);
		// The listener is attached only when a page is built, so pages instantiated before
		// setOnClickListener is called get none.
		if (mClickListener != null) {
			imageView.setOnClickListener(mClickListener);
		}
		return imageView;
	}
	
	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		// The object is the ImageView returned by instantiateItem, so removing it detaches that
		// page.
		container.removeView((View) object);
	}
	
	public void setOnClickListener(final View.OnClickListener clickListener) {
		mClickListener = clickListener;
	}

}

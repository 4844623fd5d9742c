/*
 * Feeds a list of Bookmarks to an AdapterView and hands each row's inflation and display to a
 * BookmarksHolder kept in the row view's tag. The one-argument constructor starts with an empty
 * list. The list passed to the other constructor is used as it is, so its size drives getCount.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanorix.medical.database.tables.Bookmarks;

import java.util.ArrayList;
import java.util.List;

public final class BookmarksAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Bookmarks> mContent;
	private Context mContext;
	
	public BookmarksAdapter(final Context context) {
		this(context, new ArrayList<Bookmarks>());
	}
	
	public BookmarksAdapter(final Context context, final List<Bookmarks> content) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContent = content;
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
		// The row id is just the position, so ids follow the list order and do not stay with a
		// bookmark.
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		BookmarksHolder holder;
		// A new row gets a holder that inflates it, while a recycled row reuses the holder stored
		// in its tag, so each row view carries one holder.
		if (view == null) {
			holder = new BookmarksHolder();
			view = holder.initViews(mInflater, view, parent);
			view.setTag(holder);
		} else {
			holder = (BookmarksHolder) view.getTag();
		}
		
		holder.displayItem(mContent.get(position));
		
		return view;
	}

}

package com.quanorix.medical.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.util.BitmapLoader;

import java.io.File;

public final class BookmarksHolder {
	
	private ImageView mItemIcon;
	private TextView mBookmarkName;
	
	public BookmarksHolder() {
		super();
	}
	
	public View initViews(final LayoutInflater inflater, final View convertView, final ViewGroup parent) {
		final View view = inflater.inflate(
				R.layout.item_grid_issue_book, parent, false);
		mItemIcon = (ImageView) view
				.findViewById(R.id.iv_pic);
		mBookmarkName = (TextView) view
				.findViewById(R.id.tv_name);
		return view;
	}
	
	public void displayItem(final Bookmarks bookmark) {
		// A photo bookmark (type 3) shows its photo of the item's gallery, a page bookmark its page.
		File folder = new File(bookmark.getPathToFolder());
		DataItemEntity item = DBManager.getInstance().getItemById(bookmark.getDataItemId());
		
		File file = folder;
		// An item, gallery, photo or page that is no longer stored names no file.
		try {
			file = new File(folder, bookmark.getFileType() == 3
					? FileManager.getGalleryFileName(FileManager.getGalleryAction(item).getPhotos().get(bookmark.getItemIndex()))
					: FileManager.getFileName(item, bookmark.getItemIndex()));
		} catch (RuntimeException e) {
		}
		
		Log.e("debug2905", file.toString() + " ??? "  + file.getPath());
		
		// Only an existing file is decoded. Otherwise the icon is cleared, so a recycled row does not
		// keep the thumbnail of another bookmark.
		if (file.isFile()) {
			Log.e("debug2905", "EXIST");
			
			Bitmap bmp = BitmapLoader.loadBitmap(file.getPath(), 300, 600);
			
			mItemIcon.setImageBitmap(bmp);		
		}
		else
		{
			Log.e("debug2905", "DUPA");
			mItemIcon.setImageDrawable(null);
		}
		
		// The label has the file name plus a 1-based page, e.g. index 4 gives "name, S. 5".
		mBookmarkName.setText(bookmark.getFileName() + ", S. " + (bookmark.getItemIndex() + 1));
	}

}

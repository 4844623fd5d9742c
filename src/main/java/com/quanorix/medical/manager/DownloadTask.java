/*
 * Performs the same two-phase download as DownloadDataItemAsyncTask, but as a support-library
 * AsyncTaskLoader bound to the one item given to its constructor. loadInBackground builds the
 * primary and attachment URL lists, skips files already on disk, and fetches the rest under the
 * app's external files dir. Progress is mapped from 0 to 30 and then from 30 to 100. The listener
 * is called straight from the loader's worker thread, with no rise check, so values may repeat. It
 * returns the item on success and null on failure, and unlike the AsyncTask it does not write the
 * item back through DBManager.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.model.DataItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class DownloadTask extends AsyncTaskLoader<DataItemEntity> {

	/**
	 * Kept to look up the external files dir again each time a path is built or checked.
	 */
	private Context mContext;
	/**
	 * The single item this loader downloads; loadInBackground returns it on success.
	 */
	private DataItemEntity mIssue;	
	/**
	 * Called directly from the loader's worker thread for progress, failure and finish.
	 * onForceLoad calls it from whichever thread calls forceLoad.
	 */
	private DownloadDataItemProgressListener mDownloadListener;
	
	public DownloadTask(Context context, DownloadDataItemProgressListener downloadListener, DataItemEntity issue) {
		super(context);
		this.mContext = context;
		this.mDownloadListener = downloadListener;
		this.mIssue = issue;
	}
	
	/**
	 * Returns null only when getFullPath does. Otherwise the item's type picks page thumbnails,
	 * the first action's video or gallery photos, or an empty list.
	 */
	private List<BasicNameValuePair> getDownloadUrls(final DataItemEntity issue) {
		
		String fullPath = getFullPath("", issue);
		if(fullPath == null)
			return null;
		// Builds the folder as the external files dir, then "/DEMO", then the parent-chain names.
		// A root "A" with a child "B" gives .../DEMO/A/B.
		String path = mContext.getExternalFilesDir(null).getPath() + "/DEMO" + fullPath;
		File directory = new File(path);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		
		List<BasicNameValuePair> params = null;
		
		switch (issue.getType()) {
			case DataItem.ITEM_TYPE_ISSUE:{
				params = downloadIssues(issue, path);
			} break;
			case DataItem.ITEM_TYPE_VIDEO: {
				params = downloadVideo(issue, path);
			} break;
			case DataItem.ITEM_TYPE_GALLERY: {
				params = downloadGallery(issue, path);
			} break;
			default: {
				params = new ArrayList<BasicNameValuePair>();
			} break;
		}
		return params;
	}

	private List<BasicNameValuePair> getAttachmentUrls(final DataItemEntity issue) {
		
		String fullPath = getFullPath("", issue);
		if(fullPath == null)
			return null;
		String path = mContext.getExternalFilesDir(null).getPath() + "/DEMO" + fullPath;
		File directory = new File(path);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		
		return downloadIssueAttachments(issue, path);
	}
	
	/**
	 * Puts each name in front while following parent ids through DBManager until parentId is 0.
	 * For C under B under A, the result is "/A/B/C". A lookup that yields null makes the result
	 * null.
	 */
	private String getFullPath(String fullPath, DataItemEntity issue) {

		if(issue == null)
			return null;
		
		if (issue.getParentId() == 0) {
			return "/" + issue.getName() + fullPath;
		}
		else {
			return getFullPath("/" + issue.getName() + fullPath, DBManager.getInstance().getItemById(issue.getParentId()));
		}
	}

	/**
	 * Needs at least one action; the local name comes from FileManager.getFileName with index 0.
	 */
	private List<BasicNameValuePair> downloadVideo(DataItemEntity issue , String path) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			FileManager.createPathIfNotExist(path);
			params.add(new BasicNameValuePair(" http://content.example/" + issue.getActions().get(0).getFullLink(), path + "/" + FileManager.getFileName(issue, 0)));
		return params;
	}
	
	private List<BasicNameValuePair> downloadGallery(DataItemEntity issue , String path) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i <  issue.getActions().get(0).getPhotos().size(); i++ ) {
			PhotoEntity photo = issue.getActions().get(0).getPhotos().get(i);
			FileManager.createPathIfNotExist(path);
			params.add(new BasicNameValuePair(" http://content.example/Resources/gallery/" + photo.getGdId() + "/" + photo.getGfId() + "." + photo.getType(), path + "/" + FileManager.getFileName(issue, i)));
		}
		return params;
	}
	
	private List<BasicNameValuePair> downloadIssues(DataItemEntity issue , String path) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Thumbnails are requested by 1-based position but saved under each page's id.
		for (int i = 0; i < issue.getPages().size(); i++ ) {
			FileManager.createPathIfNotExist(path);
			BasicNameValuePair pair = new BasicNameValuePair(" http://content.example/Resources/pages/" + issue.getId() + "/PREVIEWS/thumb_" + issue.getId() + "_" + (i+1) + ".jpg",path + "/" + issue.getPages().get(i).getPageId() + ".jpg");
			Log.e("downloadIssues", "/PREVIEWS/thumb_" + issue.getId() + "_" + (i+1) + ".jpg");
			params.add(pair);
		}
		return params;
	}

	/**
	 * Collects URLs only for actions whose downloaded flag is false, then always appends the
	 * item's PDF last.
	 */
	private List<BasicNameValuePair> downloadIssueAttachments(DataItemEntity issue , String path) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
		//генерация ссылок на аттачменты которые еще не качались
		List<ActionEntity> actions = issue.getActions();
		for (int i = 0; i < actions.size(); i++) {
			
			if(!actions.get(i).getDownloaded()) {
				getActionUrls(params, actions.get(i), path);
			}
		}
		
		params.add(new BasicNameValuePair(" http://content.example/Resources/pages/" + issue.getId() + "/" + issue.getId() + ".pdf", path + "/" + issue.getId() + ".pdf"));
		return params;
	}

	/**
	 * добавляет ссылки на аттачи галереи из действия
	 */
	private void getActionUrls(List<BasicNameValuePair> params, final ActionEntity action, final String path) {
		// Only gallery actions add entries here, one per photo, named by both photo ids. The video
		// branch adds nothing to params.
		int actionTypeId = action.getActionTypeId();
		switch (actionTypeId) {
		case ActionEntity.ACTION_TYPE_VIDEO: {
			String linkUrl = action.getFullLink();
			int lastSlashIndex = linkUrl.lastIndexOf("/");
			if(lastSlashIndex > 0)
				linkUrl.substring(lastSlashIndex + 1, linkUrl.length());
		} break;
		case ActionEntity.ACTION_TYPE_GALLERY: {
			for (int i = 0; i < action.getPhotos().size(); i++) {
				PhotoEntity photo = action.getPhotos().get(i);
				FileManager.createPathIfNotExist(path);
				params.add(new BasicNameValuePair(" http://content.example/Resources/gallery/" + photo.getGdId() + "/" + photo.getGfId() + "." + photo.getType(), path + "/" + photo.getGdId() + "_" + photo.getGfId() + "." + photo.getType()));
			}
		} break;
		}
	}

	
	private boolean downloadContent(BasicNameValuePair namePair, float progressOffset, float progressMax, int progressSteps) {
		// Null until the output file is about to be created; the catch block uses it to tell an
		// early error from a mid-transfer one.
		File written = null;
		try {
			String fileName = namePair.getValue();
			// The canonical target path is checked before any network access.
			if(!isInsideDownloadFolder(new File(fileName))) {
				throw new IOException("File path outside download folder: " + fileName);
			}
			URL url = new URL(namePair.getName());
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.connect();
			// The content length, or -1 when the server does not send one.
			float total = connection.getContentLength();

			InputStream input = new BufferedInputStream(url.openStream(), 8192*10);
			written = new File(fileName);
			OutputStream output = new FileOutputStream(fileName);

			byte data[] = new byte[8192];
			long receivedSize = 0;

			int count;
			while ((count = input.read(data)) != -1) {
				receivedSize = receivedSize + count;
				// Published for every chunk read, so the same integer value may repeat. Without a
				// length (-1) there is nothing to measure against.
				if(total > 0)
					publishProgress(progressOffset + (receivedSize * progressMax/progressSteps / total));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			return true;
		} catch (Exception e) {
			// A failed file reports onDownloadFailed. Loading continues with the next file, unless
			// the file was cut off mid-transfer: then its partial file, which would be taken as
			// downloaded next time, is removed and loading stops.
			if(mDownloadListener != null) {
				mDownloadListener.onDownloadFailed();
			}
			if(written == null)
				return true;
			written.delete();
			return false;
		}
	}

	/**
	 * Comparing canonical paths resolves ".." segments. The trailing separator stops a sibling
	 * like ".../DEMO2" or the base folder itself from matching.
	 */
	private boolean isInsideDownloadFolder(File file) throws IOException {
		String base = new File(mContext.getExternalFilesDir(null).getPath() + "/DEMO").getCanonicalPath();
		return file.getCanonicalPath().startsWith(base + File.separator);
	}

	/**
	 * Truncates toward zero, so 22.5 is reported as 22. Runs on the caller's thread and is not
	 * synchronised with the UI.
	 */
	private void publishProgress(float progress) {
		if(mDownloadListener != null) {
			mDownloadListener.onDownloadProgress((int)progress);
		}
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		// Reports the start before the background load begins, on the thread that called
		// forceLoad.
		mDownloadListener.onDownloadStarted();
	}
	
	
	@Override
	public DataItemEntity loadInBackground() {

		try {
			List<BasicNameValuePair> downloadUrls = getDownloadUrls(mIssue);
			// A file's share of the first 30 starts at 30 / count * i. With 4 files and i = 2 it
			// covers 15 to 22.5.
			for (int i = 0; i < downloadUrls.size(); i++) {
				BasicNameValuePair pair = downloadUrls.get(i);
				if(FileManager.isFileExist(pair.getValue())) {
					// An existing file counts as done: the end of its share of 30.
					publishProgress(30f / downloadUrls.size() * (i + 1));
					continue;
				}
				float offset = 0f;
				if(i != 0)
					offset = 30f / downloadUrls.size() * i;
				// False means a transfer broke after the file was created, and the load stops with
				// null. An earlier failure returns true, and the loop goes on.
				if(!downloadContent(pair, offset, 30f, downloadUrls.size()))
					return null;
			}
			// Attachments are handled only after all primary files.
			List<BasicNameValuePair> downloadAttachUrls = getAttachmentUrls(mIssue);
			for (int i = 0; i < downloadAttachUrls.size(); i++) {
				BasicNameValuePair pair = downloadAttachUrls.get(i);
				if(FileManager.isFileExist(pair.getValue())) {
					// The end of its share of 70, after the 30 above.
					publishProgress(30 + 70f / downloadAttachUrls.size() * (i + 1));
					continue;
				}
				int attachTotal = 70;
				float offset = 0f;
				// With 5 attachments and i = 3, the offset is 3 * 14 = 42, so that file reports
				// from 72 up to 86.
				if(i != 0) {
					offset = i * (attachTotal / (float)downloadAttachUrls.size());
				}
				if(!downloadContent(pair, 30 + offset, attachTotal, downloadAttachUrls.size()))
					return null;
			}
		} catch (Exception e) {
			// Any exception, including one raised while building the lists, reports failure once
			// and ends the load with null.
			if(mDownloadListener != null) {
				mDownloadListener.onDownloadFailed();
			}
			return null;
		}
		
		// Reported after both phases, because truncated per-file values and skipped files may stop
		// short of 100.
		publishProgress(100f);
		
		if(mDownloadListener != null) {
			// Called on the worker thread before the loader delivers the result.
			mDownloadListener.onDownloadFinished(mIssue);
		}
		
		return mIssue;
	
	}

}

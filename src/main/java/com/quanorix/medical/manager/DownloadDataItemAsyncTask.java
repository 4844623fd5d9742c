/*
 * Downloads the files of one data item on a background thread with Android's AsyncTask. It builds
 * a list of pairs, each a server URL and a local file path: first the item's own content (page
 * thumbnails, a video or gallery photos, chosen by type), then the attachments of actions not yet
 * marked downloaded, followed by the item's PDF. Each missing file is fetched into a folder under
 * the app's external files dir that mirrors the item's chain of parent names. Progress runs from 0
 * to 30 for the first list and from 30 to 100 for attachments, and is published only when it
 * rises. The task is its own listener: the UI-thread callbacks pass through methods that forward
 * to the supplied callback, and the finish path also saves the item through DBManager.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.util.Logcat;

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

/**
 * The listener methods at the end are called from the lifecycle methods and forward to mCallback
 * only when it is set, so callers need no null checks.
 */
public class DownloadDataItemAsyncTask extends AsyncTask<DataItemEntity, Integer, DataItemEntity> implements DownloadDataItemProgressListener{

	private static final String TAG = DownloadDataItemAsyncTask.class.getName();
	
	/**
	 * Resolved once in the constructor; it is the base of every target path and of the folder
	 * check in isInsideDownloadFolder.
	 */
	private final String mExternalFilesDirPath;
	private final DownloadDataItemProgressListener mCallback;
	
	/**
	 * Highest progress published so far. Skipped files and each downloaded chunk compute their own
	 * values, and comparing against this keeps the reported value from moving back. onPreExecute
	 * resets it to 0 before doInBackground starts.
	 */
	private int mLastUpdatedProgress;
	
	
	public DownloadDataItemAsyncTask(Context context, DownloadDataItemProgressListener callback) {
		super();
		this.mExternalFilesDirPath = context.getExternalFilesDir(null).getPath();
		this.mCallback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		onDownloadStarted();
		mLastUpdatedProgress = 0;
	}
	
	@Override
	protected void onPostExecute(DataItemEntity result) {
		super.onPostExecute(result);
		// Null comes from doInBackground when an exception was caught or when a file broke off
		// mid-transfer.
		if(result == null) {
			onDownloadProgress(0);
			onDownloadFailed();
			return;
		}
		// Set to 100 explicitly, because the per-file values are truncated to int and skipped
		// files may leave the last published value below 100.
		onDownloadProgress(100);
		onDownloadFinished(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Every publishProgress call in this class passes a single value, so only the first is
		// read.
		onDownloadProgress(values[0]);
	}
	

	@Override
	protected DataItemEntity doInBackground(DataItemEntity... params) {
		// Only the first item passed to execute is downloaded.
		DataItemEntity issue = params[0];

		try {
			List<BasicNameValuePair> downloadUrls = getDownloadUrls(issue);
			for (int i = 0; i < downloadUrls.size(); i++) {
				BasicNameValuePair pair = downloadUrls.get(i);
				if(FileManager.isFileExist(pair.getValue())) {
					int progress = (int) (30f / Math.max(1, i+1));
					if(mLastUpdatedProgress < progress) {
						mLastUpdatedProgress = progress;
						publishProgress(mLastUpdatedProgress);
					}
					continue;
				}
				// A file's share of the first 30 starts at 30 / count * i. With 4 files and i = 2
				// the offset is 15, and downloadContent maps that file's bytes onto 15 to 22.5.
				float offset = 0f;
				if(i != 0)
					offset = 30f / downloadUrls.size() * i;
				// False means a transfer broke after the file was created. Returning null makes
				// onPostExecute report failure. A file that fails before it is created returns
				// true and is skipped.
				if(!downloadContent(pair, offset, 30f, downloadUrls.size()))
					return null;
			}
			// The attachment phase starts only after every primary file has been handled. Its list
			// always ends with the PDF pair, so it is never empty.
			List<BasicNameValuePair> downloadAttachUrls = getAttachmentUrls(issue);
			for (int i = 0; i < downloadAttachUrls.size(); i++) {
				BasicNameValuePair pair = downloadAttachUrls.get(i);
				if(FileManager.isFileExist(pair.getValue())) {
					// Published on the UI thread, and only as a rise, as above.
					int progress = (int) (30f / Math.max(1, i+1));
					if(mLastUpdatedProgress < progress) {
						mLastUpdatedProgress = progress;
						publishProgress(mLastUpdatedProgress);
					}
					continue;
				}
				// With 5 attachments and i = 3, the offset is 3 * 14 = 42, so that file reports
				// from 72 up to 86.
				int attachTotal = 70;
				float offset = 0f;
				if(i != 0) {
					offset = i * (attachTotal / (float)downloadAttachUrls.size());
				}
				if(!downloadContent(pair, 30 + offset, attachTotal, downloadAttachUrls.size()))
					return null;
			}
		}
		catch (Exception e) {
			// Any exception here, including one thrown while building the URL lists, fails the
			// whole task.
			Logcat.e(TAG, "Download failed", e);
			return null;
		}
		return issue;
	}
	
	
	/**
	 * Returns null only when getFullPath does. For any other result, the item's type picks the
	 * list: issue page thumbnails, one video from the first action, the first action's gallery
	 * photos, or an empty list for other types.
	 */
	private List<BasicNameValuePair> getDownloadUrls(final DataItemEntity issue) {
		
		String fullPath = getFullPath("", issue);
		if(fullPath == null)
			return null;
		// The target folder is the external files dir, then "/DEMO", then the names from the root
		// ancestor down. A root "A" with a child "B" gives .../DEMO/A/B.
		String path = mExternalFilesDirPath + "/DEMO" + fullPath;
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

	/**
	 * Uses the same folder as getDownloadUrls, so attachments are saved next to the item's primary
	 * content.
	 */
	private List<BasicNameValuePair> getAttachmentUrls(final DataItemEntity issue) {
		
		String fullPath = getFullPath("", issue);
		if(fullPath == null)
			return null;
		String path = mExternalFilesDirPath + "/DEMO" + fullPath;
		File directory = new File(path);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		
		return downloadIssueAttachments(issue, path);
	}
	
	/**
	 * Walks up through DBManager parent lookups, putting each name in front, until an item with
	 * parentId 0 is reached. For C under B under A, the calls are ("", C), then ("/C", B), then
	 * ("/B/C", A), which returns "/A/B/C". A lookup that yields null makes the whole result null.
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
	 * Reads the link from the first action, so the item needs at least one action. The local name
	 * comes from FileManager.getFileName with index 0.
	 */
	private List<BasicNameValuePair> downloadVideo(DataItemEntity issue , String path) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			FileManager.createPathIfNotExist(path);
			params.add(new BasicNameValuePair(" http://content.example/" + issue.getActions().get(0).getFullLink(), path + "/" + FileManager.getFileName(issue, 0)));
		return params;
	}
	
	/**
	 * Adds one pair per photo of the first action; each local name comes from getFileName with the
	 * photo's index.
	 */
	private List<BasicNameValuePair> downloadGallery(DataItemEntity issue , String path) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i <  issue.getActions().get(0).getPhotos().size(); i++ ) {
			PhotoEntity photo = issue.getActions().get(0).getPhotos().get(i);
			FileManager.createPathIfNotExist(path);
			params.add(new BasicNameValuePair(" http://content.example/Resources/gallery/" + photo.getGdId() + "/" + photo.getGfId() + "." + photo.getType(), path + "/" + FileManager.getFileName(issue, i)));
		}
		return params;
	}
	
	/**
	 * Server thumbnails are numbered from 1 (i + 1), but each is saved under its page's id.
	 */
	private List<BasicNameValuePair> downloadIssues(DataItemEntity issue , String path) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < issue.getPages().size(); i++ ) {
			FileManager.createPathIfNotExist(path);
			BasicNameValuePair pair = new BasicNameValuePair(" http://content.example/Resources/pages/" + issue.getId() + "/PREVIEWS/thumb_" + issue.getId() + "_" + (i+1) + ".jpg",path + "/" + issue.getPages().get(i).getPageId() + ".jpg");
			Log.e("downloadIssues", "/PREVIEWS/thumb_" + issue.getId() + "_" + (i+1) + ".jpg");
			params.add(pair);
		}
		return params;
	}


	/**
	 * Only actions whose downloaded flag is false contribute URLs. The PDF pair is appended last
	 * in every case.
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
	 * добавляет ссылка на аттач из действия
	 */
	private void getActionUrls(List<BasicNameValuePair> params, final ActionEntity action, final String path) {
		// Video actions take the local name from the text after the last "/" of the link, so
		// "media/a.mp4" gives "a.mp4". Gallery actions add one pair per photo. Other action types
		// add nothing.
		int actionTypeId = action.getActionTypeId();
		switch (actionTypeId) {
		case ActionEntity.ACTION_TYPE_VIDEO: {
			String linkUrl = action.getFullLink();
			String fileName = "";
			int lastSlashIndex = linkUrl.lastIndexOf("/");
			if(lastSlashIndex > 0)
				fileName = linkUrl.substring(lastSlashIndex + 1, linkUrl.length());
			
			params.add(new BasicNameValuePair(" http://content.example/" + linkUrl, path + "/" + fileName));
		} break;
		case ActionEntity.ACTION_TYPE_GALLERY: {
			for (int i = 0; i < action.getPhotos().size(); i++) {
				PhotoEntity photo = action.getPhotos().get(i);
				FileManager.createPathIfNotExist(path);
				// The local name joins both photo ids, so photos from different galleries can
				// share the item's folder without overwriting each other.
				params.add(new BasicNameValuePair(" http://content.example/Resources/gallery/" + photo.getGdId() + "/" + photo.getGfId() + "." + photo.getType(), path + "/" + photo.getGdId() + "_" + photo.getGfId() + "." + photo.getType()));
			}
		} break;
		}
	}

	
	/**
	 * Maps bytes received onto [offset, offset + max/steps]. With offset 15, max 30, 4 steps and
	 * 1000 bytes, 500 received gives 18. Errors are logged. One before the file is written, such as
	 * a file the server does not have, lets the caller move on to the next file; one mid-transfer
	 * removes the partial file and returns false, so the caller fails the task.
	 */
	private boolean downloadContent(BasicNameValuePair namePair, float progressOffset, float progressMax, int progressSteps) {
		// Stays null until the output file is about to be created; the catch block uses this to
		// tell an early error from a mid-transfer one.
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
			// getContentLength gives -1 when the length is unknown. The computed progress is then
			// negative, never passes the rise check, and nothing is published for that file.
			float total = connection.getContentLength();

			// Reads through an 80 KB buffer in chunks of up to 8 KB.
			InputStream input = new BufferedInputStream(url.openStream(), 8192*10);
			written = new File(fileName);
			OutputStream output = new FileOutputStream(fileName);

			byte data[] = new byte[8192];
			long receivedSize = 0;

			int count;
			while ((count = input.read(data)) != -1) {
				receivedSize = receivedSize + count;
				int progress = (int)(progressOffset + (receivedSize * progressMax/progressSteps / total));
				if(mLastUpdatedProgress < progress) {
					mLastUpdatedProgress = progress;
					publishProgress(mLastUpdatedProgress);
				}
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			return true;
		} catch (Exception e) {
			Logcat.e(TAG, "Download failed", e);
			if(written == null)
				return true;
			// A partial file would be taken as downloaded on the next run.
			written.delete();
			return false;
		}
	}

	private boolean isInsideDownloadFolder(File file) throws IOException {
		// Canonical paths resolve "." and ".." segments. Adding the separator means a sibling such
		// as ".../DEMO2/x" does not match, and neither does the base folder itself.
		String base = new File(mExternalFilesDirPath + "/DEMO").getCanonicalPath();
		return file.getCanonicalPath().startsWith(base + File.separator);
	}
	
	@Override
	public void onDownloadFailed() {
		if(mCallback != null) {
			mCallback.onDownloadFailed();
		}
	}

	@Override
	public void onDownloadStarted() {
		if(mCallback != null) {
			mCallback.onDownloadStarted();
		}
	}

	@Override
	public void onDownloadFinished(DataItemEntity result) {
		// Runs on the UI thread from onPostExecute; the item is saved before the callback sees it.
		DBManager.getInstance().updateDataItems(new DataItemEntity[]{result});
		if(mCallback != null) {
			mCallback.onDownloadFinished(result);
		}
	}

	@Override
	public void onDownloadProgress(int progress) {
		if(mCallback != null) {
			mCallback.onDownloadProgress(progress);
		}
	}

}

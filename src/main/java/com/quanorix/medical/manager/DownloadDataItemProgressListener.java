/*
 * Callbacks a download reports through: start, integer progress, failure, and finish with the
 * downloaded item.
 */
package com.quanorix.medical.manager;

import com.quanorix.medical.database.tables.DataItemEntity;

public interface DownloadDataItemProgressListener {

	public void onDownloadFailed();
	
	public void onDownloadStarted();
	
	public void onDownloadFinished(DataItemEntity result);
	
	public void onDownloadProgress(int progress);
}

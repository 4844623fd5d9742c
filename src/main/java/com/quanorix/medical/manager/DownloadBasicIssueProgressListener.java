package com.quanorix.medical.manager;

import com.quanorix.medical.database.tables.BasicIssueEntity;

/**
 * Callbacks for downloading one basic issue.
 */
public interface DownloadBasicIssueProgressListener {

    void onDownloadStarted();

    void onDownloadFinished(BasicIssueEntity entity);

    void onDownloadFailed();
}

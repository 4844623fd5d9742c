/*
 * Maps a job tag to a new job instance for the job library; only the BasicIssueSyncJob tag is
 * recognised, and any other tag yields null.
 */
package com.quanorix.medical.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case BasicIssueSyncJob.TAG:
                return new BasicIssueSyncJob();
            default:
                return null;
        }
    }
}

/*
 * Fetches basic issues from the API and stores them in the local database, either periodically or
 * at once. This object is itself the Retrofit callback, so onRunJob only queues the request. The
 * result arrives later in onResponse or onFailure. A response with a body is converted to an
 * entity and written through DBManager.
 */
package com.quanorix.medical.job;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.api.model.BasicIssues;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.Logcat;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BasicIssueSyncJob extends Job implements retrofit2.Callback<BasicIssues> {

    public static final String TAG = "BasicIssueSyncJob";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        Logcat.i(TAG, "onRunJob");
        // enqueue is asynchronous, so the job finishes before the response is handled.
        ApiServiceManager.getBasicIssues().enqueue(this);

        // This is returned as soon as the call is queued, whatever the request's outcome.
        return Result.SUCCESS;
    }

    public static void scheduleJob() {
        // setUpdateCurrent replaces a scheduled request with the same tag instead of adding one,
        // so repeated calls keep a single periodic job. It runs at the library's minimum interval
        // with a 7-minute flex, only on a connected network.
        new JobRequest.Builder(BasicIssueSyncJob.TAG)
                .setPeriodic(JobRequest.MIN_INTERVAL, TimeUnit.MINUTES.toMillis(7))
                .setUpdateCurrent(true)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build()
                .schedule();
    }
    
    public static void runJobImmediately() {
        // This one-off request has no network requirement and runs as soon as the scheduler
        // allows.
        new JobRequest.Builder(BasicIssueSyncJob.TAG)
                .startNow()
                .build()
                .schedule();
    }

    @Override
    public void onResponse(Call<BasicIssues> call, Response<BasicIssues> response) {
        BasicIssues data = response.body();
        // Error responses carry no body
        if (data == null) {
            return;
        }
        Logcat.i(TAG, "onResponse: " + data.toString());
        DBManager.getInstance().createUpdateBasicIssues(data.toEntity());
    }

    @Override
    public void onFailure(Call<BasicIssues> call, Throwable t) {
        Logcat.i(TAG, "onFailure:");
    }
}

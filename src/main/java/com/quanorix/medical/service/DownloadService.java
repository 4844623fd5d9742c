/*
 * A bound service that downloads a data item in the background and mirrors its progress in a
 * notification and to one registered listener. download records the item id and starts an async
 * task, handing it this service. A registered callback gets events only while its item id equals
 * the id of the latest download, so a screen watching another item hears nothing. The
 * notification, keyed by that item id, is built on start, updated on progress and switched to a
 * tappable finished state. That finished screen is also opened directly once the item and all its
 * actions are downloaded.
 */
package com.quanorix.medical.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadDataItemAsyncTask;
import com.quanorix.medical.manager.DownloadDataItemProgressListener;
import com.quanorix.medical.util.IntentHelper;
import com.quanorix.medical.util.Logcat;

public class DownloadService extends Service implements DownloadDataItemProgressListener {

    private static final String TAG = DownloadService.class.getName();
    private static final int PROGRESS_MAX = 100;
    private static final int PROGRESS_START = 0;

    /**
     * Returned to binding clients so they can reach this instance through getService.
     */
    private final IBinder mBinder = new DownloadServiceBinder();

    private DownloadDataItemProgressListener mCallback;
    private NotificationCompat.Builder mBuilder;
    /**
     * Item id the registered callback wants events for, compared with mDownloadItemId before each
     * forward.
     */
    private int mCallBackItemId;
    /**
     * Id of the item passed to the latest download call, also used as the notification id.
     */
    private int mDownloadItemId;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDownloadStarted() {
        Logcat.i(TAG, "onDownloadStarted");

        if (mCallback != null && mDownloadItemId == mCallBackItemId)
            mCallback.onDownloadStarted();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Kept in a field because progress and finish update this same notification, so
        // onDownloadStarted must run before either of them.
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(getText(R.string.downloading_issue))
                .setSmallIcon(R.drawable.ic_download)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        // Determinate bar from 0 to 100, starting empty.
        mBuilder.setProgress(PROGRESS_MAX, PROGRESS_START, false);

        notificationManager.notify(mDownloadItemId, mBuilder.build());
    }

    @Override
    public void onDownloadFinished(DataItemEntity dataItem) {
        Logcat.i(TAG, "onDownloadFinished");

        // The entity is persisted before the callback and notification are updated.
        DBManager.getInstance().updateDataItems(new DataItemEntity[]{dataItem});

        if (mCallback != null && mDownloadItemId == mCallBackItemId)
            mCallback.onDownloadFinished(dataItem);

        PendingIntent resultPendingIntent = createResultPendingIntent(dataItem);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Zero max and zero progress remove the bar. The notification closes when tapped and opens
        // the item's screen.
        mBuilder.setContentText(getText(R.string.issue_downloaded))
                .setSmallIcon(R.drawable.ic_book)
                .setProgress(0, 0, false)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        notificationManager.notify(mDownloadItemId, mBuilder.build());

        // Only when the item and every one of its actions report downloaded is the screen also
        // opened directly, without waiting for a tap.
        if (isAllItemDownloaded(dataItem)) {
            try {
                resultPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Logcat.e(TAG, "Unable to send pending Intent", e.fillInStackTrace());
            }
        }
    }

    private PendingIntent createResultPendingIntent(DataItemEntity dataItem) {
        Intent resultIntent = IntentHelper.CreateIntent(this, dataItem);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing pending intent is
        // reused with this intent's extras.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isAllItemDownloaded(DataItemEntity dataItem) {
        // Any action not yet downloaded makes the result false. With no actions, the item's own
        // flag alone decides.
        for (ActionEntity action : dataItem.getActions()) {
            if (!action.getDownloaded())
                return false;
        }

        return dataItem.isItemDownloaded();
    }

    @Override
    public void onDownloadProgress(int progress) {
        Logcat.i(TAG, "onDownloadProgress: " + progress+", mDownloadItemId: "+mDownloadItemId+", mCallBackItemId: "+mCallBackItemId);

        if (mCallback != null && mDownloadItemId == mCallBackItemId)
            mCallback.onDownloadProgress(progress);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // progress is read against PROGRESS_MAX, so 40 shows the bar at 40 of 100.
        mBuilder.setProgress(PROGRESS_MAX, progress, false);

        notificationManager.notify(mDownloadItemId, mBuilder.build());
    }

    @Override
    public void onDownloadFailed() {
        Logcat.i(TAG, "onDownloadFailed");

        // A failure reaches only the callback, and the notification is left as it was.
        if (mCallback != null && mDownloadItemId == mCallBackItemId)
            mCallback.onDownloadFailed();
    }

    public class DownloadServiceBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * One callback is held at a time. A new registration replaces the old one together with the
     * item id it filters on.
     */
    public void registerCallback(DownloadDataItemProgressListener callback, int callBackItemId) {
        mCallBackItemId = callBackItemId;
        mCallback = callback;
    }

    public void download(DataItemEntity dataItem) {
        mDownloadItemId = dataItem.getId();
        new DownloadDataItemAsyncTask(this, this).execute(dataItem);
    }
}

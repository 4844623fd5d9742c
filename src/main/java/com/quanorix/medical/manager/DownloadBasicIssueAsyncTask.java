/*
 * Downloads the PDF of one BasicIssueEntity into the app's external files folder on a background
 * thread and reports start, finish or failure to an optional listener. doInBackground skips the
 * network when the target file already exists, otherwise it streams the URL to disk. On success
 * the entity is marked downloaded and given the file path, and it is passed to onDownloadFinished.
 * On failure it returns null, which becomes onDownloadFailed. The entity is only changed in memory
 * here, and no database write happens in this class.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.util.Logcat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The class implements the listener itself, and each of its callbacks forwards to mCallback only
 * when mCallback is not null.
 */
public class DownloadBasicIssueAsyncTask extends AsyncTask<BasicIssueEntity, Integer, BasicIssueEntity> implements DownloadBasicIssueProgressListener {
    private final static String TAG = DownloadBasicIssueAsyncTask.class.getCanonicalName();

    /**
     * Resolved once in the constructor, on the thread that creates the task.
     */
    private final String mExternalFilesDirPath;
    private final DownloadBasicIssueProgressListener mCallback;

    public DownloadBasicIssueAsyncTask(Context context, DownloadBasicIssueProgressListener callback) {
        this.mExternalFilesDirPath = context.getExternalFilesDir(null).getPath();
        mCallback = callback;
    }

    @Override
    protected BasicIssueEntity doInBackground(BasicIssueEntity... basicIssueEntities) {
        // Only the first argument is used.
        BasicIssueEntity entity = basicIssueEntities[0];

        URL pdfUri = entity.getPdfUri();

        // For an entity with id 42 the target is the external files path followed by /DEMO/42.pdf.
        String outputFolder = mExternalFilesDirPath + "/DEMO";
        String outputFile = outputFolder + String.format("/%s.pdf", entity.getId());

        if (FileManager.isFileExist(outputFile)) {
            entity.setDownloaded(true);
        }
        else {
            // mkdirs also creates any missing parent folders.
            File file = new File(outputFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            // A failed download returns null, which reports the failure.
            if (!downloadContent(pdfUri, outputFile)) {
                return null;
            }
        }
        // Reached both when the file already existed and after a successful download.
        entity.setDownloaded(true);
        entity.setFilePath(outputFile);

        return entity;
    }

    /**
     * Copies the response to outputFile in chunks of up to 8192 bytes. It returns true only after
     * the whole stream is written and both streams are closed.
     */
    private boolean downloadContent(URL fileUrl, String outputFile) {
        int bytesRead;
        byte data[] = new byte[8192];
        URLConnection connection;
        InputStream inputStream;
        OutputStream outputStream;
        try {
            connection = fileUrl.openConnection();
            // Connect timeout is 10 s and read timeout is 20 s. A timeout ends up in the catch
            // below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.connect();

            // The network stream is wrapped in an 81920-byte buffer, so each read of up to 8192
            // bytes is served from memory.
            inputStream = new BufferedInputStream(connection.getInputStream(), 81920);
            outputStream = new FileOutputStream(outputFile);

            // read returns -1 at the end of the stream. Each chunk writes only the bytesRead bytes
            // it filled.
            while ((bytesRead = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, bytesRead);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "Download failed", e);
            // A partial file would be taken as downloaded next time.
            new File(outputFile).delete();
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onDownloadStarted();
    }

    /**
     * Runs on the UI thread after doInBackground. A null result means the download failed.
     */
    @Override
    protected void onPostExecute(BasicIssueEntity entity) {
        super.onPostExecute(entity);
        if (entity == null) {
            onDownloadFailed();
        } else {
            onDownloadFinished(entity);
        }
    }

    @Override
    public void onDownloadStarted() {
        if (mCallback != null) mCallback.onDownloadStarted();
    }

    @Override
    public void onDownloadFinished(BasicIssueEntity entity) {
        if (mCallback != null) mCallback.onDownloadFinished(entity);
    }

    @Override
    public void onDownloadFailed() {
        if (mCallback != null) mCallback.onDownloadFailed();
    }
}

/*
 * Downloads issue cover images into an app-specific external folder, skipping files already
 * present. The constructor sets the shared destination path, and onPreExecute creates that folder
 * before doInBackground walks the JSON items on a worker thread. Each item needs string fields
 * "id" and "img". The image is fetched from the base URL plus id and name, and saved under its
 * name.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class CoverDownloader extends AsyncTask<Void, String, Void> {

    private static final String BASE_DOWNLOAD_URL = "http://optimal.example/Resources/trees/issues/";

    /**
     * The field is static and reassigned by every constructor, so all instances use the most
     * recently constructed path.
     */
    private static String DESTINATION_PATH;

    private JsonArray mDataItems;

    public CoverDownloader(Context context, JsonArray dataItems) {
        DESTINATION_PATH = context.getExternalFilesDir(null).getPath() + "/DEMO/covers/";
        mDataItems = dataItems;
    }

    @Override
    public void onPreExecute() {
        File folder = new File(DESTINATION_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (JsonElement e : mDataItems) {
            JsonObject coverObj = (JsonObject) e;
            String imgName = coverObj.get("img").getAsString();
            // This checks the same path that downloadCoverImage writes, so a cover already on disk
            // is not fetched again.
            if (!FileManager.isFileExist(DESTINATION_PATH + imgName)) {
                downloadCoverImage(e.getAsJsonObject());
            }
        }
        return null;
    }

    /**
     * Any exception ends only this cover, removing what was written of it, and the loop moves on
     * to the next.
     */
    private void downloadCoverImage(JsonObject coverObj) {
        File written = null;
        try {
            String issueId = coverObj.get("id").getAsString();
            String imgName = coverObj.get("img").getAsString();
            File target = new File(DESTINATION_PATH, imgName);
            // An img value such as ../x.jpg resolves outside the covers folder and is skipped
            // before any request.
            if (!isInsideDestination(target)) {
                return;
            }
            URL url = new URL(BASE_DOWNLOAD_URL + issueId + "/" + imgName);
            URLConnection connection = url.openConnection();
            connection.connect();
            
            InputStream input = new BufferedInputStream(url.openStream(), 81920);
            // This is set only after the stream opened, so a failed connection never deletes
            // anything.
            written = target;
            OutputStream outputStream = new FileOutputStream(target);

            byte data[] = new byte[1024 * 8];
            int count;
            while ((count = input.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }

            outputStream.flush();
            outputStream.close();
            input.close();
        } catch (Exception e) {
            // A truncated cover would pass the existence check for good.
            if (written != null) {
                written.delete();
            }
        }
    }

    private static boolean isInsideDestination(File file) throws IOException {
        // Canonicalising drops the trailing slash; adding the separator back keeps a sibling
        // folder such as covers2 from matching.
        String base = new File(DESTINATION_PATH).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}

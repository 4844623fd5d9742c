/*
 * Builds the Intent that opens a catalogue item, chosen by the item's type: issues open as a PDF
 * in MuPDFActivity, videos open in VideoPlayerActivity with a file path, and galleries open in
 * GalleryActivity by item id. The PDF path comes from Navigator's current folder stack, while the
 * video path is rebuilt from the item's own parent chain, looked up through DBManager.
 */
package com.quanorix.medical.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.pdf.MuPDFActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntentHelper {
    private static final String TAG = IntentHelper.class.getCanonicalName();

    /**
     * Returns null for any type other than the three handled, so callers must check before
     * starting it.
     */
    public static Intent CreateIntent(Context context, DataItemEntity dataItem) {
        switch (dataItem.getType()) {
            case DataItem.ITEM_TYPE_ISSUE:
                // Opening an issue also queues a log request with the item id and the device id;
                // both callbacks are empty, so its outcome never affects the returned intent.
                ApiServiceManager.sendLog(dataItem.getId(), QuanorixHelper.getAndroidId(context)).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                    }
                });
                return CreateViewPagerCatalogIntent(context, dataItem);
            case DataItem.ITEM_TYPE_VIDEO:
                return CreateVideoIntent(context, dataItem);
            case DataItem.ITEM_TYPE_GALLERY:
                return CreateGalleryIntent(context, dataItem);
        }

        return null;
    }

    private static Intent CreateVideoIntent(Context context, DataItemEntity dataItem) {
        // Starts from the item itself, so its own folder ends the path; getFullPath then walks
        // upward through its parents.
        String fullPath = getFullPath("", dataItem);
        fullPath = context.getExternalFilesDir(null).getPath() + "/DEMO" + fullPath;
        Logcat.i(TAG, "Full video path: " + fullPath);

        Intent i = new Intent(context, VideoPlayerActivity.class);
        fullPath += "/" + FileManager.getFileName(dataItem, 0);
        i.putExtra("video_url", fullPath);

        return i;
    }

    private static Intent CreateViewPagerCatalogIntent(Context context, DataItemEntity dataItem) {
        // Built from Navigator's folder stack rather than the item's parents, so the directory
        // follows whichever folders were navigated into; the file is named after the item id.
        String uri = Navigator.getStoragePath(context) + "/" + dataItem.getName() + "/" + dataItem.getId() + ".pdf";
        Uri invokedUri = Uri.parse(uri);

        Logcat.i("CreateViewPagerCatalogIntent:", invokedUri.toString());

        Intent i = new Intent(context, MuPDFActivity.class);
        i.putExtra("data_item_id", dataItem.getId());
        i.setData(invokedUri);

        return i;
    }

    private static Intent CreateGalleryIntent(Context context, DataItemEntity dataItem) {
        Intent i = new Intent(context, GalleryActivity.class);
        i.putExtra("data_item_id", dataItem.getId());
        return i;
    }

    /**
     * Prepends each item's name and recurses to its parent until parentId is 0. Example: item
     * "clip" under folder "videos" (parentId 0) gives "/clip", then "/videos/clip".
     */
    private static String getFullPath(String folderAddress, DataItemEntity dataItem) {
        if (dataItem == null)
            return null;

        folderAddress = "/" + dataItem.getName() + folderAddress;
        if (dataItem.getParentId() == 0) {
            return folderAddress;
        } else {
            DataItemEntity parent = DBManager.getInstance().getItemById(dataItem.getParentId());
            return getFullPath(folderAddress, parent);
        }
    }
}

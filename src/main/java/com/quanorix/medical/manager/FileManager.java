/*
 * Static helpers for the on-disk side of downloaded items: they build storage paths from an item's
 * name, type and links, check whether content is present, derive per-page or per-photo file names,
 * list and delete folders, and write bitmaps as PNG files. Most paths start from
 * Navigator.getStoragePath, while bitmap saving and deletion use a DEMO folder under the app's
 * external files dir. The methods are stateless and share nothing beyond these path rules.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.util.Navigator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FileManager {
    /**
     * Creates any missing parent folders too. An existing path is left untouched, and the result
     * of mkdirs is not checked.
     */
    public static void createPathIfNotExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Dispatches on the item type, and folders or any other type report false. Issues and
     * galleries count as present when their folder exists, but videos only when the video file
     * inside that folder exists.
     */
    public static boolean isFileExist(Context context, DataItemEntity item) {
        switch (item.getType()) {
            case DataItem.ITEM_TYPE_ISSUE : return isIssueExist(context, item);
            case DataItem.ITEM_TYPE_VIDEO: return isVideoExist(context, item);
            case DataItem.ITEM_TYPE_GALLERY: return isGalleryExist(context, item);
        }
        return false;
    }

    /**
     * Builds the storage path, then "/", then the item name, and adds the video file name for
     * videos. For example, storage "/s", name "Intro" and a link ending in "/clip.mp4" give
     * "/s/Intro/clip.mp4", while other types stop at "/s/Intro".
     */
    public static String getFilePath(Context context, DataItemEntity item){
        return Navigator.getStoragePath(context) + "/" +
                item.getName() +
                (item.getType() == DataItem.ITEM_TYPE_VIDEO ? "/" + getVideoFileName(item) : "");
    }

    public static boolean renameFile(String oldPath, String newName) {
        // Keeps the directory of oldPath and replaces only its last segment, so "/a/b/old.pdf"
        // with "new.pdf" gives "/a/b/new.pdf". oldPath must contain "/", otherwise substring(0,
        // -1) throws.
        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + newName;

        File from      = new File(oldPath);
        File to        = new File(newPath);
        // Returns the result of File.renameTo, which is false when the move did not happen.
        return from.renameTo(to);
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    private static boolean isVideoExist(Context context, DataItemEntity item) {
        return new File(Navigator.getStoragePath(context) + "/" +
                item.getName() +
                "/" +
                getVideoFileName(item)).exists();
    }

    private static boolean isGalleryExist(Context context, DataItemEntity item) {
        return new File(Navigator.getStoragePath(context) + "/" +
                item.getName()).exists();
    }

    private static boolean isIssueExist(Context context, DataItemEntity item) {
        return new File(Navigator.getStoragePath(context) + "/" +
                item.getName()).exists();
    }

    /**
     * For an issue, position indexes its pages; for a gallery, it indexes the photos of the item's
     * first action; for a video, it is ignored. An out-of-range position throws, and folders get
     * "".
     */
    public static String getFileName(DataItemEntity item, int position) {
        switch (item.getType()) {
            case DataItem.ITEM_TYPE_VIDEO: return getVideoFileName(item);
            case DataItem.ITEM_TYPE_ISSUE: return getIssueFileName(item.getPages().get(position));
            case DataItem.ITEM_TYPE_GALLERY: return getGalleryFileName(item.getActions().get(0).getPhotos().get(position));
        }
        return "";
    }

    /**
     * Takes the text after the last "/" of the first action's link, so "media/v/clip.mp4" gives
     * "clip.mp4". A link with no "/", or with "/" only at index 0, gives "". The item needs at
     * least one action.
     */
    private static String getVideoFileName(DataItemEntity item) {
        String filePath = item.getActions().get(0).getFullLink();

        int lastIndex = filePath.lastIndexOf("/");
        if (lastIndex > 0) {
            return filePath.substring(lastIndex+1, filePath.length());
        }

        return "";
    }

    /**
     * Applies the same rule to a single action's link.
     */
    public static String getVideoFileName(ActionEntity item) {
        String filePath = item.getFullLink();

        int lastIndex = filePath.lastIndexOf("/");
        if (lastIndex > 0) {
            return filePath.substring(lastIndex+1, filePath.length());
        }

        return "";
    }

    /**
     * A page's image is saved under the page id, e.g. page 5011 gives "5011.jpg".
     */
    private static String getIssueFileName(PageEntity item) {
        return item.getPageId() + ".jpg";
    }

    /**
     * The item's first gallery action: a gallery item's own, or an issue's gallery area; null when
     * it has none.
     */
    public static ActionEntity getGalleryAction(DataItemEntity item) {
        for (ActionEntity action : item.getActions()) {
            if (action.getActionTypeId() == ActionEntity.ACTION_TYPE_GALLERY) {
                return action;
            }
        }
        return null;
    }

    /**
     * Builds the name as gdId_gfId.type, so 12, 7 and "jpg" give "12_7.jpg".
     */
    public static String getGalleryFileName(PhotoEntity item) {
        return item.getGdId() + "_" + item.getGfId() + "." + item.getType();
    }

    /**
     * mediaPath is relative to the storage path. Each entry comes back as a full path, in the
     * order File.list returns them, which is unspecified.
     */
    public static List<String> getListOfFiles(Context context, String mediaPath) {
        List<String> listOfFiles = new ArrayList<>();

        String directoryName = Navigator.getStoragePath(context) + "/" + mediaPath;
        File directory = new File(directoryName);

        String [] files = directory.list();
        for(String fileName : files) {
           listOfFiles.add(directoryName + "/" + fileName);
        }

        return listOfFiles;
    }

    /**
     * Always writes into the DEMO folder under the app's external files dir and creates that
     * folder first when needed.
     */
    public static File saveBitmapAsFile(Context context, Bitmap bitmap, String fileName) {
        File file = new File(context.getExternalFilesDir(null).getPath()+"/DEMO");
        if (!file.exists()) {
            file.mkdirs();
        }

       return convertBitmapToFile(file, bitmap, fileName);
    }

    /**
     * Compresses the whole bitmap to PNG in memory first, then writes the bytes to
     * destinationDir/fileName, replacing any file already there.
     */
    public static File convertBitmapToFile(File destinationDir, Bitmap bitmap,
                                    String fileName) {
        File imageFile = new File(destinationDir, fileName);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapData = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(imageFile);
            fos.write(bitmapData);
            imageFile.createNewFile();
            fos.flush();
            fos.close();
        } catch (IOException e) {
        }
        return imageFile;
    }

    /**
     * Returns full paths for every entry whose name does not end in ".pdf", subfolders included.
     */
    public static List<String> getFilesOfFolder(String path) {
        List<String> files = new ArrayList<>();
        File f = new File(path);
        for( String file : f.list() ){
            if (!file.endsWith(".pdf")) {
                files.add(path + "/" + file);
            }
        }

        return files;
    }

    /**
     * Removes DEMO/<item name> under the external files dir together with all its contents.
     * Nothing happens when that path is not a directory.
     */
    public static void deleteFile(Context context, DataItemEntity item) {
        File file = new File(context.getExternalFilesDir(null).getPath(), "DEMO/" + item.getName());
        if (file.isDirectory())
            delete(file);
    }

    /**
     * Recurses into the children first, because File.delete removes a directory only when it is
     * empty.
     */
    private static void delete(File file)
    {
        if (file.isDirectory())
            for (File child : file.listFiles())
                delete(child);

        file.delete();
    }
}

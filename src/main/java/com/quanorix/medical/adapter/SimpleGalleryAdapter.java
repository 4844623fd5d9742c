/*
 * Feeds a view pager one SimpleImageFragment per page of an issue, pointing each page either at a
 * file on external storage or at a remote preview thumbnail. The constructor finds the issue's
 * local folder once: getFullPath walks up through parent items via DBManager to build a slash
 * path, and getListOfFiles lists that folder. getItem then reads this list together with the
 * issue's downloaded flag to choose which argument to put in the fragment's bundle. The page count
 * comes from the issue's pages list, not from the folder contents.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.fragments.SimpleImageFragment;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SimpleGalleryAdapter extends FragmentPagerAdapter {

    /**
     * Текущий выпуск журнала
     */
    private final DataItemEntity issue;

    /**
     * Список локальных путей для изображений
     */
    private List<File> mListOfFiles;

    /**
     * Used here only to find the app's external files directory when the folder path is built.
     */
    private Context mContext;

    /**
     * Конструктор адаптера
     *
     * @param fm - используемый FragmentManager
     */
    public SimpleGalleryAdapter(final Context context, final FragmentManager fm, final DataItemEntity issue) {
        super(fm);
        this.issue = issue;
        mContext = context;
        // Filling the list here means getItem never sees mListOfFiles unset.
        getListOfFiles();
    }

    /**
     * The folder is the external files dir plus "/DEMO" plus the item path; when it does not exist
     * the list is empty, so getItem falls back to remote thumbnails.
     */
    public void getListOfFiles() {
        String name = getFullPath("", issue);
        Log.i("SimpleGalleryAdapter", name);

        final String absolutePath = mContext.getExternalFilesDir(null).getPath() + "/DEMO" + name;
        final File folder = new File(absolutePath);
        if (folder.exists()) {
            mListOfFiles = Arrays.asList(folder.listFiles());
        } else {
            mListOfFiles = new ArrayList<File>();
        }
    }

    /**
     * Each level puts "/" + name in front of the path built so far and stops at the item whose
     * parent id is 0. For example, "Issue5" under "Cardio" (parent 0) gives "/Issue5" first and
     * then "/Cardio/Issue5". A null item returns null.
     */
    private String getFullPath(String pathFullUnchanged, DataItemEntity currentItem) {
        if (currentItem == null) return null;
        else if (currentItem.getParentId() == 0) {
            String pathFullNew = "/" + currentItem.getName() + pathFullUnchanged;
            Log.e("pathFull", pathFullNew);
            return pathFullNew;
        } else {
            String pathFullNew = "/" + currentItem.getName() + pathFullUnchanged;

            /** используем новый путь для рекурсии, в основу которой попадает прошлый путь до целевой категории */
            return getFullPath(pathFullNew, DBManager.getInstance().getItemById(currentItem.getParentId()));
        }
    }

    @Override
    public Fragment getItem(final int position) {
        final Fragment fragment = new SimpleImageFragment();
        final Bundle b = new Bundle();


        // The folder is taken from the parent of the first listed file, and the name comes from
        // FileManager.getFileName, so the page file itself need not be in the list.
        if (issue.isItemDownloaded() && mListOfFiles != null && mListOfFiles.size() > 0) {
            /**
             * Если Item загружен, то передаем
             * путь до локальной версии файла
             */
            b.putString("arg_local_url", new File(mListOfFiles.get(0).getParentFile(), FileManager.getFileName(issue, position)).getAbsolutePath());
            b.putBoolean("arg_issue_downloaded", true);
        } else {
            /**
             * Если Item не загружен, то передаем
             * глобальную ссылку на изображение
             */
            int numDemo = position + 1;
            // Thumbnails are numbered from 1, so position 0 maps to thumb_<id>_1.jpg.
            Log.e("pathFull2", " http://content.example/Resources/pages/" + issue.getId() + "/PREVIEWS/thumb_" + issue.getId() + "_" + numDemo + ".jpg");
            b.putString("arg_global_url", "http://content.example/Resources/pages/" + issue.getId() + "/PREVIEWS/thumb_" + issue.getId() + "_" + numDemo + ".jpg");
        }

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getCount() {
        // The count does not depend on how many local files were found.
        return issue.getPages().size();
    }

}

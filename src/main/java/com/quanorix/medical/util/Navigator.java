/*
 * Keeps a process-wide stack of the folders the user has opened and turns it into breadcrumb text
 * and a storage directory path. moveForward and moveBackward push and pop as folders are entered
 * and left; getStoragePath, which IntentHelper uses for PDF paths, and getCurrentPath both read
 * the stack from bottom to top.
 */
package com.quanorix.medical.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quanorix.medical.database.tables.DataItemEntity;

import java.util.Stack;

public final class Navigator {
    private static final String PATH_SEPARATOR = "/";
    private static final Stack<DataItemEntity> mPathItems = new Stack<>();

    public static void startActivity(Activity activity, Intent intent) {
        startActivity(activity, intent, false);
    }

    public static void startActivity(Activity activity, Intent intent, boolean closeCurrent) {
        if (!activity.isFinishing()) {
            if (closeCurrent) {
                // With closeCurrent the intent is started through startActivityForResult with
                // request code 0; in either branch nothing starts once the activity is finishing.
                activity.startActivityForResult(intent, 0);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    public static String getCurrentPath() {
        StringBuilder pathBuilder = new StringBuilder("main");
        for (int i = 0; i < mPathItems.size(); i++) {
            pathBuilder.append("  >  " + mPathItems.get(i).getName());
        }
        return pathBuilder.toString();
    }

    public static String getStoragePath(Context context) {
        StringBuilder pathBuilder = new StringBuilder(context.getExternalFilesDir(null).getPath() + "/DEMO");
        for (DataItemEntity folderEntity : mPathItems) {
            pathBuilder.append("/" + folderEntity.getName());
        }
        return pathBuilder.toString();
    }

    public static void clearPathStack() {
        mPathItems.clear();
    }

    public static boolean handleBackPress() {
        // True only while no folder is on the stack.
        return mPathItems.size() == 0;
    }

    public static DataItemEntity getCurrentFolder() {
        return mPathItems.size() > 0 ? mPathItems.get(mPathItems.size() - 1) : null;
    }

    public static void moveBackward() {
        // Popping an empty stack throws EmptyStackException, so handleBackPress should be checked
        // first.
        mPathItems.pop();
    }

    public static void moveForward(DataItemEntity dataItem) {
        mPathItems.push(dataItem);
    }
}

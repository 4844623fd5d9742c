/*
 * Works out a grid layout for cover images from the activity's screen width: how many columns fit,
 * how wide each image is, and a height 1.41 times that width. Calculate reads the display metrics
 * and a dimension resource, then packs the three numbers into an immutable GridParams for callers
 * to read.
 */
package com.quanorix.medical.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.quanorix.medical.R;

public class BasicIssueImageHelper {
    public static final String TAG = BasicIssueImageHelper.class.getCanonicalName();

    private static final float ASPECT_RATIO = 1.41f;
    private static final int DEFAULT_WIDTH_DP = 100;

    public static GridParams Calculate(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        float preferredWidthPx = DEFAULT_WIDTH_DP * metrics.density;
        float offsetPx = activity.getResources().getDimensionPixelSize(R.dimen.grid_offset) * 2;

        // The cast floors the column count, then the offsets of every column are taken off and the
        // rest is split evenly. Example: widthPixels 1080, density 2 and an offset resource of 8
        // px give 1080 / (200 + 16) = 5 columns, (1080 - 80) / 5 = 200 px wide and 282 px tall.
        int columnCount = (int) (metrics.widthPixels / (preferredWidthPx + offsetPx));
        int availableWidthPx = (int) (((metrics.widthPixels) - offsetPx * columnCount) / (columnCount));
        Logcat.i(TAG, "widthPixels: " + metrics.widthPixels);
        Logcat.i(TAG, "imageWidthPx: " + availableWidthPx);

        return new GridParams(columnCount, availableWidthPx, (int) (availableWidthPx * ASPECT_RATIO));
    }

    public static class GridParams {
        private final int mHeight;
        private final int mWidth;
        private final int mNumberOfColumns;

        public GridParams(int numberOfColumns, int widthPixels, int heightPixels) {
            mNumberOfColumns = numberOfColumns;
            mHeight = heightPixels;
            mWidth = widthPixels;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getNumberOfColumns() {
            return mNumberOfColumns;
        }
    }
}

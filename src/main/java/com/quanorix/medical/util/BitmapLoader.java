/*
 * Decodes image files at reduced size, measures them and composes new bitmaps from them. The
 * getOptions overloads first read only the file's bounds, pick an inSampleSize through the
 * matching getScale, and return options ready for a real decode, which loadBitmap then runs on the
 * same path. appendBitmaps joins two bitmaps side by side, loadBitmapWithBorder fits a file's
 * image inside a white frame, and getAspectRatio reads width over height without decoding pixels.
 */
package com.quanorix.medical.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapLoader {
    /**
     * Sample factor taken from the shorter side: if either side is over its target, the shorter
     * bitmap side is divided by its own target and rounded. Example: 4000x3000 aimed at 800x600
     * takes the height branch, round(3000 / 600) = 5; an image already within both targets keeps
     * 1.
     */
    private static int getScale(int bitmapWidth, int bitmapHeight, int desiredWidth, int desiredHeight) {
        int scale = 1;

        if (bitmapWidth > desiredWidth || bitmapHeight > desiredHeight) {

            if (bitmapWidth < bitmapHeight) {
                scale = Math.round((float) bitmapWidth / (float) desiredWidth);
            } else {
                scale = Math.round((float) bitmapHeight / (float) desiredHeight);
            }
        }

        return scale;
    }

    /**
     * Height-only factor, 1 unless the height exceeds its target; 3000 against 1000 gives 3.
     */
    private static int getScale(int bitmapHeight, int desiredHeight) {
        int scale = 1;

        if (bitmapHeight > desiredHeight) {
            scale = Math.round((float) bitmapHeight / (float) desiredHeight);
        }

        return scale;
    }

    public static BitmapFactory.Options getOptions(String path, int desiredWidth, int desiredHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight, so the size
        // is known before any pixel memory is used.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = getScale(options.outWidth, options.outHeight, desiredWidth, desiredHeight);

        // Cleared so that a decode with these options returns actual pixels.
        options.inJustDecodeBounds = false;

        return options;
    }

    public static BitmapFactory.Options getOptions(String path, int desiredHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = getScale(options.outHeight, desiredHeight);

        options.inJustDecodeBounds = false;

        return options;
    }

    public static Bitmap appendBitmaps(Bitmap leftBitmap, Bitmap rightBitmap) {
        // The new bitmap is as wide as both inputs together and as tall as the taller one.
        Bitmap appendedBitmap = Bitmap.createBitmap(leftBitmap.getWidth() + rightBitmap.getWidth(),
                leftBitmap.getHeight() > rightBitmap.getHeight() ? leftBitmap.getHeight() : rightBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // now draw both bitmaps on the canvas
        Canvas comboCanvas = new Canvas(appendedBitmap);
        comboCanvas.drawBitmap(leftBitmap, 0f, 0f, null);
        // The right bitmap starts where the left one ends, both aligned to the top edge.
        comboCanvas.drawBitmap(rightBitmap, leftBitmap.getWidth(), 0f, null);
        return appendedBitmap;

    }

    public static Bitmap loadBitmap(String path, int desiredHeight) {
        BitmapFactory.Options options = getOptions(path, desiredHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadBitmap(String path, int desiredWidth, int desiredHeight) {
        BitmapFactory.Options options = getOptions(path, desiredWidth, desiredHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadBitmapWithBorder(int width, int height, String filePath) {
        Bitmap imageWithBorder = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        imageWithBorder.eraseColor(Color.WHITE); //set background white

        Canvas canvas = new Canvas(imageWithBorder);
        Drawable drawable = getDrawableFromPath(filePath);
        // A 7 px inset on every side leaves the white border; the image is fitted inside this
        // rectangle.
        Rect dstRect = new Rect(7, 7, width - 7, height - 7);
        int parentWidth = dstRect.width();
        int parentHeight = dstRect.height();
        int desiredWidth = parentWidth;
        // Fit to the width first, keeping the drawable's proportions; if that is too tall, fit to
        // the height instead. Example: a 200x282 target gives a 186x268 inner box, and a 1000x500
        // image becomes 186x93, which fits.
        int desiredHeight = drawable.getIntrinsicHeight() * parentWidth / drawable.getIntrinsicWidth();
        if (desiredHeight > parentHeight) {
            desiredHeight = parentHeight;
            desiredWidth = drawable.getIntrinsicWidth() * desiredHeight / drawable.getIntrinsicHeight();
        }

        //center proportionally
        dstRect.left = dstRect.left + (parentWidth - desiredWidth) / 2;
        dstRect.right = dstRect.left + desiredWidth;
        // Example continued: top = 7 + (268 - 93) / 2 = 94 and bottom = 187, so the image sits
        // vertically centred.
        dstRect.top = dstRect.top + (parentHeight - desiredHeight) / 2;
        dstRect.bottom = dstRect.top + desiredHeight;

        drawable.setBounds(dstRect);
        drawable.draw(canvas);
        return imageWithBorder;
    }

    private static Drawable getDrawableFromPath(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        return new BitmapDrawable(bitmap);
    }

    /**
     * Returns image aspect ratio of referenced file
     *
     * @param filePath : path reffering to file that should be open for aspect ratio check
     * @return : float value representing image aspect ratio
     */
    public static float getAspectRatio(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return ((1.0f * options.outWidth) / (options.outHeight));
    }
}

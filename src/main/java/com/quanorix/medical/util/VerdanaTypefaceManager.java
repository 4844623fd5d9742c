/*
 * Loads and caches typefaces from app assets by integer key: obtainTypeface returns the cached
 * one, or creates it through createTypeface and stores it. VERDANA loads Lato-Light.ttf and
 * VERDANA_BOLD loads Lato-Regular.ttf.
 */
package com.quanorix.medical.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public class VerdanaTypefaceManager {
    public static final int VERDANA = 0;
    public static final int VERDANA_BOLD = 1;

    /**
     * Static, so each loaded typeface is kept for the life of the process.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>(20);

    public static Typeface obtainTypeface(Context context, int typefaceValue) throws IllegalArgumentException {
        Typeface typeface = mTypefaces.get(typefaceValue);
        if (typeface == null) {
            typeface = createTypeface(context, typefaceValue);
            mTypefaces.put(typefaceValue, typeface);
        }
        return typeface;
    }

    private static Typeface createTypeface(Context context, int typefaceValue) throws IllegalArgumentException {
        Typeface typeface;
        switch (typefaceValue) {
            case VERDANA:
                typeface = Typeface.createFromAsset(context.getAssets(), "Lato-Light.ttf");
                break;
            case VERDANA_BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
                break;
            default:
                // Any other key throws before anything is stored, so obtainTypeface leaves the
                // cache unchanged.
                throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceValue);
        }
        return typeface;
    }
}

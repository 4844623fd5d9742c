package com.quanorix.medical.custom;

import android.content.Context;

/**
 * The kiosk list divider: the support library's divider in the given orientation.
 */
public final class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}

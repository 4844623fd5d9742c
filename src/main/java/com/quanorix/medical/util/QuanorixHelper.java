package com.quanorix.medical.util;

import android.content.Context;
import android.provider.Settings;

public final class QuanorixHelper {

    /**
     * The device's ANDROID_ID, which the server uses to tell users apart.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

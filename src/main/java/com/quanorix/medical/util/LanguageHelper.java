/*
 * Stores the chosen application id in private shared preferences and maps it to a display code, a
 * locale string and a bit mask. Every getter reads the stored id through GetId, so they return
 * only their defaults until SetId has run; Is tests masks such as those produced by GetMask.
 */
package com.quanorix.medical.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LanguageHelper {
    /**
     * Each mask is a distinct single bit, so several can be OR-ed together and tested with Is.
     */
    public static final int APP_CZ_MASK = 0x00000004;
    public static final int APP_HU_MASK = 0x00000002;
    public static final int APP_MK_MASK = 0x00000001;
    public static final int APP_PL_MASK = 0x00000010;
    public static final int APP_SK_MASK = 0x00000008;

    public static final int APP_CZ_ID = 185;
    public static final int APP_EN_ID = 195;
    public static final int APP_HU_ID = 188;
    public static final int APP_MK_ID = 191;
    public static final int APP_PL_ID = 189;
    public static final int APP_SK_ID = 187;

    /**
     * Returned by GetId when nothing is stored; being negative, it makes IsIdSet false.
     */
    private static final int DefaultApplicationId = -1;
    private static final String LANGUAGE_ID_KEY = "Application_Id";
    private static final String SHARED_PREFERENCES_NAME = "Shared_Preferences";

    public static void SetId(Context context, int applicationId) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LANGUAGE_ID_KEY, applicationId);
        // apply writes to disk in the background, but later GetId calls on the same preferences
        // already see the new value.
        editor.apply();
    }

    public static int GetId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(LANGUAGE_ID_KEY, DefaultApplicationId);
    }

    public static boolean IsIdSet(Context context) {
        return GetId(context) > 0;
    }

    public static String GetLanguageShortName(Context context) {
        switch (GetId(context)) {
            case APP_CZ_ID:
                return "CZ";
            case APP_MK_ID:
                return "MK";
            case APP_SK_ID:
                return "SK";
            case APP_HU_ID:
                return "HU";
            case APP_EN_ID:
                return "EN";
            case APP_PL_ID:
                return "PL";
            default:
                return "??";
        }
    }

    /**
     * Unknown ids, including APP_EN_ID, fall back to "pl"; the Czech id maps to "cs".
     */
    public static String GetLocale(Context context) {
        switch (LanguageHelper.GetId(context)) {
            case LanguageHelper.APP_MK_ID:
                return "mk";
            case LanguageHelper.APP_HU_ID:
                return "hu";
            case LanguageHelper.APP_PL_ID:
                return "pl";
            case LanguageHelper.APP_SK_ID:
                return "sk";
            case LanguageHelper.APP_CZ_ID:
                return "cs";
            default:
                return "pl";
        }
    }

    /**
     * As in GetLocale, any unlisted id, EN included, yields the PL mask.
     */
    public static int GetMask(Context context) {
        switch (GetId(context)) {
            case APP_CZ_ID:
                return APP_CZ_MASK;
            case APP_MK_ID:
                return APP_MK_MASK;
            case APP_SK_ID:
                return APP_SK_MASK;
            case APP_HU_ID:
                return APP_HU_MASK;
            case APP_PL_ID:
                return APP_PL_MASK;
            default:
                return APP_PL_MASK;
        }
    }

    /**
     * True only when every bit of testMask is set in applicationMask; for example 0x14 tested
     * against APP_CZ_MASK 0x04 is true, and a testMask of 0 is always true.
     */
    public static boolean Is(int applicationMask, int testMask) {
        return (applicationMask & testMask) == testMask;
    }
}

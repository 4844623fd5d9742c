package com.quanorix.medical.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the locale of the chosen language edition (LanguageHelper.GetLocale) to the app.
 */
public final class LocaleManager {

    /**
     * Sets the edition's locale as the default and on the given context's resources, and returns a
     * context whose configuration carries it.
     */
    public static Context SetLocale(Context context) {
        Locale locale = new Locale(LanguageHelper.GetLocale(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}

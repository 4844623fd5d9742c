/*
 * Sets up process-wide services when the app process starts: the database and API managers, the
 * image loader, a crash handler that wraps the platform's default handler, and job scheduling.
 * LocaleManager wraps the base context in attachBaseContext, which Android calls before onCreate.
 * It is applied again on every configuration change, so resources resolve in the app's chosen
 * locale.
 */
package com.quanorix.medical;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.android.job.JobManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.crashhandling.ExceptionHandler;
import com.quanorix.medical.job.AppJobCreator;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.LocaleManager;

public final class Application extends android.app.Application {

    private Thread.UncaughtExceptionHandler androidDefaultUEH;

    @Override
    public void onCreate() {
        super.onCreate();
        DBManager.init(getApplicationContext());
        ApiServiceManager.initService(getApplicationContext());
        configImageLoader();
        // The current default handler is read before it is replaced and handed to ExceptionHandler
        // as a delegate; reading it after the set call would return the new handler instead.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, androidDefaultUEH));
        // JobManager is created with this context and gets the app's job creator here, so jobs
        // scheduled later in the process can be built.
        JobManager.create(this).addJobCreator(new AppJobCreator());
    }

    private void configImageLoader() {
        // inSampleSize 1 decodes at full resolution, and inScaled false turns off density scaling,
        // so bitmaps keep their source pixel size.
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inSampleSize = 1;
        decodingOptions.inScaled = false;

        // No memory or disk cache is used, so every display decodes again; RGB_565 stores 2 bytes
        // per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .decodingOptions(decodingOptions)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Three worker threads at maximum thread priority, with the options above as the default
        // for every display call.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(Thread.MAX_PRIORITY)
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(configuration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext( LocaleManager.SetLocale( base ) );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored locale after the system configuration changes, for example a device
        // language switch.
        LocaleManager.SetLocale(this);
    }
}

/*
 * Wraps the previously installed uncaught exception handler: it logs the thread name, the package
 * name and the stack trace, then passes the exception on, so the usual crash handling still
 * follows. With a null previous handler, only the log line is written.
 */
package com.quanorix.medical.crashhandling;

import android.content.Context;

import com.quanorix.medical.util.Logcat;

/**
 * Logs an uncaught exception, then passes it on to the handler that was installed before.
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = ExceptionHandler.class.getName();
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public ExceptionHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        mContext = context;
        mDefaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logcat.e(TAG, "Uncaught exception in " + thread.getName() + " (" + mContext.getPackageName() + ")", throwable);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}

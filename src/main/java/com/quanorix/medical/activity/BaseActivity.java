/*
 * Base activity that attaches a context wrapped by LocaleManager.SetLocale, so subclasses load
 * resources in the app's locale.
 */
package com.quanorix.medical.activity;

import android.app.Activity;
import android.content.Context;

import com.quanorix.medical.util.LocaleManager;

public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context base) {
       super.attachBaseContext( LocaleManager.SetLocale( base ) );
    }

}

/*
 * FragmentActivity counterpart of BaseActivity: it attaches a context wrapped by
 * LocaleManager.SetLocale, so fragment screens use the app's locale.
 */
package com.quanorix.medical.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.quanorix.medical.util.LocaleManager;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context base) {
       super.attachBaseContext( LocaleManager.SetLocale( base ) );
    }

}

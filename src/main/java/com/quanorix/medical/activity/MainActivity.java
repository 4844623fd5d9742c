/*
 * Hosts the kiosk: a ViewPager of three KioskFragment tabs, a label that returns to the edition
 * choice, and buttons for bookmarks and basic issues. It also owns in-app billing. A local
 * "buy-event" broadcast carrying "inAppName" starts a purchase, and the outcome goes back as a
 * local "grant-access-event" whose "zakupWynik" extra holds the response code as text. The
 * BillingProcessor is created in onCreate, fed purchase results through onActivityResult and
 * released in onDestroy. While it is not initialised, buy requests are answered at once with the
 * billing-unavailable code.
 */
package com.quanorix.medical.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.quanorix.medical.R;
import com.quanorix.medical.constants.AppConstants;
import com.quanorix.medical.fragments.KioskFragment;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;

/**
 * The kiosk: three tabs (all, bought, favourites), the edition switch, bookmarks and basic issues.
 * It also buys what the preview dialog asks for with "buy-event" and answers with
 * "grant-access-event".
 */
public class MainActivity extends BaseFragmentActivity implements BillingProcessor.IBillingHandler {

    private static final String TAG = MainActivity.class.getName();
    /**
     * The tab position indexes this array for the title, and the same position is passed to
     * KioskFragment as its "type" argument.
     */
    private static final int[] TAB_TITLES = {R.string.tab_all, R.string.tab_bought, R.string.tab_favourites};

    private BillingProcessor mBilling;
    /**
     * Set only in onBillingInitialized and never reset; exposed through isBillingReady.
     */
    private boolean mBillingReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView edition = (TextView) findViewById(R.id.main_edition);
        edition.setText(LanguageHelper.GetLanguageShortName(this));
        edition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                intent.putExtra(SplashActivity.EXTRA_CHOOSE_EDITION, true);
                Navigator.startActivity(MainActivity.this, intent);
                // Finishing here lets SplashActivity, after the new choice and sync, open a fresh
                // MainActivity for the new edition instead of returning to this one.
                finish();
            }
        });
        findViewById(R.id.main_bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startActivity(MainActivity.this, new Intent(MainActivity.this, BookmarksGridActivity.class));
            }
        });
        findViewById(R.id.main_basic_issues).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startActivity(MainActivity.this, new Intent(MainActivity.this, BasicIssuesActivity.class));
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.main_pager);
        pager.setAdapter(new KioskPagerAdapter(getSupportFragmentManager()));

        // Paired with the unregister in onDestroy, so buy requests are only heard while this
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBuyReceiver, new IntentFilter("buy-event"));
        mBilling = new BillingProcessor(this, null, this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBuyReceiver);
        mBilling.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase screen returns through this activity's result, so BillingProcessor must see
        // it first; only results it does not claim go to the superclass.
        if (!mBilling.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public BillingProcessor getBillingProcessor() {
        return mBilling;
    }

    public boolean isBillingReady() {
        return mBillingReady;
    }

    private final BroadcastReceiver mBuyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String product = intent.getStringExtra("inAppName");
            Logcat.i(TAG, "buy-event: " + product);
            // When the processor is not ready, the requester still gets an immediate answer
            // instead of a purchase being started.
            if (mBilling.isInitialized()) {
                mBilling.purchase(MainActivity.this, product);
            } else {
                sendPurchaseResult(Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            }
        }
    };

    private void sendPurchaseResult(int code) {
        Intent result = new Intent("grant-access-event");
        // The code is sent as a string, e.g. a success as
        // String.valueOf(BILLING_RESPONSE_RESULT_OK).
        result.putExtra("zakupWynik", String.valueOf(code));
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Every completed purchase reports OK whatever the product; productId and details are not
        // passed on.
        sendPurchaseResult(Constants.BILLING_RESPONSE_RESULT_OK);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Logcat.w(TAG, "onBillingError: " + errorCode);
        // A cancelled purchase screen comes back as code 0, which the dialog reads as bought.
        if (errorCode != Constants.BILLING_RESPONSE_RESULT_OK) {
            sendPurchaseResult(errorCode);
        }
    }

    @Override
    public void onBillingInitialized() {
        mBillingReady = true;
        // The flag comes from the yearly subscription (key 2 of SUBSCRIPTION_MAP) once per
        // initialisation; being static, it outlives this activity.
        AppConstants.USER_HAS_SUBSCRIPTION = mBilling.isSubscribed(AppConstants.SUBSCRIPTION_MAP.get(2));
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * the first time a tab is needed and its arguments must be set here.
     */
    private final class KioskPagerAdapter extends FragmentPagerAdapter {

        KioskPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            KioskFragment fragment = new KioskFragment();
            Bundle args = new Bundle();
            args.putInt("type", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }
}

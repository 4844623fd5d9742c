/*
 * Decides whether to ask for a language edition, then starts the syncs that lead to the kiosk. A
 * stored edition id skips the choice unless the intent sets EXTRA_CHOOSE_EDITION, which is how
 * MainActivity sends the user back here. start schedules and runs the basic issue job, then either
 * runs DataProcessing with this activity as callback when online, or opens MainActivity directly
 * when offline. DataProcessing reports back through startIssueActivity, the same method the
 * offline path calls.
 */
package com.quanorix.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanorix.medical.R;
import com.quanorix.medical.job.BasicIssueSyncJob;
import com.quanorix.medical.processing.DataProcessing;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;
import com.quanorix.medical.util.NetworkManager;

/**
 * Launcher. On a first start (or when asked with EXTRA_CHOOSE_EDITION) the user picks the language
 * edition; then the catalogue of that edition is synced and the kiosk opens.
 */
public class SplashActivity extends BaseActivity implements DataProcessing.Callback {

    public static final String TAG = SplashActivity.class.getName();
    public static final String EXTRA_CHOOSE_EDITION = "choose_edition";

    /**
     * The edition ids, in the order of R.array.editions.
     */
    private static final int[] EDITION_IDS = {LanguageHelper.APP_PL_ID, LanguageHelper.APP_CZ_ID,
            LanguageHelper.APP_SK_ID, LanguageHelper.APP_HU_ID, LanguageHelper.APP_MK_ID, LanguageHelper.APP_EN_ID};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Both must hold: an edition is already stored and the caller has not asked to pick again.
        if (LanguageHelper.IsIdSet(this) && !getIntent().getBooleanExtra(EXTRA_CHOOSE_EDITION, false)) {
            start();
        } else {
            showEditionChoice();
        }
    }

    private void showEditionChoice() {
        findViewById(R.id.splash_progress).setVisibility(View.GONE);
        findViewById(R.id.splash_choose).setVisibility(View.VISIBLE);
        ListView editions = (ListView) findViewById(R.id.splash_editions);
        editions.setVisibility(View.VISIBLE);
        // Rows come from R.array.editions, so a tapped position indexes EDITION_IDS directly; the
        // two arrays must keep the same length and order.
        editions.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.editions)));
        editions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LanguageHelper.SetId(SplashActivity.this, EDITION_IDS[position]);
                // The edition's locale applies to every activity created from here on.
                findViewById(R.id.splash_choose).setVisibility(View.GONE);
                // parent is the editions list itself, hidden so it cannot be tapped again while
                // the sync runs.
                parent.setVisibility(View.GONE);
                findViewById(R.id.splash_progress).setVisibility(View.VISIBLE);
                start();
            }
        });
    }

    private void start() {
        // The job is scheduled and asked to run now before the connectivity check, so this also
        // happens on the offline path.
        BasicIssueSyncJob.scheduleJob();
        BasicIssueSyncJob.runJobImmediately();
        if (NetworkManager.isConnected(this)) {
            new DataProcessing(this).exec(this);
        } else {
            Logcat.i(TAG, "Offline: opening the stored kiosk");
            startIssueActivity();
        }
    }

    @Override
    public void startIssueActivity() {
        Navigator.startActivity(this, new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from the kiosk does not return
        // here.
        finish();
    }
}

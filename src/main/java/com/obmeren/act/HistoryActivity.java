/*
 * Hosts the scan and create history lists as two pages joined to a tab strip, with a native ad
 * slot below. The boolean extra "scan" picks the opening page. A fragment's onAction ends the
 * screen with the chosen position for the caller.
 */
package com.obmeren.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.flyco.tablayout.SlidingTabLayout;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.adapter.HistoryPagerAdapter;
import com.obmeren.ads.AdDelegate;
import com.obmeren.ads.AdHelper;
import com.obmeren.fragment.history.HistoryActionListener;
import com.obmeren.util.ActivityHelper;

public class HistoryActivity extends BBaseActivity implements View.OnClickListener, HistoryActionListener {
    private SlidingTabLayout historyTabs;
    private ViewPager historyPager;
    private boolean openScanTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Intent intent = getIntent();
        // A missing extra means true, the scan page.
        openScanTab = intent.getBooleanExtra("scan", true);
        initTabs();
        initAd();
    }

    private void initTabs(){
        findViewById(R.id.iv_setting).setOnClickListener(this);
        historyPager = (ViewPager) findViewById(R.id.vp_history_home);
        HistoryPagerAdapter homePagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), this);
        historyPager.setAdapter(homePagerAdapter);
        // Titles are given in page order: scan first, create second.
        String[] titles = {getResources().getString(R.string.scan), getResources().getString(R.string.create)};
        historyTabs = (SlidingTabLayout) findViewById(R.id.tab_layout);
        historyTabs.setViewPager(historyPager, titles);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a screen opened for created codes returns to page 1 each time
        // it comes back.
        if(!openScanTab){
            historyPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_setting:
                // The settings icon here acts as back.
                onBackPressed();
                break;

        }
    }

    private void initAd() {
        int ADID = AdHelper.DavinciIds.getDavinciId2();
        BBaseMaterialViewCompat adContainer = (BBaseMaterialViewCompat) findViewById(R.id.material_native);
        AdDelegate adDelegate = new AdDelegate(ADID, adContainer, "/APP/SCAN_AD_CLOSE");
        adDelegate.show();
    }

    @Override
    public void onAction(int position) {
        // Result code 111 with the position under "actionExtra" is what MainActivity checks for
        // its request 110.
        Intent intent = new Intent();
        intent.putExtra("actionExtra", position);
        setResult(111, intent);
        finish();
    }
}

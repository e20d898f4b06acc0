/*
 * Main screen: a pager with swiping turned off, driven by a tab controller, and a side drawer of
 * history, documents, settings, feedback and share entries. onCreate preloads three ad slots,
 * builds the tabs and shows the first-start permission dialog. It also creates the scan and encode
 * result tables and, for EU countries, shows a privacy dialog. The fragment on page 1 gets first
 * say over back presses and tab switches, clearing its own state instead of letting the move
 * happen. A result from history carrying an action position switches to page 0 and opens that
 * sub-page of the code fragment.
 */
package com.obmeren.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.base.BBaseMainBaseActivity;
import com.daltedex.business.bbase;
import com.daltedex.business.func.gdpr.GDPRManager;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.ads.AdDelegate;
import com.obmeren.ads.AdHelper;
import com.obmeren.adapter.MainPagerAdapter;
import com.obmeren.callback.BackHandlingFragment;
import com.obmeren.callback.DrawerController;
import com.obmeren.callback.DrawerListener;
import com.obmeren.db.DbRepository;
import com.obmeren.db.EncodeResultTable;
import com.obmeren.db.ScanResultTable;
import com.obmeren.fragment.CodeFragment;
import com.obmeren.ui.TabController;
import com.obmeren.util.ActivityHelper;
import com.obmeren.util.AppPrefs;
import com.obmeren.util.Logger;
import com.obmeren.util.Navigator;
import com.obmeren.widget.MyViewPager;
import com.evrelia.common.utils.FeedbackUtils;

public class MainActivity extends BBaseMainBaseActivity implements View.OnClickListener, DrawerListener, DrawerController {
    private MyViewPager mainPager;
    private MainPagerAdapter mainPagerAdapter;
    private TabController tabHelper;
    /**
     * Set in onPause; onResume uses it to refresh the current page after returning.
     */
    private boolean wasPaused = false;
    /**
     * Set by a history result to skip one resume refresh; onResume or onActivityResult clears it.
     */
    private boolean skipResumeRefresh = false;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The first-launch flag is cleared on the first creation; beyond that it only logs.
        if(AppPrefs.isFirstLaunch()){
            AppPrefs.setFirstLaunch(false);
            bbase.log("vz-MainActivity", "onCreate first launch");
        }
        bbase.upgrade().checkUpdate();
        AdDelegate.preloadDavinciId2();
        AdDelegate.preloadDavinciId3();
        AdDelegate.preloadDavinciId1();
        initTabHelper();
        initTabs();
        bbase.permission().showDialogFirstStart(this, true, true, true, true);
        // Both result tables are created with version 1 on each creation of this screen.
        DbRepository.createDatabase(this, ScanResultTable.TABLE_NAME, 1);
        DbRepository.createDatabase(this, EncodeResultTable.TABLE_NAME, 1);
        showGdprDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the key's presence matters, and it switches to tab 1; other new intents are
        // ignored.
        if (intent != null && intent.getStringExtra("/TO_DOC_FRAGMNET") != null) {
            onInterceptResult(1);
        }
    }

    @Override
    protected AccountConfig.MaterialBean exitMaterial() {
        return bbase.account().getMaterial().getExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logMessage("vz-MainActivity", "empty" + AdHelper.FeatureSwitch.isEnabled());
        // The current page's fragment is marked visible again only after a pause with no pending
        // skip. A pending skip is cleared here instead, so just one resume is skipped while
        // wasPaused stays set for the next. Example: returning from history with a result skips
        // this refresh, and the next resume after a pause refreshes.
        if (wasPaused && !skipResumeRefresh) {
            wasPaused = false;
            if (mainPager != null) {
                switch (mainPager.getCurrentItem()) {
                    case 0:
                        mainPagerAdapter.getItem(0).setUserVisibleHint(true);
                        break;
                    case 1:
                        mainPagerAdapter.getItem(1).setUserVisibleHint(true);
                        break;
                }
            }
        } else if (skipResumeRefresh) {
            skipResumeRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onBackPressed() {
        // Page 1's fragment is asked on every back press and told whether it is the current page;
        // when it intercepts, its back state is cleared and the press goes no further.
        BackHandlingFragment backFragment = (BackHandlingFragment) mainPagerAdapter.getItem(1);
        boolean willInterceptBack = backFragment.interceptBack(mainPager.getCurrentItem() == 1);
        if (willInterceptBack) {
            backFragment.clearBackState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onInterceptResult(int index) {
        // Tab strip and pager are set to the same index separately.
        tabHelper.selectTab(index);
        mainPager.setCurrentItem(index);
    }

    private void initTabHelper() {
        tabHelper = new TabController(this);
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
    }

    private void initTabs() {
        mainPager = (MyViewPager) findViewById(R.id.vp_main);
        mainPager.setAdapter(mainPagerAdapter);
        // With swiping off, pages change only through tabs, results and new intents.
        mainPager.setPagingEnabled(false);
        tabHelper.setTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {
                BackHandlingFragment backFragment = (BackHandlingFragment) mainPagerAdapter.getItem(1);
                // Page 1's fragment is told whether the switch goes to page 0; if it intercepts,
                // only its state is cleared and the pager stays put. The scan click event is
                // recorded for index 0 either way.
                boolean willInterceptBack = backFragment.interceptBack(index == 0);
                if (willInterceptBack) {
                    backFragment.clearBackState();
                } else {
                    mainPager.setCurrentItem(index);
                }
                if (index == 0) {
                    Analytics.recordEvent("/APP/SCAN_CLICK");
                }
            }

            @Override
            public void onTabReselect(int index) {
            }
        });

        findViewById(R.id.drawer_scan_history).setOnClickListener(this);
        findViewById(R.id.drawer_create_history).setOnClickListener(this);
        findViewById(R.id.drawer_my_docs).setOnClickListener(this);
        findViewById(R.id.drawer_feedback).setOnClickListener(this);
        findViewById(R.id.drawer_share).setOnClickListener(this);
        findViewById(R.id.drawer_setting).setOnClickListener(this);
    }

    private void showGdprDialog() {
        // The privacy dialog shows only where the country check says EU; its three response
        // callbacks do nothing, and the policy link opens the policy page.
        if (bbase.gdpr().isEUCountry()) {
            bbase.gdpr().showPrivacyPolicyGuideDialog(this, getString(R.string.app_name), true, null, new GDPRManager.OnDialogResponseListener() {
                @Override
                public void onDialogCancel() {

                }

                @Override
                public void onNegativeButtonClick() {

                }

                @Override
                public void onPositiveButtonClick() {

                }
            }, new GDPRManager.OnPrivacyPolicyClickListener() {
                @Override
                public void onClick() {
                    Navigator.openUrl(MainActivity.this, "https://privacy.scanner.example/policy");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.drawer_scan_history) {
            // Request 110 is the code onActivityResult matches; the boolean chooses the history
            // screen's scan or create page.
            Navigator.openHistory(this, true, 110);
            Analytics.recordEvent("/APP/HISTORY_CLICK");
        }
        if (v.getId() == R.id.drawer_create_history) {
            Navigator.openHistory(this, false, 110);
            Analytics.recordEvent("/APP/HISTORY_CLICK");
        }
        if (v.getId() == R.id.drawer_my_docs) {
            Navigator.openDocList(this);
        }
        if (v.getId() == R.id.drawer_setting) {
            Navigator.openSettings(this);
        }
        if (v.getId() == R.id.drawer_feedback) {
            FeedbackUtils.showEmailChooser(this, "feedback@mail.example", true);
            Analytics.recordEvent("/APP/SETTING_FEEDBACK");
        }
        if (v.getId() == R.id.drawer_share) {
            Navigator.shareText(this, getString(R.string.share_title), getString(R.string.share_content));
            Analytics.recordEvent("/APP/SETTING_SHARE");
        }
        // Each of the six drawer items closes the drawer after its action.
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the history screen's result 111: the main pager goes to page 0, the code
        // fragment gets the position as its default page, and its pager moves there.
        if (requestCode == 110 && resultCode == 111) {
            skipResumeRefresh = true;
            int position = data.getIntExtra("actionExtra", 0);
            if (mainPager != null && mainPager.getCurrentItem() != 0) {
                mainPager.setCurrentItem(0);
            }
            try {
                CodeFragment codeFragment = (CodeFragment) mainPagerAdapter.getItem(0);
                codeFragment.setDefaultPage(position);
                MyViewPager codePager = codeFragment.getViewPager();
                if (codePager != null) {
                    // When position 0 is already showing, no page changes, so the skip is undone
                    // and the next resume refreshes. Example: position 1 with the code pager on 0
                    // moves it and keeps the skip.
                    if (position == 0 && codePager.getCurrentItem() == 0) {
                        skipResumeRefresh = false;
                    } else {
                        codePager.setCurrentItem(position);
                    }
                }
            } catch (Exception e) {
                // A failed cast or call is logged and the result ignored.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openDrawer() {
        if(drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected int exitMaterialDelayLoadtime() {
        return 3000;
    }

    @Override
    protected boolean isExitMaterialEnable() {
        return true;
    }
}

/*
 * Fills the activity's tab layout with two tabs, each built from a title, a selected icon and an
 * unselected icon taken at the same index of three parallel arrays. Selection listeners and
 * current-tab changes pass straight through to the layout.
 */
package com.obmeren.ui;

import android.support.v7.app.AppCompatActivity;

import com.daltedex.business.bbase;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.bean.TabEntity;

import java.util.ArrayList;

public class TabController {
    /**
     * Field initialisers run before the constructor body, so the titles are read from app
     * resources as soon as the controller is created.
     */
    private final String[] titles = new String[]{ bbase.app().getResources().getString(R.string.tab_code),
            bbase.app().getResources().getString(R.string.tab_docs)};
    private final int[] unselectedIcons = new int[]{R.mipmap.ic_scan_normal, R.mipmap.tabbar_doc_icon_unselect};
    private final int[] selectedIcons = new int[]{R.mipmap.ic_scan_active, R.mipmap.tabbar_icon_selected};
    private ArrayList<CustomTabEntity> tabs;
    private CommonTabLayout tabLayout;

    public TabController(AppCompatActivity act) {
        tabs = new ArrayList<>();
        tabLayout = act.findViewById(R.id.tab_layout);

        // The loop runs on titles.length, so both icon arrays must be at least as long; index 0
        // pairs the tab_code title with the ic_scan icons.
        for (int i = 0; i < titles.length; i++) {
            tabs.add(new TabEntity(titles[i], selectedIcons[i], unselectedIcons[i]));
        }

        tabLayout.setTabData(tabs);
    }

    public void setTabSelectListener(OnTabSelectListener listener) {
        tabLayout.setOnTabSelectListener(listener);
    }

    public void selectTab(int index) {
        tabLayout.setCurrentTab(index);
    }
}

/*
 * Supplies the main screen's two pages, a CodeFragment and a DocsFragment. Both are created once
 * in the constructor with the drawer listener and kept in a list. getItem returns the kept
 * instance for its position. getItemPosition reports every page as unchanged, so
 * notifyDataSetChanged never makes the pager drop or recreate them.
 */
package com.obmeren.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.obmeren.callback.DrawerListener;
import com.obmeren.fragment.CodeFragment;
import com.obmeren.fragment.DocsFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private DrawerListener callback;
    private List<Fragment> fragments = new ArrayList<>();


    public MainPagerAdapter(FragmentManager fm, DrawerListener listener) {
        super(fm);
        this.callback = listener;

        // FragmentPagerAdapter asks for a fragment only when its FragmentManager has none for that
        // position, so these instances are used only on the first request for each page.
        fragments.clear();
        fragments.add(CodeFragment.newInstance(callback));
        fragments.add(DocsFragment.newInstance(callback));

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = fragments.get(position);
                break;
            case 1:
                fragment = fragments.get(position);
                break;
        }
        // Positions other than 0 and 1 get a fresh CodeFragment; with getCount fixed at 2, the
        // pager never asks for them.
        if (fragment == null)
            fragment = CodeFragment.newInstance(callback);

        Log.e("pagerAdapter", position + "...");
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }
}

/*
 * Provides the two history tabs, scan history at position 0 and encode history at position 1. It
 * hands both fragments the same HistoryActionListener, creating each one when the pager asks for
 * it.
 */
package com.obmeren.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obmeren.fragment.history.HistoryActionListener;
import com.obmeren.fragment.history.HistoryEncodeFragment;
import com.obmeren.fragment.history.HistoryScanFragment;

public class HistoryPagerAdapter extends FragmentPagerAdapter {
    private HistoryActionListener callback;

    public HistoryPagerAdapter(FragmentManager fm, HistoryActionListener listener) {
        super(fm);
        this.callback = listener;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HistoryScanFragment.newInstance(callback);
            case 1:
                return HistoryEncodeFragment.newInstance(callback);
        }
        // getCount is fixed at 2, so the pager asks only for positions 0 and 1 and never reaches
        // this line.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}

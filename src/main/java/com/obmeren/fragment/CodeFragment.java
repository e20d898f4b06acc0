/*
 * Hosts a two-page view pager with swiping turned off: a scan page at index 0 and a create page at
 * index 1. Pages change only through selectPage. Both child pages receive the drawer listener
 * given to newInstance, and receive this fragment as the CreateTypeListener they use to request a
 * page. selectedPage remembers the last requested page code.
 */
package com.obmeren.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.business.base.BBaseFragment;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.callback.CreateTypeListener;
import com.obmeren.callback.DrawerListener;
import com.obmeren.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class CodeFragment extends BBaseFragment implements CreateTypeListener {

    private DrawerListener drawerListener;
    private MyViewPager viewPager;
    /**
     * Refilled in initPages, which clears it first so a recreated view does not add the pages
     * twice; the adapter reads its count and items from here.
     */
    private List<BBaseFragment> fragments = new ArrayList<>();
    private ScanFragment scanFragment;

    // 100 = scan page, 101 = create page
    private int selectedPage;

    public static CodeFragment newInstance(DrawerListener listener) {
        CodeFragment codeFragment = new CodeFragment();
        codeFragment.setDrawerListener(listener);
        return codeFragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_code, container, false);
        viewPager = (MyViewPager) view.findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(false);
        initPages();
        return view;
    }

    private void initPages() {
        // The scan page is kept in its own field as well as in the list so that setUserVisibleHint
        // can reach it directly.
        scanFragment = ScanFragment.newInstance(this, drawerListener);
        fragments.clear();
        fragments.add(scanFragment);
        fragments.add(EncodeEntranceFragment.newInstance(this, this.drawerListener));
        CodePagerAdapter pagerAdapter = new CodePagerAdapter(this.getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void selectPage(int page) {
        // Nothing happens before onCreateView has set the pager, or when the code equals the last
        // one; an unknown code still updates selectedPage but leaves the pager where it is.
        if (viewPager != null&&selectedPage!=page) {
            selectedPage = page;
            switch (page) {
                case 100:
                    viewPager.setCurrentItem(0);
                    break;
                case 101:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    }

    /**
     * Only records the code for index 0 or 1 (index 1 becomes 101) without moving the pager, so a
     * later selectPage(101) is skipped by its equality check; other indices change nothing.
     */
    public void setDefaultPage(int page) {
        switch (page) {
            case 0:
                selectedPage = 100;
                break;
            case 1:
                selectedPage = 101;
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwarded only while the scan page at index 0 is showing, so the create page never
        // receives these hints from here.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            scanFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    public MyViewPager getViewPager() {
        return viewPager;
    }

    private void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public class CodePagerAdapter extends FragmentPagerAdapter {

        public CodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 are read from the list; any other position returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = fragments.get(position);
                    break;
                case 1:
                    fragment = fragments.get(position);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}

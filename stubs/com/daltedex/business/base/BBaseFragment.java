/*
 * Stand-in for the business SDK's base fragment: a support Fragment that reports its resume,
 * pause and visibility hint to the page-time tracer.
 */
package com.daltedex.business.base;

import android.support.v4.app.Fragment;

import com.daltedex.business.bbase;

import java.util.Map;

public class BBaseFragment extends Fragment {
    public Map<String, Object> getAdditionalPageInfo() {
        return null;
    }

    private String pageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bbase.tracer() != null) bbase.tracer().traceFragmentStart(pageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bbase.tracer() != null) bbase.tracer().traceFragmentEnd(this, pageName(), getAdditionalPageInfo());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (bbase.tracer() != null) bbase.tracer().traceFragmentIsVisibleToUser(this, pageName(), isVisibleToUser);
    }
}

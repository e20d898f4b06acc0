/*
 * Shows the entry page for creating codes. Five type icons each open the edit screen for a
 * TypeEnum and record the choice. Two tabs ask CreateTypeListener to switch to page 100 or 101. Ad
 * position and close event name come from overrides of HomeAdFragment. The lucky wheel spins while
 * the page is visible and resumed.
 */
package com.obmeren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.ads.AdHelper;
import com.obmeren.ads.LuckyWheel;
import com.obmeren.constants.TypeEnum;
import com.obmeren.callback.CreateTypeListener;
import com.obmeren.callback.DrawerListener;
import com.obmeren.util.DebugAssert;
import com.obmeren.util.Navigator;

public class EncodeEntranceFragment extends HomeAdFragment implements View.OnClickListener {

    private View rootView;
    private TextView scanTab;
    private TextView createTab;
    private CreateTypeListener createTypeListener;
    private DrawerListener drawerListener;
    private LuckyWheel luckyWheel;

    /**
     * The listeners are stored on the new instance through private setters, not as fragment
     * arguments.
     */
    public static EncodeEntranceFragment newInstance(CreateTypeListener createTypeListener, DrawerListener drawerListener) {
        EncodeEntranceFragment encodeEntranceFragment = new EncodeEntranceFragment();
        encodeEntranceFragment.setCreateTypeListener(createTypeListener);
        encodeEntranceFragment.setDrawerListener(drawerListener);
        return encodeEntranceFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_encode_entrance, container, false);
        // Passes the inflated root view to the superclass before the views are wired.
        setRootView(rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Stays null for the two tab ids, which switch pages instead of opening the editor.
        TypeEnum type = null;
        switch (view.getId()) {
            case R.id.icon_text_link:
                type = TypeEnum.URI;
                break;
            case R.id.icon_text_phone:
                type = TypeEnum.TEL;
                break;
            case R.id.icon_text_contact:
                type = TypeEnum.ADDRESSBOOK;
                break;
            case R.id.icon_text_text:
                type = TypeEnum.TEXT;
                break;
            case R.id.icon_text_email:
                type = TypeEnum.EMAIL_ADDRESS;
                break;
            case R.id.create_tab:
                createTypeListener.selectPage(101);
                break;
            case R.id.scan_tab:
                createTypeListener.selectPage(100);
                break;
        }
        // Any id outside the five types and two tabs triggers DebugAssert.fail and returns.
        if (type == null && view.getId() != R.id.scan_tab && view.getId() != R.id.create_tab) {
            DebugAssert.fail();
            return;
        }
        // Only type clicks reach here, so type is non-null.
        if (view.getId() != R.id.scan_tab && view.getId() != R.id.create_tab) {
            Navigator.openEdit(getActivity(), type);
            Analytics.recordEvent("/APP/CREATE_TYPE_CLICK", type.toString());
        }
    }

    @Override
    protected void onShowChanged(boolean show) {
        super.onShowChanged(show);
        if (show) {
            Analytics.recordEvent("/APP/CREATE_SHOW");
        }
    }

    private void initViews() {
        rootView.findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawerListener comes only from newInstance.
                drawerListener.openDrawer();
            }
        });
        luckyWheel = new LuckyWheel(rootView.findViewById(R.id.app_wall),
                rootView.findViewById(R.id.app_wall_windmill));
        rootView.findViewById(R.id.icon_text_link).setOnClickListener(this);
        rootView.findViewById(R.id.icon_text_text).setOnClickListener(this);
        rootView.findViewById(R.id.icon_text_contact).setOnClickListener(this);
        rootView.findViewById(R.id.icon_text_phone).setOnClickListener(this);
        rootView.findViewById(R.id.icon_text_email).setOnClickListener(this);
        createTab = (TextView) rootView.findViewById(R.id.create_tab);
        scanTab = (TextView) rootView.findViewById(R.id.scan_tab);
        createTab.setOnClickListener(this);
        scanTab.setOnClickListener(this);
    }

    @Override
    protected int getMaterialPosition() {
        // Ad position given to HomeAdFragment, taken from AdHelper.DavinciIds.
        return AdHelper.DavinciIds.getDavinciId3();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before onCreateView has created luckyWheel.
        if (luckyWheel != null) {
            if (isVisibleToUser) {
                luckyWheel.startSpin();
            } else {
                luckyWheel.stopSpin();
            }
        }
    }

    private void setCreateTypeListener(CreateTypeListener createTypeListener) {
        this.createTypeListener = createTypeListener;
    }


    private void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    @Override
    protected String getAdEventName() {
        // Event name HomeAdFragment uses when this page's ad is closed.
        return "/APP/CREATE_AD_CLOSE";
    }

    @Override
    public void onPause() {
        super.onPause();
        luckyWheel.stopSpin();
    }

    @Override
    public void onResume() {
        super.onResume();
        luckyWheel.startSpin();
    }
}

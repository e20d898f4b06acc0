/*
 * Settings page for the notification switch, policy links and personal-data controls. initViews
 * sets both switches' starting states before bindListeners attaches onCheckedChanged, so those
 * starting values do not run the change logic. Clicks open the policy pages in a browser or the
 * erase-data dialog. Toggling notifications starts or stops the notification service, saves the
 * preference and resets the main icon. Toggling personal data applies the change at once; turning
 * it off then asks for confirmation, and a cancel or negative answer switches it back on.
 */
package com.obmeren.act;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.daltedex.business.func.gdpr.GDPRManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.ui.ToolbarController;
import com.obmeren.util.AppPrefs;
import com.obmeren.util.Navigator;
import com.evrelia.shortcut.MainIconDelegate;

public class SettingActivity extends BBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SwitchButton notificationSwitch;
    private LinearLayout personalDataLayout;
    private SwitchButton personalDataSwitch;
    private TextView eraseDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initViews();
        // Must run after initViews, so the programmatic initial checks made there do not trigger
        // onCheckedChanged.
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every resume, not only the first creation.
        Analytics.recordEvent("/APP/SETTING_SHOW");
    }

    @Override
    public void onClick(View v) {
        // Only the two policy links and the erase row are handled; other ids fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.tv_eula:
                Navigator.openUrl(this, "https://policy.example/eula");
                Analytics.recordEvent("/APP/SETTING_EULA");
                break;

            case R.id.tv_privacy:
                Navigator.openUrl(this, "https://policy.example/privacy");
                Analytics.recordEvent("/APP/SETTING_PRIVACY");
                break;

            case R.id.erase_ll:
                bbase.gdpr().showErasePersonalDataDialog(this, null);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener and are told apart by id.
        int id = buttonView.getId();
        if (id == R.id.btn_switch) {
            if (isChecked) {
                Navigator.startNotificationService(this);
            } else {
                Navigator.stopNotificationService(this);
            }
            // The preference is saved in either direction, and the main icon is reset with the
            // same flag.
            AppPrefs.setNotificationEnabled(isChecked);
            MainIconDelegate.resetMainIcon(isChecked);
        }

        if (id == R.id.btn_personal) {
            // The new value is applied before any dialog, so turning it off takes effect even
            // while the confirmation is showing.
            bbase.gdpr().enableSendPersonalData(isChecked);
            if (!isChecked) {
                bbase.gdpr().showSendPersonalDataDialog(this, new GDPRManager.OnDialogResponseListener() {
                    @Override
                    public void onDialogCancel() {
                        // Turning the switch back on re-enters onCheckedChanged with true, which
                        // re-enables sending personal data.
                        personalDataSwitch.setChecked(true);
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        personalDataSwitch.setChecked(true);
                    }

                    // A positive answer keeps the switch and the setting off.
                    @Override
                    public void onPositiveButtonClick() {

                    }
                });
            }
        }
    }

    private void initViews() {
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_eula).setOnClickListener(this);

        personalDataLayout = (LinearLayout) findViewById(R.id.ll_send_personal);
        personalDataSwitch = (SwitchButton) findViewById(R.id.btn_personal);

        eraseDataLayout = (TextView) findViewById(R.id.erase_ll);
        eraseDataLayout.setOnClickListener(this);

        notificationSwitch = (SwitchButton) findViewById(R.id.btn_switch);
        // Sets the saved state without firing a change event.
        notificationSwitch.setCheckedImmediatelyNoEvent(AppPrefs.isNotificationEnabled());

        new ToolbarController(this).showBackButton().setTitle(R.string.setting);

        // The personal-data and erase rows appear only when isEUCountry reports true.
        if (!bbase.gdpr().isEUCountry()) {
            personalDataLayout.setVisibility(View.GONE);
            eraseDataLayout.setVisibility(View.GONE);
        } else {
            personalDataLayout.setVisibility(View.VISIBLE);
            eraseDataLayout.setVisibility(View.VISIBLE);
        }
        // No listener is attached yet, so this does not call enableSendPersonalData.
        personalDataSwitch.setChecked(bbase.gdpr().isSendPersonalDataEnable());
    }

    private void bindListeners() {
        notificationSwitch.setOnCheckedChangeListener(this);
        personalDataSwitch.setOnCheckedChangeListener(this);
    }
}

/*
 * At process start, starts the notification service when AppPrefs has notifications on, records
 * that setting as "1" or "0", then hands today's compact date to AppPrefs.saveFirstInstallDate on
 * each start.
 */
package com.obmeren;

import com.obmeren.util.AppPrefs;
import com.obmeren.util.DateFormatter;
import com.obmeren.util.Navigator;
import com.evrelia.common.MainIconDelegate;

public class QrcApplication extends MainIconDelegate {
    @Override
    public void onCreate() {
        super.onCreate();
        if (AppPrefs.isNotificationEnabled()) {
            Navigator.startNotificationService(this);
            Analytics.recordEvent("/APP/SETTING_NOTIFICATION", "1");
        } else {
            Analytics.recordEvent("/APP/SETTING_NOTIFICATION", "0");
        }

        AppPrefs.saveFirstInstallDate(DateFormatter.currentDateCompact());
    }
}

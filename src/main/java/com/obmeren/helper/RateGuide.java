/*
 * Gates the rate dialog shown on exit. check asks shouldShowRateDialog and, on success, increments
 * a stored show count, records today's date and opens the dialog. The dialog appears at most once
 * per instance and once per calendar day, and it stops once the stored count reaches two.
 */
package com.obmeren.helper;

import android.app.Activity;
import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.business.func.rate.RateManger;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.util.AppPrefs;
import com.obmeren.util.DateFormatter;

public class RateGuide implements ExitAdHelper.RateCondition {

    private boolean rateShown = false;
    /**
     * Each refusal logs its own numbered reason. The checks run in order: already shown by this
     * instance, stored count at two or more, the hadesShown flag, and finally a stored date equal
     * to today.
     */
    private boolean shouldShowRateDialog(long alreadyShowTimes) {
        if (rateShown) {
            bbase.loge("vz-RateGuide","shouldShowRateDlg 1");
            return false;
        }
        if (alreadyShowTimes >= 2) {
            bbase.loge("vz-RateGuide","shouldShowRateDlg 2");
            return false;
        }
        if (bbase.hades().hadesShown()) {
            bbase.loge("vz-RateGuide","shouldShowRateDlg 3");
            return false;
        }
        String currentDate = DateFormatter.currentDateCompact();
        String exitGuideShowDate = AppPrefs.getExitGuideDate();
        if (currentDate.equals(exitGuideShowDate)) {
            bbase.loge("vz-RateGuide","shouldShowRateDlg 4");
            return false;
        }
        return true;
    }

    private void showRateDialog(Context context) {
        bbase.rate().setShortTitle(context.getString(R.string.app_name));
        bbase.rate().showRateDialog(context, "feedback@mail.example");
        bbase.rate().setOnRateClickListener(new RateManger.onRateClickListener() {
            @Override
            public void onRateClick(int rateNum) {
                // Any rating click sets the stored count to 2, which is the limit, so the dialog
                // is not offered again.
                AppPrefs.setRateGuideShowTime(2);
            }
        });
    }

    @Override
    public boolean check(Activity activity) {
        int alreadyShowTimes = AppPrefs.getRateGuideShowTime();
        if (shouldShowRateDialog(alreadyShowTimes)) {
            AppPrefs.setRateGuideShowTime(alreadyShowTimes+1);
            rateShown = true;
            AppPrefs.setExitGuideDate(DateFormatter.currentDateCompact());
            showRateDialog(activity);
            return true;
        }
        return false;
    }
}

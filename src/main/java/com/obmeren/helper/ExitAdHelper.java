/*
 * Decides whether the exit rate prompt may be shown by delegating to a RateCondition, which the
 * constructor always sets to a RateGuide.
 */
package com.obmeren.helper;

import android.app.Activity;

public class ExitAdHelper {

    public interface RateCondition {
        boolean check(Activity activity);
    }

    private RateCondition condition;

    public ExitAdHelper() {
        condition = new RateGuide();
    }

    public boolean canShowRate(Activity activity) {
        if (condition.check(activity)) {
            return true;
        } else {
            return false;
        }
    }
}

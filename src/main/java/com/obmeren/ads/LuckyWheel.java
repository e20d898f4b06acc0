/*
 * Turns a click view into the entry point for the ads library's lucky windmill screen and spins a
 * second view as an endless animation. The constructor wires the click to open the windmill with a
 * listener that holds the wheel weakly, and it builds the rotation once. startSpin() and
 * stopSpin() then apply or clear that rotation on the spin view.
 */
package com.obmeren.ads;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.daltedex.business.bbase;
import com.daltedex.tark.windmill.LuckyWindmill;

import java.lang.ref.WeakReference;

public class LuckyWheel {
    private View spinView, clickView;
    private RotateAnimation spinAnimation;

    public LuckyWheel(View clickView, View spinView) {
        if (!canSpin(clickView)) {
            return;
        }

        this.clickView = clickView;
        this.spinView = spinView;

        this.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bbase.luckwind().showLuckWind(new WheelListener(LuckyWheel.this));
            }
        });

        // Makes one full counterclockwise turn (0 to -360 degrees) around the view's own centre
        // every 2500 ms, at constant speed, and repeats it until stopSpin() clears it.
        spinAnimation = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(2500);
        spinAnimation.setRepeatCount(Animation.INFINITE);
    }

    private boolean canSpin(View view) {
       return true;
    }

    public void startSpin() {
        if (spinView == null) {
            return;
        }
        spinView.startAnimation(spinAnimation);
    }

    public void stopSpin() {
        if (spinView == null) {
            return;
        }

        spinView.clearAnimation();
    }

    private void onAdShown() {

    }

    /**
     * Holding the wheel through a WeakReference lets it be collected even while the windmill still
     * holds this listener; callbacks then find null and do nothing.
     */
    class WheelListener implements LuckyWindmill.Listener {
        private WeakReference<LuckyWheel> owner;

        private WheelListener(LuckyWheel owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onExit() {

        }

        @Override
        public void onAdsShow() {
            LuckyWheel wheel = owner.get();
            if (wheel != null) {
                wheel.onAdShown();
            }
        }

        @Override
        public void onAdsClick() {

        }

        @Override
        public void onAdsClose() {

        }

        @Override
        public void onTryAgain() {

        }
    }
}

/*
 * Loads an animator resource and starts a separate copy on each given view, returning itself so
 * calls can be chained.
 */
package com.obmeren.helper;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

/**
 * A util for animating layout
 */

public class LayoutAnimator {
    private Context context;

    public LayoutAnimator(Context context) {
        this.context = context;
    }

    public LayoutAnimator playAnimations(int animationResID, View... views) {
        for (int i = 0; i < views.length; i++) {
            Animator anim = createAnimator(animationResID, views[i], null);
            anim.start();
        }
        return this;
    }

    /**
     * Inflates a new Animator on each call, so no two views share an instance; a null listener is
     * replaced by an empty adapter that does nothing.
     */
    private Animator createAnimator(int animationResID, View view, Animator.AnimatorListener listener) {
        Animator animator = AnimatorInflater.loadAnimator(context, animationResID);
        animator.setTarget(view);
        animator.addListener((listener == null) ? new AnimatorListenerAdapter() {
        } : listener);
        return animator;
    }
}

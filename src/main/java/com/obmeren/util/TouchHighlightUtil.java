package com.obmeren.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Touch feedback for rows and icon cells, and a visibility check for scrolled forms.
 */
public class TouchHighlightUtil {
    /**
     * True when the whole view shows inside the scroll view's visible area.
     */
    public static boolean isViewVisible(View view, ScrollView scrollView) {
        // The drawing rect is the visible part of the scroll view's content, offset by its scroll
        // position.
        Rect scrollBounds = new Rect();
        scrollView.getDrawingRect(scrollBounds);
        int top = 0;
        // Adding each ancestor's top gives the view's top in the scroll view's content. For
        // example, 20 inside a layout at 300 gives 320, which is visible when the scroll is at
        // most 320 and 320 plus the view's height fits in the visible area.
        for (View v = view; v != scrollView && v != null; v = (View) v.getParent()) {
            top += v.getTop();
            // Reaching the top of the hierarchy without meeting scrollView means the view isn't
            // inside it.
            if (!(v.getParent() instanceof View)) {
                return false;
            }
        }
        // A view only partly visible counts as not visible.
        return top >= scrollBounds.top && top + view.getHeight() <= scrollBounds.bottom;
    }

    /**
     * A row: its texts in the content colour on the normal background; while pressed, the
     * background turns the selected colour and the texts the normal one.
     */
    public static void setTouchColor(final int normal, final int content, final int selected, final ViewGroup row) {
        row.setBackgroundColor(normal);
        setTextColor(row, content);
        row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the row's own touch and click handling still see every
                // event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    row.setBackgroundColor(selected);
                    setTextColor(row, normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    row.setBackgroundColor(normal);
                    setTextColor(row, content);
                }
                return false;
            }
        });
    }

    /**
     * An icon cell: colors and iconResIds hold the normal and the selected value; while pressed
     * the cell's texts and icons take the selected ones. An icon id of 0 leaves the icon alone.
     */
    public static void setTouchColors(final int[] colors, final int[] iconResIds, final ViewGroup group) {
        // Both arrays need at least two entries. Nothing is set before the first touch, so the
        // cell keeps its layout's look until then.
        group.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setTextColor(group, colors[1]);
                    setIcon(group, iconResIds[1]);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setTextColor(group, colors[0]);
                    setIcon(group, iconResIds[0]);
                }
                return false;
            }
        });
    }

    /**
     * This recurses through every descendant, so nested texts change too.
     */
    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setTextColor(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }

    private static void setIcon(View view, int resId) {
        // Every ImageView in the group gets the same resource.
        if (resId == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setIcon(((ViewGroup) view).getChildAt(i), resId);
            }
        }
    }
}

/*
 * Draws a three-by-three grid of light lines across the view to help line up a page in the
 * preview.
 */
package com.obmeren.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A three-by-three grid over the camera preview, to line up the page.
 */
public class NetGridView extends View {
    private final Paint paint = new Paint();

    public NetGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // i = 1 and 2 draw lines at one third and two thirds; a width of 900 puts the vertical
        // lines at x = 300 and 600.
        for (int i = 1; i < 3; i++) {
            float x = getWidth() * i / 3f;
            float y = getHeight() * i / 3f;
            canvas.drawLine(x, 0, x, getHeight(), paint);
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}

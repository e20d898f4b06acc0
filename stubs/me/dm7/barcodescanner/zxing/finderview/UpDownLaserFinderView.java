/*
 * Small working replacement for the scanner's laser finder view: dm7's ViewFinderView whose
 * laser is the given bitmap, moving up and down the frame.
 */
package me.dm7.barcodescanner.zxing.finderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import me.dm7.barcodescanner.core.ViewFinderView;

public class UpDownLaserFinderView extends ViewFinderView {
    private static final int STEP = 6;
    private Bitmap laserBmp;
    private int offset;
    private int direction = 1;

    public UpDownLaserFinderView(Context context) {
        super(context);
    }

    public void setLaserBmp(Bitmap bitmap) {
        laserBmp = bitmap;
    }

    @Override
    public void drawLaser(Canvas canvas) {
        Rect frame = getFramingRect();
        if (laserBmp == null || frame == null) {
            super.drawLaser(canvas);
            return;
        }
        int travel = Math.max(frame.height() - laserBmp.getHeight(), 0);
        offset += direction * STEP;
        if (offset >= travel || offset <= 0) {
            offset = Math.max(0, Math.min(offset, travel));
            direction = -direction;
        }
        int top = frame.top + offset;
        canvas.drawBitmap(laserBmp, null, new Rect(frame.left, top, frame.right, top + laserBmp.getHeight()), null);
        postInvalidateDelayed(30L, frame.left, frame.top, frame.right, frame.bottom);
    }
}

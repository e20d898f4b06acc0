/*
 * Draws a bubble-level indicator, with a ball bitmap laid over a background bitmap at a spot
 * derived from roll and pitch. Callers pass angles to setAngle, which maps them to an offset from
 * the centre, pulls the ball back onto the circle if it lands outside, sets visibility and asks
 * for a redraw. onDraw then paints the background and, once a position exists, the ball. center
 * and both radii come from the bitmap sizes at construction, and every geometry helper uses them.
 */
package com.obmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.util.DpUtil;

public class LevelView extends View {

    private Bitmap backgroundBitmap;
    private Bitmap ballBitmap;
    private float bgRadius = 0;
    private float ballRadius;

    private PointF ballPosition;
    private Paint paint = new Paint();

    private PointF center = new PointF();
    private double pitch = -90;
    private double roll = -90;
    private boolean proEnabled = false;

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps(context);
    }

    private void initBitmaps(Context context) {
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.bg_orientation);
        ballBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ball_orientation);
        // Integer division, so a 101 px wide bitmap gives a radius of 50.
        bgRadius = backgroundBitmap.getWidth() / 2;
        ballRadius = ballBitmap.getWidth() / 2;
        // center is the ball's top-left corner when the ball sits in the middle, which is why the
        // ball radius is subtracted.
        center.set(bgRadius - ballRadius, bgRadius - ballRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidth = widthSize;
        int desiredHeight = heightSize;
        // Without an exact size, the view asks for the background bitmap plus padding and ignores
        // the spec size even under AT_MOST.
        if (widthMode != MeasureSpec.EXACTLY) {
            desiredWidth = getPaddingLeft() + backgroundBitmap.getWidth() + getPaddingRight();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            desiredHeight = getPaddingBottom() + backgroundBitmap.getHeight() + getPaddingTop();
        }
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        drawBall(canvas);
    }

    private boolean isCentered(PointF p) {
        if (p == null)
            return false;
        // A ball within 2 dp of the middle on both axes counts as level.
        float threshold = DpUtil.dpToPx(2);
        return Math.abs(p.x - center.x) < threshold
                && Math.abs(p.y - center.y) < threshold;
    }

    private void drawBall(Canvas canvas) {
        if (ballPosition != null) {
            canvas.save();
            canvas.translate(ballPosition.x, ballPosition.y);
            canvas.drawBitmap(ballBitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    private PointF computeBallPosition(double roll, double pitch, double radius) {
        // Scale so that an angle of 90 degrees (in radians) maps to the given radius
        double norm = radius / Math.toRadians(90);

        // With bgRadius 100, norm is about 63.66, so a roll of pi/4 moves x by +50 from center.x.
        // The two negations cancel, so positive angles move the ball right and down.
        double dx = -(roll * norm), dy = -(pitch * norm);
        double x = center.x - dx, y = center.y - dy;
        return new PointF((float) x, (float) y);
    }

    public void setAngle(double roll, double pitch) {
        this.pitch = pitch;
        this.roll = roll;
        // The ball's corner may travel at most bgRadius - ballRadius, which keeps the ball image
        // inside the background. For example, radii of 100 and 20 allow 80.
        float circleRadius = bgRadius - ballRadius;
        ballPosition = computeBallPosition(this.roll, this.pitch, bgRadius);
        if (isOutside(ballPosition, circleRadius)) {
            clampToCircle(ballPosition, circleRadius);
        }
        // The view is hidden when level or when proEnabled is false, and a setProVisibility change
        // only takes effect on the next setAngle.
        if (isCentered(ballPosition) || !proEnabled) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        invalidate();
    }

    private boolean isOutside(PointF p, float radius) {
        // Compares the squared distance with the squared radius, so no square root is needed, and
        // a point exactly on the circle is not outside.
        return ((p.x - center.x) * (p.x - center.x)
                + (center.y - p.y) * (center.y - p.y) - radius * radius > 0);
    }

    private PointF clampToCircle(PointF p, double radius) {
        // Keeps the ball's direction from the centre and moves it only to the edge. Shifting theta
        // into 0..2π leaves cos and sin unchanged, and p is changed in place, which is what
        // setAngle relies on.
        double theta = Math.atan2(p.y - center.y, p.x - center.x);

        if (theta < 0) {
            theta += 2 * Math.PI;
        }

        double cx = center.x + radius * Math.cos(theta);
        double cy = center.y + radius * Math.sin(theta);

        p.set((float) cx, (float) cy);
        return p;
    }

    public void setProVisibility(boolean proEnabled){
        this.proEnabled = proEnabled;
    }
}

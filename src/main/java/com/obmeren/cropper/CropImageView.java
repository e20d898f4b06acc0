/*
 * Shows a bitmap fitted and centred in the view, turned by the current rotation, with a crop
 * window that starts over the whole image. Each resize, new bitmap or rotation rebuilds the image
 * matrix and the on-screen image rectangle, then hands those bounds to the calculator. The
 * calculator holds the crop rectangle, which onDraw and saveCroppedImage read. A touch down asks
 * the calculator for a move handler, which then moves the window until the touch ends. Saving maps
 * the window back through the inverse matrix to bitmap pixels, cuts that part, turns it, and
 * writes it to a file.
 */
package com.obmeren.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obmeren.util.IoUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows an image fitted to the view with a crop window over it. Touch moves the window or
 * resizes it by an edge or corner; the window stays on the image. The image turns in quarter
 * turns, and the cropped part is saved to a file.
 */
public class CropImageView extends View {
    /**
     * Converted to pixels on each touch down; at density 3 this is 72 px around an edge or corner.
     */
    private static final float TOUCH_RADIUS_DP = 24;

    public enum ScaleType {
        FIT_CENTER
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }

    /** How the saved crop is sized: kept as cropped. */
    public enum RequestSizeOptions {
        NONE
    }

    private final CropWindowCalculator calculator = new CropWindowCalculator();
    private final Paint borderPaint = new Paint();
    private final Paint maskPaint = new Paint();
    /**
     * Maps bitmap pixels to view coordinates: rotation first, then the fit-centre scale and
     * offset.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * The bitmap's bounds in view coordinates; empty while there is no bitmap or the view has no
     * size.
     */
    private final RectF imageRect = new RectF();
    private Bitmap bitmap;
    /**
     * Always kept in 0..359 by rotateImage.
     */
    private int rotation;
    private CropWindowMoveHandler moveHandler;
    private CropCompleteListener listener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        maskPaint.setColor(Color.argb(140, 0, 0, 0));
    }

    public void setOnCropImageCompleteListener(CropCompleteListener listener) {
        this.listener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new image starts unturned, whatever the previous image's rotation was.
        rotation = 0;
        resetCropWindow();
    }

    /** Turns the image by degrees, a multiple of 90; the crop window covers it again. */
    public void rotateImage(int degrees) {
        // Wraps negative turns as well: rotation 0 and degrees -90 give (-90 % 360 + 360) % 360 =
        // 270.
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        resetCropWindow();
    }

    /** Fits the image to the view again, the crop window covering all of it. */
    public void setScaleType(ScaleType scaleType) {
        // FIT_CENTER is the only scale type, so the argument is not read.
        resetCropWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropWindow();
    }

    private void resetCropWindow() {
        imageMatrix.reset();
        imageRect.setEmpty();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // Turning about the origin can move the image into negative coordinates, so its turned
            // bounds are measured and moved back to the origin first. A 400x200 bitmap turned 90
            // degrees has bounds (-200, 0, 0, 400) and is shifted right by 200.
            imageMatrix.postRotate(rotation);
            RectF turned = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(turned);
            imageMatrix.postTranslate(-turned.left, -turned.top);
            // The smaller ratio fits both sides. In a 1000x1600 view, a turned 200x400 image gives
            // min(5, 4) = 4, then offsets of (1000 - 800) / 2 = 100 and (1600 - 1600) / 2 = 0.
            float scale = Math.min(getWidth() / turned.width(), getHeight() / turned.height());
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate((getWidth() - turned.width() * scale) / 2,
                    (getHeight() - turned.height() * scale) / 2);
            imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(imageRect);
        }
        // Rounding the top-left up and the bottom-right down keeps the integer bounds inside the
        // drawn image.
        calculator.setImageTopLeft((int) Math.ceil(imageRect.left), (int) Math.ceil(imageRect.top));
        calculator.setImageBottomRight((int) imageRect.right, (int) imageRect.bottom);
        calculator.setMaxBoundsAndScale(getWidth(), getHeight(), 1, 1);
        // The crop window is reset to cover the whole bounded image.
        calculator.setCropRect(new RectF(calculator.getLeftBound(), calculator.getTopBound(),
                calculator.getRightBound(), calculator.getBottomBound()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF crop = calculator.getCropRect();
        // The top and bottom strips span the image's full width; the side strips cover only the
        // crop window's height, so the four strips never overlap.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, crop.top, maskPaint);
        canvas.drawRect(imageRect.left, crop.bottom, imageRect.right, imageRect.bottom, maskPaint);
        canvas.drawRect(imageRect.left, crop.top, crop.left, crop.bottom, maskPaint);
        canvas.drawRect(crop.right, crop.top, imageRect.right, crop.bottom, maskPaint);
        canvas.drawRect(crop, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float radius = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
                moveHandler = calculator.getMoveHandler(event.getX(), event.getY(), radius, CropShape.RECTANGLE);
                // Returning false when no edge, corner or centre was hit means the view gets no
                // further events of that gesture.
                return moveHandler != null;
            case MotionEvent.ACTION_MOVE:
                if (moveHandler != null) {
                    moveHandler.move(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The handler lives only for one gesture, and the next touch down picks a new one.
                moveHandler = null;
                return true;
            default:
                return false;
        }
    }

    /**
     * Writes the part of the image under the crop window, at its own size, to the file of the Uri,
     * then tells the listener.
     */
    public void saveCroppedImage(Uri uri, Bitmap.CompressFormat format, int quality, int width, int height,
                                 RequestSizeOptions options) {
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        Matrix toImage = new Matrix();
        // The inverse matrix takes the crop window from view coordinates back to unturned bitmap
        // pixels.
        imageMatrix.invert(toImage);
        RectF source = new RectF(calculator.getCropRect());
        toImage.mapRect(source);
        // Clips rounding overshoot so createBitmap is never asked for pixels outside the bitmap.
        source.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix turn = new Matrix();
        // The saved part is turned by the same rotation, so it looks as it did on screen.
        turn.postRotate(rotation);
        // Math.max(1, ...) keeps the width and height positive, which createBitmap requires.
        Bitmap cropped = Bitmap.createBitmap(bitmap, Math.round(source.left), Math.round(source.top),
                Math.max(1, Math.round(source.width())), Math.max(1, Math.round(source.height())), turn, true);
        FileOutputStream out = null;
        try {
            // The Uri is read as a file path.
            out = new FileOutputStream(uri.getPath());
            cropped.compress(format, quality, out);
        } catch (IOException e) {
            Log.e("CropImageView", "save failed", e);
            return;
        } finally {
            IoUtils.closeQuietly(out);
        }
        if (listener != null) {
            listener.onCropComplete(this, new CropResult(uri));
        }
    }

    public interface CropCompleteListener {
        void onCropComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}

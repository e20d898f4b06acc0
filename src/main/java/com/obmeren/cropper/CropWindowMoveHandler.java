/*
 * Moves the crop window, or one of its edges or corners, with the touch that grabbed it. Each move
 * takes the change since the last point, clamps it against the calculator's bounds and MIN_SIZE,
 * and stores the new rectangle in the calculator. It keeps no rectangle of its own.
 */
package com.obmeren.cropper;

import android.graphics.RectF;

/**
 * Moves the crop window, or one of its edges or corners, with the touch that grabbed it, keeping
 * the window inside the calculator's bounds and at least MIN_SIZE on each side.
 */
final class CropWindowMoveHandler {
    /**
     * In view pixels; an edge can never come closer than this to the opposite edge.
     */
    static final float MIN_SIZE = 100;

    enum Type {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
    }

    private final Type type;
    private final CropWindowCalculator calculator;
    private float lastX;
    private float lastY;

    CropWindowMoveHandler(Type type, CropWindowCalculator calculator, float x, float y) {
        this.type = type;
        this.calculator = calculator;
        lastX = x;
        lastY = y;
    }

    void move(float x, float y) {
        // The change is taken from the previous point, not from the touch down, so a clamped move
        // loses the part beyond the edge.
        float dx = x - lastX;
        float dy = y - lastY;
        lastX = x;
        lastY = y;
        RectF rect = new RectF(calculator.getCropRect());
        float left = calculator.getLeftBound();
        float top = calculator.getTopBound();
        float right = calculator.getRightBound();
        float bottom = calculator.getBottomBound();
        if (type == Type.CENTER) {
            // The shift is clamped so the whole window stays in bounds without changing its size.
            // With left bound 0, rect.left 10 and dx -30, the result is max(-10, min(-30, ...)) =
            // -10, and the window stops at the edge.
            dx = Math.max(left - rect.left, Math.min(dx, right - rect.right));
            dy = Math.max(top - rect.top, Math.min(dy, bottom - rect.bottom));
            rect.offset(dx, dy);
        } else {
            // A corner type matches two of these branches, one horizontal and one vertical. Each
            // edge is kept between its bound and MIN_SIZE away from the opposite edge.
            if (type == Type.LEFT || type == Type.TOP_LEFT || type == Type.BOTTOM_LEFT) {
                rect.left = Math.max(left, Math.min(rect.left + dx, rect.right - MIN_SIZE));
            }
            if (type == Type.RIGHT || type == Type.TOP_RIGHT || type == Type.BOTTOM_RIGHT) {
                rect.right = Math.min(right, Math.max(rect.right + dx, rect.left + MIN_SIZE));
            }
            if (type == Type.TOP || type == Type.TOP_LEFT || type == Type.TOP_RIGHT) {
                rect.top = Math.max(top, Math.min(rect.top + dy, rect.bottom - MIN_SIZE));
            }
            if (type == Type.BOTTOM || type == Type.BOTTOM_LEFT || type == Type.BOTTOM_RIGHT) {
                rect.bottom = Math.min(bottom, Math.max(rect.bottom + dy, rect.top + MIN_SIZE));
            }
        }
        calculator.setCropRect(rect);
    }
}

package com.obmeren.cropper;

import android.graphics.RectF;

/**
 * Holds the crop window rectangle and the bounds it may move within, and maps a touch point to the
 * handle that touch grabs.
 */
final class CropWindowCalculator {

    private final RectF cropRect = new RectF();

    /**
     * getCropRect returns this same instance on every call, so a caller that keeps it sees it
     * change on the next call.
     */
    private final RectF tempRect = new RectF();

    private float minLeft;
    private float minTop;

    private float maxRight;
    private float maxBottom;

    private float imageLeft;
    private float imageTop;
    private float imageRight;
    private float imageBottom;

    /**
     * Scale starts at 1 so the bound getters divide by 1 until setMaxBoundsAndScale is called. A
     * scale of 0 gives an infinite or NaN bound under float division.
     */
    private float scaleX = 1;
    private float scaleY = 1;

    /**
     * Get the rectangle of the crop window.<br>
     * Returns a copy, so changes to it do not affect the crop window.
     *
     */
    public RectF getCropRect() {
        tempRect.set(cropRect);
        return tempRect;
    }

    public float getLeftBound() {
        // The image edge is divided by the scale to match the units of minLeft, and the tighter
        // value wins. Example: imageLeft 50, scaleX 2 gives 25; with minLeft 10 the bound is 25.
        return Math.max(minLeft, imageLeft / scaleX);
    }

    public float getTopBound() {
        return Math.max(minTop, imageTop / scaleY);
    }

    public float getRightBound() {
        // Right and bottom take the smaller value, because the tighter limit there is the lower
        // one.
        return Math.min(maxRight, imageRight / scaleX);
    }

    public float getBottomBound() {
        return Math.min(maxBottom, imageBottom / scaleY);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setImageTopLeft(int left, int top) {
        imageLeft = left;
        imageTop = top;
    }

    public void setImageBottomRight(int right, int bottom) {
        imageRight = right;
        imageBottom = bottom;
    }

    public void setMaxBoundsAndScale(float maxRight, float maxBottom, float scaleX, float scaleY) {
        this.maxRight = maxRight;
        this.maxBottom = maxBottom;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Overwrites the image edges from setImageTopLeft and setImageBottomRight, so whichever runs
     * last wins. Max bounds and scale are left unchanged.
     */
    public void applyOptions(CropImageOptions options) {
        minLeft = options.minLeft;
        minTop = options.minTop;
        imageLeft = options.imageLeft;
        imageTop = options.imageTop;
        imageRight = options.imageRight;
        imageBottom = options.imageBottom;
    }

    /**
     * Set the rectangle of the crop window.<br>
     * The given rectangle is copied.
     *
     */
    public void setCropRect(RectF rect) {
        cropRect.set(rect);
    }

    public boolean isLargeEnough() {
        // A side of exactly 100 counts as large enough. Because the test is negated, a NaN width
        // or height also counts as large enough.
        return !(cropRect.width() < CropWindowMoveHandler.MIN_SIZE) && !(cropRect.height() < CropWindowMoveHandler.MIN_SIZE);
    }

    /**
     * Returns null only when a rectangle touch maps to no type. The oval mapping always gives a
     * type.
     */
    public CropWindowMoveHandler getMoveHandler(
            float x, float y, float targetRadius, CropImageView.CropShape cropShape) {
        CropWindowMoveHandler.Type moveType;
        if (cropShape == CropImageView.CropShape.OVAL) {
            moveType = getTypeForOval(x, y);
        } else {
            moveType = getTypeForRect(x, y, targetRadius);
        }

        // When the touch event is within the touch radius for a particular handle, it maps
        // to the corresponding Type. A touch that maps to no Type gives no handler.
        if (moveType == null) {
            return null;
        } else {
            return new CropWindowMoveHandler(moveType, this, x, y);
        }
    }

    private CropWindowMoveHandler.Type getTypeForRect(float x, float y, float targetRadius) {
        CropWindowMoveHandler.Type moveType;
        // Corners are tested first, so a touch near a corner resizes that corner even though it is
        // also near two edges.
        if (isNearPoint(x, y, cropRect.left, cropRect.top, targetRadius)) {
            moveType = CropWindowMoveHandler.Type.TOP_LEFT;
        } else if (isNearPoint(x, y, cropRect.right, cropRect.top, targetRadius)) {
            moveType = CropWindowMoveHandler.Type.TOP_RIGHT;
        } else if (isNearPoint(x, y, cropRect.left, cropRect.bottom, targetRadius)) {
            moveType = CropWindowMoveHandler.Type.BOTTOM_LEFT;
        } else if (isNearPoint(x, y, cropRect.right, cropRect.bottom, targetRadius)) {
            moveType = CropWindowMoveHandler.Type.BOTTOM_RIGHT;
        } else if (isInsideRect(x, y, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
                && isTooSmall()) {
            // A too small crop window is moved as a whole rather than by its edges.
            moveType = CropWindowMoveHandler.Type.CENTER;
        } else if (isNearHorizontalEdge(x, y, cropRect.left, cropRect.right, cropRect.top, targetRadius)) {
            // Edges are tested after the small-window center check. Inside a small window only the
            // corners still resize.
            moveType = CropWindowMoveHandler.Type.TOP;
        } else if (isNearHorizontalEdge(
                x, y, cropRect.left, cropRect.right, cropRect.bottom, targetRadius)) {
            moveType = CropWindowMoveHandler.Type.BOTTOM;
        } else if (isNearVerticalEdge(x, y, cropRect.left, cropRect.top, cropRect.bottom, targetRadius)) {
            moveType = CropWindowMoveHandler.Type.LEFT;
        } else if (isNearVerticalEdge(
                x, y, cropRect.right, cropRect.top, cropRect.bottom, targetRadius)) {
            moveType = CropWindowMoveHandler.Type.RIGHT;
        } else if (isInsideRect(x, y, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
                && !isTooSmall()) {
            // Not close to any handles and not too small, so default to moving the whole
            // crop window.
            moveType = CropWindowMoveHandler.Type.CENTER;
        } else {
            // A touch outside the window and beyond the radius of every handle gives no type.
            moveType = null;
        }
        return moveType;
    }

    private CropWindowMoveHandler.Type getTypeForOval(float x, float y) {
        // Splits the window into a 3x3 grid at 1/6 and 5/6 of each side. Example: left 0, width
        // 120 gives left 20 and right 100, so the middle band is 80 wide.
        float left = cropRect.left + cropRect.width() / 6;
        float right = cropRect.left + 5 * (cropRect.width() / 6);
        float top = cropRect.top + cropRect.height() / 6;
        float bottom = cropRect.top + 5 * (cropRect.height() / 6);

        // Every point gets a type, including points outside the window, because the outer bands
        // reach to infinity.
        CropWindowMoveHandler.Type moveType = CropWindowMoveHandler.Type.CENTER;

        if (x < left) {
            if (y < top) {
                moveType = CropWindowMoveHandler.Type.TOP_LEFT;
            }
            else if (y < bottom) {
                moveType = CropWindowMoveHandler.Type.LEFT;
            }
            else {
                moveType = CropWindowMoveHandler.Type.BOTTOM_LEFT;
            }
        }
        else if (x < right) {
            if (y < top) {
                moveType = CropWindowMoveHandler.Type.TOP;
            }
            else if (y < bottom) {
                moveType = CropWindowMoveHandler.Type.CENTER;
            }
            else {
                moveType = CropWindowMoveHandler.Type.BOTTOM;
            }
        }
        else {
            if (y < top) {
                moveType = CropWindowMoveHandler.Type.TOP_RIGHT;
            }
            else if (y < bottom) {
                moveType = CropWindowMoveHandler.Type.RIGHT;
            }
            else {
                moveType = CropWindowMoveHandler.Type.BOTTOM_RIGHT;
            }
        }

        return moveType;
    }

    /**
     * Determines if the specified coordinate is close to the given point.
     *
     * @param x the x-coordinate of the point to compare
     * @param y the y-coordinate of the point to compare
     * @param pointX the x-coordinate of the point to compare to
     * @param pointY the y-coordinate of the point to compare to
     * @param targetRadius the target radius in pixels
     * @return true if the first point is within the target radius to the second point, or false if
     * not
     */
    private static boolean isNearPoint(
            float x, float y, float pointX, float pointY, float targetRadius) {
        // Check the distance on each axis separately
        float distanceToPointX = Math.abs(x - pointX);
        float distanceToPointY = Math.abs(y - pointY);

        // Each axis is checked on its own, so the target is a square of side 2 * radius, not a
        // circle. With radius 10, a point offset (8, 9) counts as near although its distance is
        // about 12.
        return distanceToPointX <= targetRadius && distanceToPointY <= targetRadius;
    }

    /**
     * Determines if the specified coordinate is close to the given vertical edge. The size of the
     * considered area is defined by the target touch radius
     *
     * @param x the x-coordinate of the point to compare
     * @param y the y-coordinate of the point to compare
     * @param edgeX the x-coordinate of the vertical edge
     * @param edgeYStart the starting y-coordinate of the vertical edge
     * @param edgeYEnd the ending y-coordinate of the vertical edge
     * @param targetRadius the target radius in pixels
     * @return true if the x-coordinate is close to the rectangle's edge, false otherwise.
     */
    private static boolean isNearVerticalEdge(
            float x, float y, float edgeX, float edgeYStart, float edgeYEnd, float targetRadius) {
        // The strict bounds leave out the edge's ends, which the corner checks cover.
        return Math.abs(x - edgeX) <= targetRadius && y > edgeYStart && y < edgeYEnd;
    }

    /**
     * Determines if the specified coordinate is close to the given horizontal edge. The size of the
     * considered area is defined by the target touch radius
     *
     * @param x the x-coordinate of the point to compare
     * @param y the y-coordinate of the point to compare
     * @param edgeXStart the starting x-coordinate of the horizontal edge
     * @param edgeXEnd the ending x-coordinate of the horizontal edge
     * @param edgeY the y-coordinate of the horizontal edge
     * @param targetRadius the target radius in pixels
     * @return true if the y-coordinate is close to the rectangle's edge, false otherwise.
     */
    private static boolean isNearHorizontalEdge(
            float x, float y, float edgeXStart, float edgeXEnd, float edgeY, float targetRadius) {
        return x > edgeXStart && x < edgeXEnd && Math.abs(y - edgeY) <= targetRadius;
    }

    /**
     * Determines if the specified point is inside a rectangular area.
     *
     * @param x the x-coordinate of the point to check
     * @param y the y-coordinate of the point to check
     * @param rectLeft left coordinate of the rectangular area
     * @param rectTop top coordinate of the rectangular area
     * @param rectRight right coordinate of the rectangular area
     * @param rectBottom bottom coordinate of the rectangular area
     * @return true if the point (x, y) is inside the rectangular area, false otherwise.
     */
    private static boolean isInsideRect(
            float x, float y, float rectLeft, float rectTop, float rectRight, float rectBottom) {
        // The comparisons are strict, so a point exactly on the border is not inside.
        return x > rectLeft && x < rectRight && y > rectTop && y < rectBottom;
    }

    /**
     * Checks whether the current crop window is too small. Minimum size for the crop window is
     * defined by {@link #isLargeEnough()}.
     */
    private boolean isTooSmall() {
        return !isLargeEnough();
    }
}

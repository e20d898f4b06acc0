/*
 * Checks CropWindowCalculator's rules through its public setters and move handlers on a 400 by 400
 * image at scale 1. It reads each handler's private type field by reflection to see which part of
 * the window a touch picked. A separate test covers ClickThrottle.
 */
package com.obmeren.cropper;

import android.graphics.RectF;

import com.obmeren.ui.ClickThrottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Which handle a touch grabs, how far the crop window may go, and the capture tip's throttle. */
@RunWith(RobolectricTestRunner.class)
public class CropRulesTest {
    /**
     * Builds a calculator whose image and maximum bounds are both 0..400 at scale 1, holding the
     * given crop window.
     */
    private static CropWindowCalculator window(float left, float top, float right, float bottom) {
        CropWindowCalculator calculator = new CropWindowCalculator();
        calculator.setImageTopLeft(0, 0);
        calculator.setImageBottomRight(400, 400);
        calculator.setMaxBoundsAndScale(400, 400, 1, 1);
        calculator.setCropRect(new RectF(left, top, right, bottom));
        return calculator;
    }

    private static CropWindowMoveHandler.Type grab(CropWindowCalculator c, float x, float y) {
        return grab(c, x, y, CropImageView.CropShape.RECTANGLE);
    }

    private static CropWindowMoveHandler.Type grab(CropWindowCalculator c, float x, float y,
                                                   CropImageView.CropShape shape) {
        // 20 is the touch radius; a touch that grabs nothing gives null, which is passed straight
        // through.
        CropWindowMoveHandler handler = c.getMoveHandler(x, y, 20, shape);
        if (handler == null) {
            return null;
        }
        try {
            Field type = CropWindowMoveHandler.class.getDeclaredField("type");
            type.setAccessible(true);
            return (CropWindowMoveHandler.Type) type.get(handler);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void touchesGrabCornersBeforeEdgesAndSmallWindowsWhole() {
        CropWindowCalculator big = window(100, 100, 300, 300);
        // With radius 20, (115, 85) is 15 px from the top-left corner on each axis, so it grabs
        // that corner even though it lies outside the window.
        assertEquals(CropWindowMoveHandler.Type.TOP_LEFT, grab(big, 115, 85));
        assertEquals(CropWindowMoveHandler.Type.BOTTOM_RIGHT, grab(big, 300, 300));
        // 10 px below the top edge and far from both corners, so only the top edge is grabbed.
        assertEquals(CropWindowMoveHandler.Type.TOP, grab(big, 200, 110));
        assertEquals(CropWindowMoveHandler.Type.RIGHT, grab(big, 290, 200));
        assertEquals(CropWindowMoveHandler.Type.CENTER, grab(big, 200, 200));
        assertNull(grab(big, 350, 350));

        CropWindowCalculator small = window(100, 100, 180, 180);
        // In an 80 px window, a touch 5 px under the top edge still moves the whole window, while
        // the exact corner point stays a corner.
        assertEquals(CropWindowMoveHandler.Type.CENTER, grab(small, 140, 105));
        assertEquals(CropWindowMoveHandler.Type.TOP_LEFT, grab(small, 100, 100));
        // An oval window is split in thirds-like bands, and every point falls in one.
        assertEquals(CropWindowMoveHandler.Type.TOP_LEFT, grab(small, 0, 0, CropImageView.CropShape.OVAL));
        assertEquals(CropWindowMoveHandler.Type.BOTTOM, grab(small, 140, 175, CropImageView.CropShape.OVAL));
    }

    @Test
    public void boundsTakeTheTighterOfLimitAndScaledImage() {
        CropWindowCalculator c = new CropWindowCalculator();
        c.setImageTopLeft(50, 40);
        c.setImageBottomRight(250, 900);
        c.setMaxBoundsAndScale(300, 400, 2, 2);
        // Each bound is the image edge divided by the scale of 2, capped by the limit: left 50/2 =
        // 25, top 40/2 = 20, right 250/2 = 125 under 300, bottom 900/2 = 450 cut to 400.
        assertEquals(25, c.getLeftBound(), 0);
        assertEquals(20, c.getTopBound(), 0);
        assertEquals(125, c.getRightBound(), 0);
        assertEquals(400, c.getBottomBound(), 0);
        CropImageOptions options = new CropImageOptions();
        options.minLeft = 30;
        options.imageRight = 100;
        c.applyOptions(options);
        // minLeft 30 raises the left bound above 25, and imageRight 100 at scale 2 gives a right
        // bound of 50.
        assertEquals(30, c.getLeftBound(), 0);
        assertEquals(50, c.getRightBound(), 0);
    }

    @Test
    public void movedWindowStaysOnTheImageAndLargeEnough() {
        CropWindowCalculator c = window(100, 100, 300, 300);
        CropWindowMoveHandler whole = c.getMoveHandler(200, 200, 20, CropImageView.CropShape.RECTANGLE);
        whole.move(500, 150);
        // Centring the 200 px window on x 500 would put it at 400..600, so it is pushed back to
        // end at the image edge 400; vertically, centre 150 gives 50..250.
        assertEquals(new RectF(200, 50, 400, 250), c.getCropRect());
        CropWindowMoveHandler left = c.getMoveHandler(200, 150, 20, CropImageView.CropShape.RECTANGLE);
        left.move(390, 150);
        // Dragging the left edge to 390 stops at 300, 100 px short of the right edge at 400.
        assertEquals(300, c.getCropRect().left, 0);
        assertEquals(true, c.isLargeEnough());
    }

    @Test
    public void throttleLetsOnlyAQuickSecondClickThrough() throws Exception {
        final int[] allowed = {0};
        ClickThrottle throttle = new ClickThrottle(() -> allowed[0]++);
        throttle.click();
        assertEquals(0, allowed[0]);
        throttle.click();
        assertEquals(1, allowed[0]);
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Putting the last click 61 s back makes the next click count as a first one again, so it
        // is held back.
        last.set(throttle, System.currentTimeMillis() - 61_000);
        throttle.click();
        assertEquals(1, allowed[0]);
    }
}

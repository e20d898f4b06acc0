/*
 * Turns a ZXing BitMatrix into an ARGB bitmap. renderStyledQrCode picks a fill from a RectBean and
 * also sets the host layout's background. renderQrCode and renderQrCodeWithLogo both delegate to
 * renderQrCodeFull. That method paints dark modules with a colour or with the pixels of a scaled
 * bitmap, paints light modules with a background colour, and can then draw a centred logo through
 * overlayCenter.
 */
package com.obmeren.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.google.zxing.common.BitMatrix;
import com.obmeren.bean.RectBean;

public class QrCodeRenderer {

	public static Bitmap renderStyledQrCode(BitMatrix matrix, FrameLayout layout, RectBean style) {
		if(style == null) {
			// The assertion throws only when DebugAssert is enabled; otherwise the method returns
			// null.
			DebugAssert.failWithMessage("Notify Qrcode Style Fail: style bean is null");
			return null;
		}
		
		Bitmap ret = null;
		// The branches are tried in order: top supplies a logo that fills the dark modules,
		// bottom supplies a foreground colour. If neither is set, the result is null.
		if(style.getTop()!=null) {
			final Drawable logo = layout.getResources().getDrawable(style.getTop());
			// The code size is taken from the matrix width, so the matrix is treated as square.
			ret = QrCodeRenderer.renderQrCodeWithLogo(matrix, matrix.getWidth(), BitmapUtils.drawableToBitmap(logo));
		}else if(style.getBottom()!=null) {
			ret = QrCodeRenderer.renderQrCode(matrix, matrix.getWidth(), style.getBottom(), Color.WHITE);
		}
		
		// The layout background is set for every non-null style, even when no bitmap was made.
		if(style.getRight()!=null) {
			layout.setBackgroundResource(style.getRight());
		}else {
			layout.setBackgroundColor(Color.WHITE);
		}
		
		return ret;
	}

	public static Bitmap renderQrCode(BitMatrix matrix, int size, int foreColor, int backColor) {
		return renderQrCodeFull(matrix, size, foreColor, backColor, null, null, 0.0f);
	}

	// The bitmap is scaled to the code size and its pixels fill the dark modules.
	public static Bitmap renderQrCodeWithLogo(BitMatrix matrix, int size, Bitmap fillBitmap) {
		return renderQrCodeFull(matrix, size, Color.BLACK, Color.WHITE, fillBitmap, null, 0.0f);
	}

	public static Bitmap renderQrCodeFull(BitMatrix matrix, int size, int foreColor, int backColor, Bitmap logoBackground,
			Bitmap logo, float backToForeRatio) {
		Bitmap backScaledBmp = null;
		final boolean useBackBitmap = (logoBackground != null);
		if (useBackBitmap) {
			// The bitmap is scaled to exactly size by size without filtering, so each dark module
			// at (x, y) takes the scaled bitmap's pixel at the same position.
			backScaledBmp = Bitmap.createScaledBitmap(logoBackground, size, size, false);
		}

		// The buffer is row-major: pixel (x, y) sits at y * size + x, so with size 3 the pixel (2,
		// 1) is index 5.
		final int[] pixels = new int[size * size];
		for (int y = 0; y < size; ++y) {
			for (int x = 0; x < size; ++x) {
				if (matrix.get(x, y)) {
					if (useBackBitmap) {
						pixels[y * size + x] = backScaledBmp.getPixel(x, y);
					} else {
						pixels[y * size + x] = foreColor;
					}
				} else {
					pixels[y * size + x] = backColor;
				}
			}
		}

		final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);

		if (logo == null) {
			return bitmap;
		}

		// The call sites in this class pass a null logo, so only direct callers of
		// renderQrCodeFull reach the overlay.
		return overlayCenter(bitmap, logo, backToForeRatio);
	}

	private static Bitmap overlayCenter(Bitmap backBitmap, Bitmap overlayBitmap, float backToForeRatio) {
		if (backBitmap == null) {
			return null;
		} else if (overlayBitmap == null) {
			// A null overlay returns the back bitmap itself, not a copy.
			return backBitmap;
		} else if (backToForeRatio < 0.0f || backToForeRatio > 1.0f) {
			// A ratio outside 0 to 1 falls back to 0.2, while 0 itself passes and scales the logo
			// to nothing.
			backToForeRatio = 0.2f;
		}

		final int backWidth = backBitmap.getWidth();
		final int backHeight = backBitmap.getHeight();
		final int foreWidth = overlayBitmap.getWidth();
		final int foreHeight = overlayBitmap.getHeight();
		final Bitmap bitmap = Bitmap.createBitmap(backWidth, backHeight, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(backBitmap, 0.0f, 0.0f, null);
		final int px = backWidth / 2;
		final int py = backHeight / 2;
		// Scaling about the centre makes the logo span the given ratio of each side. With a back
		// of 400, a logo of 100 and a ratio of 0.2, the scale is 0.8, so a logo drawn from 150 to
		// 250 ends up from 160 to 240, 80 pixels wide.
		canvas.scale(backWidth * backToForeRatio / foreWidth, backHeight * backToForeRatio / foreHeight, px, py);
		canvas.drawBitmap(overlayBitmap, px - foreWidth / 2, py - foreHeight / 2, null);
		return bitmap;
	}
}

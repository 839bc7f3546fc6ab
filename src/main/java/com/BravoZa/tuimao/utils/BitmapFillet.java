/*
 * Makes a corner-rounded copy of a bitmap by drawing an opaque mask and then drawing the picture
 * through it.
 */
package com.BravoZa.tuimao.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Rounds chosen corners of a bitmap.
 */
public class BitmapFillet {

	/**
	 * Returns a copy of bitmap with rounded corners of radius roundPx. corners adds up the
	 * corners to round: 1 top left, 2 top right, 4 bottom right, 8 bottom left (3: the top two).
	 */
	public static Bitmap fillet(int corners, Bitmap bitmap, int roundPx) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The mask is a rounded rectangle, plus solid squares of side roundPx over each corner
		// whose bit is clear. For corners 3, only bits 4 and 8 are clear, so the bottom two
		// corners stay square.
		canvas.drawRoundRect(new RectF(0, 0, w, h), roundPx, roundPx, paint);
		// square again the corners not asked for
		if ((corners & 1) == 0) canvas.drawRect(0, 0, roundPx, roundPx, paint);
		if ((corners & 2) == 0) canvas.drawRect(w - roundPx, 0, w, roundPx, paint);
		if ((corners & 4) == 0) canvas.drawRect(w - roundPx, h - roundPx, w, h, paint);
		if ((corners & 8) == 0) canvas.drawRect(0, h - roundPx, roundPx, h, paint);
		// SRC_IN keeps the bitmap's pixels only where the mask is opaque, so the rounded corners
		// come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}
}

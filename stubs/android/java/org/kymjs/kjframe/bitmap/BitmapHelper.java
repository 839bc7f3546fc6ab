/*
 * Stand-in for KJFrame's BitmapHelper, written for this project from its caller: scales a
 * bitmap by separate x and y factors.
 */
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapHelper {

	private BitmapHelper() {
	}

	public static Bitmap scaleWithXY(Bitmap src, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}

/*
 * Stand-in for KJFrame's BitmapCreate, written for this project from its caller: decodes a
 * stream into a bitmap sampled down to about the requested size.
 */
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapCreate {

	private BitmapCreate() {
	}

	/**
	 * Reads the whole stream and decodes it; with reqWidth and reqHeight above 0 the image is
	 * sampled down by powers of two while it stays at least that large. Null if it is no image.
	 */
	public static Bitmap bitmapFromStream(InputStream is, int reqWidth, int reqHeight)
			throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		try {
			while ((n = is.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
		} finally {
			is.close();
		}
		byte[] data = buf.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (reqWidth > 0 && reqHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= reqWidth
					&& options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}

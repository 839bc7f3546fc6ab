/*
 * Stand-in for KJFrame's BitmapCallBack, written for this project from its caller: KJBitmap
 * calls onSuccess or onFailure, then onFinish, on the main thread; subclasses override what they
 * need and call super.
 */
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapCallBack {

	public void onSuccess(Bitmap bitmap) {
	}

	public void onFailure(Exception e) {
	}

	public void onFinish() {
	}
}

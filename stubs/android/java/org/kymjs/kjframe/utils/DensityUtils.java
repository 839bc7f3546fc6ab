/*
 * Stand-in for KJFrame's DensityUtils, written for this project from its callers: screen size
 * and dip to pixel conversion from the context's DisplayMetrics.
 */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtils {

	private DensityUtils() {
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenW(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenH(Context context) {
		return metrics(context).heightPixels;
	}

	public static int dip2px(Context context, float dipValue) {
		return (int) (dipValue * metrics(context).density + 0.5f);
	}
}

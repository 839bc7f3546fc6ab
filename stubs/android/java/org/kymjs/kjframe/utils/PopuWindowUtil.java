/*
 * Stand-in for KJFrame's PopuWindowUtil, written for this project from its callers: a
 * PopupWindow holding an inflated layout, shown in the middle of the activity's window.
 */
package org.kymjs.kjframe.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopuWindowUtil {

	private final Activity activity;
	private final PopupWindow window;

	public PopuWindowUtil(Activity activity, int layoutId) {
		this.activity = activity;
		View content = LayoutInflater.from(activity).inflate(layoutId, null);
		window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public View getContentView() {
		return window.getContentView();
	}

	public void setOutsideTouchable(boolean touchable) {
		window.setOutsideTouchable(touchable);
	}

	public void setPopuWH(int width, int height) {
		window.setWidth(width);
		window.setHeight(height);
	}

	public void show() {
		if (!window.isShowing() && !activity.isFinishing()) {
			window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	public void close() {
		if (window.isShowing()) {
			window.dismiss();
		}
	}
}

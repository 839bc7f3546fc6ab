package com.BravoZa.tuimao.widget.oversroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast in the middle of the screen telling the experience points just earned, shown for the
 * given number of seconds.
 */
public class ToastView {

	private final Toast toast;
	private final long millis;

	private ToastView(Context context, String point, double seconds) {
		TextView text = new TextView(context);
		text.setText("经验 +" + point);
		text.setTextSize(24);
		text.setTextColor(0xffffffff);
		text.setBackgroundColor(0xccff681d);
		int padding = (int) (context.getResources().getDisplayMetrics().density * 12);
		text.setPadding(padding, padding, padding, padding);
		toast = new Toast(context);
		toast.setView(text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		millis = (long) (seconds * 1000);
	}

	public static ToastView makeText(Context context, String point, double seconds) {
		return new ToastView(context, point, seconds);
	}

	public void show() {
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, millis);
	}
}

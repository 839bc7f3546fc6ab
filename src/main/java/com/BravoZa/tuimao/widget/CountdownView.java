/*
 * Keeps the end as an elapsedRealtime deadline, so the display follows real time even when ticks
 * run late. One Runnable redraws the fields and reposts itself each second until zero, when
 * timingComplete fires. init must have run and a count must be set before startTiming, which
 * always cancels any earlier run.
 */
package com.BravoZa.tuimao.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.R;

/**
 * Counts down and shows the days, hours, minutes and seconds left in the TextViews day, hour,
 * minute and second of the layout given to init. The count is in seconds, as the callers work it
 * out from server timestamps. Every running countdown stops while isCloseAllThread is true.
 */
public class CountdownView extends LinearLayout {

	public static boolean isCloseAllThread = false;

	private TextView day, hour, minute, second;
	private long count;
	private long end;
	private TimingListener listener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Rounds the remaining milliseconds up: 1500 ms left shows 2 s, and completion is
			// reported only when no part of a second remains.
			long left = (end - SystemClock.elapsedRealtime() + 999) / 1000;
			show(left);
			// The flag is checked after drawing, so the fields show the current value but nothing
			// is reposted. Clearing the flag later does not resume the count.
			if (isCloseAllThread) {
				return;
			}
			if (left > 0) {
				postDelayed(this, 1000);
			} else if (listener != null) {
				listener.timingComplete(CountdownView.this);
			}
		}
	};

	public CountdownView(Context context) {
		super(context);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Context context, int layoutId) {
		removeAllViews();
		inflate(context, layoutId, this);
		day = (TextView) findViewById(R.id.day);
		hour = (TextView) findViewById(R.id.hour);
		minute = (TextView) findViewById(R.id.minute);
		second = (TextView) findViewById(R.id.second);
		resetUI();
	}

	/** Seconds to count down from. */
	public void setCountMills(long count) {
		this.count = count;
	}

	public void setTimingListener(TimingListener listener) {
		this.listener = listener;
	}

	public void startTiming() {
		stopTiming();
		if (listener != null) {
			listener.timingBefore(this);
		}
		// A negative count is treated as zero and completes at once.
		end = SystemClock.elapsedRealtime() + Math.max(0, count) * 1000;
		tick.run();
	}

	public void stopTiming() {
		removeCallbacks(tick);
	}

	public void resetUI() {
		show(0);
	}

	/**
	 * 90061 s shows as 01天01时01分01秒. Days are not capped; hours wrap at 24, and minutes and
	 * seconds at 60.
	 */
	private void show(long left) {
		set(day, left / 86400, "天");
		set(hour, left / 3600 % 24, "时");
		set(minute, left / 60 % 60, "分");
		set(second, left % 60, "秒");
	}

	private static void set(TextView view, long value, String unit) {
		if (view != null) {
			view.setText((value < 10 ? "0" : "") + value + unit);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTiming();
		super.onDetachedFromWindow();
	}

	public interface TimingListener {
		void timingBefore(View timingView);

		void timingComplete(View timingView);
	}
}
